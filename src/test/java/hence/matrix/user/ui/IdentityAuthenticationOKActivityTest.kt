package hence.matrix.user.ui

import hence.matrix.library.utils.LocalData
import kotlinx.android.synthetic.main.user_activity_identity_authentication_ok.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Backend

@RunWith(RobolectricTestRunner::class)
class IdentityAuthenticationOKActivityTest {

    private fun showIdentity(idCardNo: String) =
        Backend.loginAs("13800000002").run {
            LocalData.getInstance().userInfo = LocalData.getInstance().userInfo.apply {
                realName = "李娜"
                this.idCardNo = idCardNo
            }
            Robolectric.buildActivity(IdentityAuthenticationOKActivity::class.java).setup().get()
        }

    @Test
    fun showsTheVerifiedNameAndTheIdNumberWithItsMiddleHidden() {
        val activity = showIdentity("110105194912310021")
        assertEquals("李娜", activity.tv_authen_ok_name.text.toString())
        assertEquals("1XXXXXXXXXXXXXXXX1", activity.tv_authen_ok_id.text.toString())
    }

}
