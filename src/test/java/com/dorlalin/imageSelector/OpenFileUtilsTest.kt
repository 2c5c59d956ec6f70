/*
 * Checks the intents that OpenFileUtils starts. Local files go out as view intents with a
 * FileProvider content URI and a MIME type taken from the extension; remote URLs keep their
 * address as the data.
 */
package com.dorlalin.imageSelector

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import java.io.File
import org.junit.Assert.assertEquals
import androidx.core.content.FileProvider
import org.junit.Before
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpenFileUtilsTest {

    private val app = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** FileProvider keeps the folders of the first test of this JVM; each test has its own. */
    @Before
    fun forgetOtherTestsFolders() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    private fun opened(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun aFileOpensInTheViewerOfItsType() {
        // The upper-case .PDF extension still maps to application/pdf.
        val pdf = File(app.getExternalFilesDir(null), "Manual.PDF").apply { writeText("%PDF") }
        OpenFileUtils.openLocalFile(pdf.path, app)
        opened().let {
            assertEquals(Intent.ACTION_VIEW to "application/pdf", it.action to it.type)
            // The content URI names the provider's external_files root and the file name, not the
            // file's full path.
            assertEquals("content://com.lorrinix.matrix.provider/external_files/Manual.PDF", it.data.toString())
        }
        OpenFileUtils.openLocalFile(File(pdf.parentFile, "data.xyz").apply { writeText("?") }.path, app)
        assertEquals("*/*", opened().type)

        OpenFileUtils.openFile(app, "http://oss.industry.example/matrix/drill.mp4")
        opened().let { assertEquals("video/*" to "http://oss.industry.example/matrix/drill.mp4", it.type to it.dataString) }
        OpenFileUtils.openFile(app, "http://oss.industry.example/matrix/report.docx")
        opened().let { assertEquals(null to "http://oss.industry.example/matrix/report.docx", it.type to it.dataString) }
    }
}
