/*
 * Checks the two screens that start verification. The real-name page starts
 * IdAuthenticationActivity for result and finishes only on code 200. On the performance menu, row
 * 0 starts verification for an unverified user and the identity page for a verified one. Its
 * full-list link starts LoginActivity when signed out.
 */
package hence.matrix.user.ui

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hence.matrix.library.utils.LocalData
import hence.matrix.user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.Backend
import testing.click
import testing.tap

@RunWith(RobolectricTestRunner::class)
class RealNameAndPerformanceTest {

    init {
        // A new instance per test method means each test starts against a freshly reset backend.
        Backend.fresh()
    }

    @Test
    fun theRealNamePageStartsVerificationAndClosesOnceItSucceeds() {
        Backend.loginAs("13800000001")
        val page = Robolectric.buildActivity(RealNameActivity::class.java).setup().get()
        page.click(R.id.btn_realname)
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(IdAuthenticationActivity::class.java.name, started.intent.component!!.className)

        // A cancelled result leaves the page open, and only code 200 closes it.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertFalse(page.isFinishing)
        shadowOf(page).receiveResult(started.intent, 200, null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun thePerformanceMenuOpensVerificationOrTheVerifiedIdentityAndAsksForLoginElsewhere() {
        Backend.loginAs("13800000001")
        val menu = Robolectric.buildActivity(PerformanceActivity::class.java).setup().get()
        val list = menu.findViewById<RecyclerView>(R.id.rcv_performance)
        // While the cached user is unverified, row 0 starts verification for result.
        tap(list, 0)
        assertEquals(IdAuthenticationActivity::class.java.name,
            shadowOf(menu).nextStartedActivityForResult.intent.component!!.className)

        // Marking the cached user as verified makes the same row start the identity page without a
        // result.
        LocalData.getInstance().userInfo = LocalData.getInstance().userInfo.apply { isRAuthenticated = "1" }
        Thread.sleep(1100) // past the click guard
        tap(list, 0)
        assertEquals(IdentityAuthenticationOKActivity::class.java.name,
            shadowOf(menu).nextStartedActivity.component!!.className)

        Backend.logout()
        // When signed out, this link starts LoginActivity from the application rather than from
        // the menu.
        menu.findViewById<TextView>(R.id.tv_performence_all).performClick()
        assertEquals(LoginActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
