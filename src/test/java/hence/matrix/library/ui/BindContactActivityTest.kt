/*
 * Checks the screen that binds the signed-in user to a referrer code passed in the ewm extra. The
 * screen shows the code, one press of its button sends a single BindReferrer request, and the
 * backend's answer decides whether the screen closes.
 */
package hence.matrix.library.ui

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import hence.matrix.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testing.Backend

@RunWith(RobolectricTestRunner::class)
class BindContactActivityTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    /**
     * The code arrives under ewm, the same extra a scanned code comes back under in
     * ScanActivityTest.
     */
    private fun open(ewm: String) = Robolectric.buildActivity(
        BindContactActivity::class.java, Intent().putExtra("ewm", ewm)
    ).setup().get()

    @Test
    fun bindsTheScannedReferrerShowsTheAnswerAndCloses() {
        val activity = open("R1002")
        assertEquals("R1002", activity.findViewById<TextView>(R.id.tv_num).text.toString())

        activity.findViewById<Button>(R.id.btn_scan).performClick()

        // A successful bind toasts, closes the screen, and stores R1002 as the user's Referrer.
        Backend.await { activity.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        val user = server.store().find("users", "Tel", "13800000001")
        assertEquals("R1002", user.get("Referrer").asString)
    }

    @Test
    fun aQuickSecondClickSendsNothingAndAnErrorAnswerLeavesTheScreenOpen() {
        val activity = open("R9999")
        val button = activity.findViewById<Button>(R.id.btn_scan)

        // Two presses in a row without waiting. The code R9999 gets an error answer from the
        // backend.
        button.performClick()
        button.performClick()

        // Waiting for the first call and then settling means a delayed second call would also be
        // counted.
        Backend.await { server.calls().isNotEmpty() }
        Backend.settle()
        assertEquals(1, server.calls().count { it.endsWith("/BindReferrer") })
        assertFalse(activity.isFinishing)
    }
}
