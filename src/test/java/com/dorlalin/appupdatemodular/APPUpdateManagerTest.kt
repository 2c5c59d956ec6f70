/*
 * Runs APPUpdateManager against the test backend. Each test shapes the stored version or
 * start-image records, calls registeUpdate or registAdImage on a live activity, and reads the
 * outcome from the listener log, the dialog tagged "update" and the activities it starts. The main
 * path runs from the check, through the dialog's download, to an install intent.
 */
package com.dorlalin.appupdatemodular

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.core.content.FileProvider
import org.junit.Before
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.Backend

@RunWith(RobolectricTestRunner::class)
class APPUpdateManagerTest {

    /**
     * JUnit builds a new instance for each test, so every test calls Backend.fresh() once before
     * anything else runs.
     */
    private val server = Backend.fresh()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Each listener callback appends one short entry, so a whole sequence of callbacks is compared
     * with a single list equality.
     */
    private val heard = ArrayList<String>()

    /** FileProvider keeps the folders of the first test of this JVM; each test has its own. */
    @Before
    fun forgetOtherTestsFolders() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    private val listener = object : APPUpdateManager.UpdateListener {
        override fun onHasUpdateAndShowDialog(versionName: String) {
            heard += "update $versionName"
        }

        override fun onNoUpdate() {
            heard += "none"
        }

        override fun onForceClose() {
            heard += "force close"
        }

        override fun onCheckUpdateFailed() {
            heard += "failed"
        }

        override fun onUpdateDialogDismiss() {}
        override fun onUpdateCancle() {
            heard += "cancel"
        }

        override fun showLoadingDialog() {}
        override fun loaddingDialogDissmiss() {}
    }

    private fun dialog(): UpdateDialogFragment {
        // The wait covers the fragment's view as well as the fragment, because text() reads
        // through requireView().
        Backend.await { activity.supportFragmentManager.findFragmentByTag("update")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("update") as UpdateDialogFragment
    }

    private fun UpdateDialogFragment.text(id: Int) = requireView().findViewById<TextView>(id)

    @Test
    fun aNewerVersionIsDownloadedFromTheServerAndHandedToTheInstaller() {
        Backend.newerVersion()
        APPUpdateManager.registeUpdate(activity, true, listener)
        val dialog = dialog()
        assertEquals(listOf("update 1.1.0"), heard)
        assertEquals("v 1.1.0", dialog.text(R.id.tv_update_ver).text.toString())
        assertEquals("取消", dialog.text(R.id.tv_update_cancle).text.toString())

        val update = dialog.text(R.id.tv_update)
        update.performClick()
        if (update.isEnabled) update.performClick() // off wifi the first tap only warns
        Backend.await { update.text == "安装" }
        assertTrue(server.calls().contains("GET files.company.example/apk/matrix-1.1.0.apk"))
        assertTrue(dialog.file!!.readText().startsWith("matrix 1.1.0 installer "))
        // A progress of 100 together with the label 安装 shows that the download ran to its end
        // before the install tap.
        assertEquals(100, dialog.requireView().findViewById<android.widget.SeekBar>(R.id.seekbar_update).progress)

        // The tap on 安装 starts the installer: a view intent with the package archive MIME type and
        // a content URI rather than a file URI.
        update.performClick()
        val install = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
    }

    @Test
    fun aForcedUpdateClosesTheAppOnCancelAndTheOtherAnswersCallTheirListeners() {
        // installState 2 on the newer version record makes the update forced: the cancel button
        // reads 退出程序 and tapping it calls onForceClose and not onUpdateCancle.
        Backend.newerVersion().addProperty("installState", 2)
        APPUpdateManager.registeUpdate(activity, true, listener)
        val cancel = dialog().text(R.id.tv_update_cancle)
        assertEquals("退出程序", cancel.text.toString())
        cancel.performClick()
        assertEquals(listOf("update 1.1.0", "force close"), heard)

        heard.clear()
        // With row 1 of appVersions removed the check reports none, and with row 0 removed too the
        // table is empty and the check fails. Each round waits for its own entry before the store
        // changes again.
        server.store().table("appVersions").remove(1)
        APPUpdateManager.registeUpdate(activity, false, listener)
        Backend.await { heard.isNotEmpty() }
        server.store().table("appVersions").remove(0)
        APPUpdateManager.registeUpdate(activity, false, listener)
        Backend.await { heard.size == 2 }
        assertEquals(listOf("none", "failed"), heard)
    }

    /**
     * The qualifiers give a 360 × 640 dp screen; 360:640 and 1080:1920 are both 9:16, so the
     * 1080x1920 start image is the expected pick.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theStartImageOfTheScreensShapeComesWithWhetherItIsShownNow() {
        var got: Pair<String, Boolean>? = null
        val ad = object : APPUpdateManager.GetAdImageListener {
            override fun onGet(url: String, show: Boolean) {
                got = url to show
            }
        }
        APPUpdateManager.registAdImage(activity, ad)
        Backend.await { got != null }
        assertEquals("http://files.company.example/img/start-1080x1920.jpg" to true, got)

        got = null
        // Setting a viewEndTime on the same record turns the reported show flag false.
        server.store().find("startImages", "id", "1").addProperty("viewEndTime", "2026-01-31T00:00:00")
        APPUpdateManager.registAdImage(activity, ad)
        Backend.await { got != null }
        assertFalse(got!!.second)
    }

    @Test
    fun aFailedDownloadCanBeTriedAgain() {
        // Pointing fileURL at a file the backend lacks makes the download fail and the button
        // offer 重新下载; the last wait passes only once that tap has requested the same file a second
        // time.
        Backend.newerVersion().addProperty("fileURL", "http://files.company.example/apk/missing.apk")
        APPUpdateManager.registeUpdate(activity, true, listener)
        val update = dialog().text(R.id.tv_update)
        update.performClick()
        if (update.isEnabled) update.performClick()
        Backend.await { update.text == "重新下载" }
        update.performClick()
        Backend.await { server.calls().count { it == "GET files.company.example/apk/missing.apk" } == 2 }
    }
}
