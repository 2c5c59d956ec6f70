/*
 * Follows the password reset from the login screen through both reset steps and back. Login starts
 * step one for result with code 20. Step one sends a code, which the test reads from the backend's
 * codes table, checks it and starts step two. Step two stores the new password, and its result is
 * handed back up the chain until login signs in. A second test opens step two directly and shows
 * the server refuses the change when no code was checked.
 */
package hence.matrix.user.ui

import android.content.Intent
import hence.matrix.library.utils.LocalData
import hence.matrix.user.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import testing.Backend
import testing.click
import testing.type

@RunWith(RobolectricTestRunner::class)
class ForgetPswActivityTest {

    /**
     * The store is reset per test instance, so in each test this user's password starts as
     * abc12345.
     */
    private val server = Backend.fresh()
    private val tel = "13800000001"

    /**
     * Signing out before each test stops a session left by another test from affecting this one.
     */
    @Before
    fun signedOut() = Backend.logout()

    @Test
    fun aCheckedCodeLetsANewPasswordBeSetWithWhichLoginThenSignsIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.et_psw_phone, tel)
        login.click(R.id.tv_login_forget)
        val forget = shadowOf(login).nextStartedActivityForResult
        // Code 20 is the request code that the manual onActivityResult call on login reuses below.
        assertEquals(20, forget.requestCode)

        val step1 = Robolectric.buildActivity(ForgetPswActivity::class.java, forget.intent).setup().get()
        step1.click(R.id.get_yzm)
        // The code is read from the store, so no SMS is needed. The wait ends once a record exists
        // for this phone number.
        Backend.await { server.store().find("codes", "Tel", tel) != null }
        step1.type(R.id.et_log_yzm, server.store().find("codes", "Tel", tel).get("Code").asString)
        step1.click(R.id.btn_next)
        // Step one starts step two only after the server has accepted the typed code.
        Backend.await { shadowOf(step1).peekNextStartedActivityForResult() != null }
        val next = shadowOf(step1).nextStartedActivityForResult

        val step2 = Robolectric.buildActivity(ForgetPswActivity::class.java, next.intent).setup().get()
        step2.type(R.id.et_log_npsw, "newpass77")
        step2.click(R.id.btn_reset)
        Backend.await { step2.isFinishing }
        assertEquals("newpass77", server.store().find("users", "Tel", tel).get("Password").asString)

        val result = shadowOf(step2).resultIntent
        // Given step two's result, step one sets 200 as its own result, and that result is passed
        // on to login.
        shadowOf(step1).receiveResult(next.intent, 200, result)
        assertEquals(200, shadowOf(step1).resultCode)
        // (receiveResult would match the request by component, and step 1 started the same one with code 10)
        ReflectionHelpers.callInstanceMethod<Unit>(login, "onActivityResult", ClassParameter.from(Int::class.java, 20),
            ClassParameter.from(Int::class.java, 200), ClassParameter.from(Intent::class.java, shadowOf(step1).resultIntent))
        // Fed the result under code 20, login signs in as the same phone number and finishes.
        Backend.await { login.isFinishing }
        assertEquals(tel, LocalData.getInstance().userInfo.tel)
    }

    @Test
    fun aNewPasswordIsRefusedWithoutACheckedCode() {
        // Step two is started directly with type 1 and the phone number, so no code was checked
        // for this session.
        val step2 = Robolectric.buildActivity(ForgetPswActivity::class.java,
            Intent().putExtra("type", 1).putExtra("tel", tel)).setup().get()
        step2.type(R.id.et_log_npsw, "newpass77")
        step2.click(R.id.btn_reset)
        // The refusal arrives as a toast, and the stored password keeps its seeded value.
        Backend.await { ShadowToast.getTextOfLatestToast() == "请先验证手机号" }
        assertEquals("abc12345", server.store().find("users", "Tel", tel).get("Password").asString)
    }
}
