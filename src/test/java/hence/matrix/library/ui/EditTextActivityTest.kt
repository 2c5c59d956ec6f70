/*
 * Checks the single-field edit screen opened with a title, a starting text and a scan flag of 1.
 * Its scan icon starts ScanActivity, the scanned value replaces the text, and the title bar's
 * right button returns the text to the caller unless the field is empty.
 */
package hence.matrix.library.ui

import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import hence.matrix.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditTextActivityTest {

    private fun open(text: String) = Robolectric.buildActivity(EditTextActivity::class.java,
        Intent().putExtra("title", "设备编号").putExtra("text", text).putExtra("scan", 1)).setup().get()

    @Test
    fun theScanButtonOpensTheScanRouteAndTheScannedValueIsReturned() {
        val activity = open("A-1")
        assertEquals("设备编号", activity.findViewById<TextView>(R.id.titlebar_name).text.toString())

        activity.findViewById<ImageView>(R.id.iv_edit_scan).performClick()

        // Request code 666 with ewm set to true asks ScanActivity for a decoded code back under
        // ewm.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component!!.className)
        assertEquals(666, scan.requestCode)
        assertTrue(scan.intent.getBooleanExtra("ewm", false))

        // A result of 200 carrying ewm puts the scanned value into the field.
        shadowOf(activity).receiveResult(scan.intent, 200, Intent().putExtra("ewm", "NO-42"))
        assertEquals("NO-42", activity.findViewById<EditText>(R.id.et_edit_text).text.toString())

        // Confirming finishes the screen with 200 and returns the field under the text extra.
        activity.findViewById<TextView>(R.id.titlebar_right).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(200, shadowOf(activity).resultCode)
        assertEquals("NO-42", shadowOf(activity).resultIntent.getStringExtra("text"))
    }

    @Test
    fun anEmptyFieldIsNotReturned() {
        // With an empty field, confirming leaves the screen open and returns nothing.
        val activity = open("")

        activity.findViewById<TextView>(R.id.titlebar_right).performClick()

        assertFalse(activity.isFinishing)
    }
}
