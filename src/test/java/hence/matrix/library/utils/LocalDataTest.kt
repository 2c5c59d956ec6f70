/*
 * Checks the login gate in LocalData. When signed out, checkLogin returns false, and every way of
 * opening a screen shows a "请先登录" toast and starts LoginActivity instead. When signed in, both
 * forms of gotoActivityAndCheckLogin start the requested screen.
 */
package hence.matrix.library.utils

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import hence.matrix.library.ui.WebViewActivity
import hence.matrix.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Backend

@RunWith(RobolectricTestRunner::class)
class LocalDataTest {

    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun aScreenThatNeedsLoginOpensOnlyForASignedInUser() {
        // The test starts from a fresh Backend that is signed out.
        Backend.fresh()
        Backend.logout()

        assertFalse(LocalData.getInstance().checkLogin())
        LocalData.gotoActivityAndCheckLogin(host, WebViewActivity::class.java, true)
        LocalData.getInstance().gotoActivityAndCheckLogin(host, Intent(host, WebViewActivity::class.java))
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        repeat(3) { // checkLogin and both gotoActivityAndCheckLogin
            assertEquals(LoginActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        }
        // nextStartedActivity removes each intent as it returns it, so null here shows that no
        // fourth activity was started.
        assertNull(shadowOf(host).nextStartedActivity)

        Backend.loginAs("13800000001")
        LocalData.gotoActivityAndCheckLogin(host, WebViewActivity::class.java, true)
        LocalData.getInstance().gotoActivityAndCheckLogin(host, Intent(host, WebViewActivity::class.java))
        assertEquals(WebViewActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertEquals(WebViewActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
