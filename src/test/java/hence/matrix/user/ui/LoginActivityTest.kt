/*
 * Covers password and SMS-code login against a freshly reset backend, with each test starting
 * signed out. The first test shows that a screen's login check, when signed out, starts
 * LoginActivity. The right password then stores the server's new token and posts a "userinfo"
 * event on the bus. The other tests show that an empty password is refused locally, that a wrong
 * password shows the server's message, and that a code signs in only when it matches the one sent
 * and has not expired. codeSentTo reads the stored code record for a phone number.
 */
package hence.matrix.user.ui

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.user.R
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.type

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * Resetting the store per instance also clears the call log that server.calls() checks below.
     */
    private val server = Backend.fresh()

    @Before
    fun signedOut() = Backend.logout()

    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun codeSentTo(tel: String) = server.store().find("codes", "Tel", tel)

    @Test
    fun aScreenThatNeedsLoginOpensLoginWhereTheRightPasswordSignsIn() {
        // A bare AppCompatActivity acts as the host whose lifetime the bus subscription below is
        // tied to.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // When signed out, checkLogin returns false and also starts LoginActivity from the
        // application, which the next started activity confirms.
        assertFalse(LocalData.getInstance().checkLogin())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)

        val events = mutableListOf<String>()
        RxBus.getIntanceBus().doSubscribe(host, String::class.java, Consumer { events += it }, Consumer { })
        val login = open()
        login.type(R.id.et_psw_phone, "13800000001")
        login.type(R.id.et_log_psw, "abc12345")
        login.click(R.id.btn_action)

        Backend.await { login.isFinishing }
        val user = LocalData.getInstance().userInfo
        assertEquals("13800000001", user.tel)
        // The saved token must be the one the store issued on this login and must differ from
        // token-1001, so the login replaced it.
        assertEquals(server.store().find("users", "Tel", "13800000001").get("Token").asString, user.token)
        assertNotEquals("token-1001", user.token)
        assertTrue(LocalData.getInstance().isLogin)
        // Settling lets the posted "userinfo" event reach the subscriber before the check.
        Backend.settle()
        assertTrue("userinfo" in events)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefusedBeforeAnyRequest() {
        val login = open()
        login.type(R.id.et_psw_phone, "13800000001")
        login.click(R.id.btn_action)
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        // An empty password triggers a local toast without any server call.
        assertTrue(server.calls().isEmpty())

        login.type(R.id.et_log_psw, "wrong-password")
        login.click(R.id.btn_action)
        Backend.await { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(login.isFinishing)
        assertFalse(LocalData.getInstance().isLogin)
    }

    @Test
    fun anSmsCodeSignsInOnlyWhenItIsTheOneSentAndStillFresh() {
        val login = open()
        // Checking the SMS radio button switches login to its separate phone and code fields.
        login.findViewById<android.widget.RadioButton>(R.id.rb_yzm).isChecked = true
        login.type(R.id.et_log_phone, "13800000002")
        login.click(R.id.get_yzm)
        Backend.await { codeSentTo("13800000002") != null }
        Backend.settle()
        // After a send, the get-code button stays disabled.
        assertFalse(login.findViewById<TextView>(R.id.get_yzm).isEnabled)
        val code = codeSentTo("13800000002").get("Code").asString

        // This picks a code that cannot match: 111111 if the sent code is 000000, otherwise
        // 000000.
        login.type(R.id.et_log_yzm, if (code == "000000") "111111" else "000000")
        login.click(R.id.btn_action)
        Backend.await { ShadowToast.getTextOfLatestToast() == "验证码错误" }

        // Backdating the record's Time by six minutes makes even the correct code fail with
        // 验证码已过期.
        codeSentTo("13800000002").addProperty("Time", System.currentTimeMillis() - 6 * 60 * 1000)
        login.type(R.id.et_log_yzm, codeSentTo("13800000002").get("Code").asString)
        login.click(R.id.btn_action)
        Backend.await { ShadowToast.getTextOfLatestToast() == "验证码已过期" }
        assertFalse(LocalData.getInstance().isLogin)

        // The button is re-enabled by hand so that a new code can be requested without waiting.
        login.findViewById<TextView>(R.id.get_yzm).isEnabled = true
        login.click(R.id.get_yzm)
        Backend.await { codeSentTo("13800000002") != null }
        login.type(R.id.et_log_yzm, codeSentTo("13800000002").get("Code").asString)
        login.click(R.id.btn_action)
        Backend.await { login.isFinishing }
        assertEquals("13800000002", LocalData.getInstance().userInfo.tel)
    }
}
