/*
 * Drives the registration screen under Robolectric against the in-process test backend. fillForm
 * types a phone number, asks for a code, waits until the server has stored that code and types it
 * back with a password. The first test adds a referrer through the scan screen's result, accepts
 * the agreement and registers, then checks that only the new password logs in. The second checks
 * that registering without the agreement only shows a toast and sends nothing.
 */
package hence.matrix.user.ui

import android.content.Intent
import android.widget.CheckBox
import hence.matrix.library.ui.ScanActivity
import hence.matrix.library.utils.LocalData
import hence.matrix.user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.type

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private val server = Backend.fresh()
    private val tel = "13900000009"

    @Before
    fun signedOut() = Backend.logout()

    private fun fillForm(): RegisterActivity {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.type(R.id.et_log_phone, tel)
        register.click(R.id.get_yzm)
        // The code reaches the store only once the app's request has been served, so the test
        // polls instead of reading at once.
        Backend.await { server.store().find("codes", "Tel", tel) != null }
        register.type(R.id.et_log_yzm, server.store().find("codes", "Tel", tel).get("Code").asString)
        register.type(R.id.et_log_psw, "secret99")
        return register
    }

    private fun login(password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.et_psw_phone, tel)
        login.type(R.id.et_log_psw, password)
        login.click(R.id.btn_action)
        return login
    }

    @Test
    fun registersWithTheSentCodeAndAScannedReferrerThenLogsInWithThatPasswordOnly() {
        val register = fillForm()
        register.click(R.id.iv_bind)
        val scan = shadowOf(register).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component!!.className)
        assertEquals(666, scan.requestCode)
        // Answers request 666 with result code 200 and the referrer under the extra "ewm";
        // registration must then save it as the user's Referrer.
        shadowOf(register).receiveResult(scan.intent, 200, Intent().putExtra("ewm", "R1001"))
        register.findViewById<CheckBox>(R.id.tv_agree1).isChecked = true
        register.click(R.id.btn_register)

        Backend.await { register.isFinishing }
        assertEquals(200, shadowOf(register).resultCode)
        assertEquals(tel, LocalData.getInstance().userInfo.tel)
        assertEquals("R1001", server.store().find("users", "Tel", tel).get("Referrer").asString)

        Backend.logout()
        // A wrong password is tried first; await idles the looper until the server's reply has
        // raised the toast.
        login("not-this-one")
        Backend.await { ShadowToast.getTextOfLatestToast() == "密码错误" }
        val login = login("secret99")
        Backend.await { login.isFinishing }
        assertTrue(LocalData.getInstance().isLogin)
    }

    @Test
    fun nothingIsSentUntilTheAgreementIsAccepted() {
        val register = fillForm()
        // Counts the server's requests so far; any request started by the click would make the
        // count grow.
        val before = server.calls().size
        register.click(R.id.btn_register)
        assertEquals("您还未同意我们的注册协议", ShadowToast.getTextOfLatestToast())
        // Gives any request that the click started 300 ms of looper time before the counts are
        // compared.
        Backend.settle()
        assertEquals(before, server.calls().size)
    }
}
