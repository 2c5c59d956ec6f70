/*
 * Feeds ScanActivity's CaptureFragment decoded frames directly instead of camera images. It checks
 * that a QR code's text goes back to the caller under ewm, and that a frame with no code keeps the
 * screen open. qrCode renders text into a 200×200 bitmap with ZXing's QRCodeWriter.
 */
package hence.matrix.library.ui

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.uuzuche.lib_zxing.activity.CaptureFragment
import hence.matrix.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    /**
     * Each set module of the BitMatrix becomes a black pixel. Index it maps to column it % 200 and
     * row it / 200, the row-major order that createBitmap expects; for example, it = 201 is column
     * 1, row 1.
     */
    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val pixels = IntArray(200 * 200) { if (matrix[it % 200, it / 200]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888)
    }

    /**
     * Builds the screen with ewm set to true, the mode EditTextActivity asks for, in which the
     * result goes back under ewm.
     */
    private fun open(): ScanActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(ScanActivity::class.java,
            Intent().putExtra("title", "添加推荐人").putExtra("ewm", true)).setup().get()
    }

    /**
     * The capture fragment sits in fl_my_container, and the tests hand frames straight to it.
     */
    private fun ScanActivity.camera() =
        supportFragmentManager.findFragmentById(R.id.fl_my_container) as CaptureFragment

    @Test
    fun aScannedCodeGoesBackToTheCallerUnderEwm() {
        val activity = open()
        assertEquals("添加推荐人", activity.findViewById<TextView>(R.id.titlebar_name).text.toString())

        // Decoding runs before the next line, so the screen has already finished with 200 and the
        // text under ewm.
        activity.camera().decodeFrame(qrCode("R1002"))

        assertTrue(activity.isFinishing)
        assertEquals(200, shadowOf(activity).resultCode)
        assertEquals("R1002", shadowOf(activity).resultIntent.getStringExtra("ewm"))
    }

    @Test
    fun aFrameWithoutACodeSaysSoAndKeepsScanning() {
        val activity = open()

        // An all-white frame holds no code, so the screen toasts a scan failure and stays open.
        activity.camera().decodeFrame(Bitmap.createBitmap(IntArray(200 * 200) { Color.WHITE }, 200, 200, Bitmap.Config.ARGB_8888))

        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
