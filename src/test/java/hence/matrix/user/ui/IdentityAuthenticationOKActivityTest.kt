/*
 * Checks that the verified-identity page reached from the profile screen shows the real name and a
 * masked ID number. showIdentity signs in and marks the cached user as verified with a given name
 * and number. It then opens MyInfoActivity, taps the authentication entry and builds the activity
 * that was started from the intent the profile screen sent.
 */
package hence.matrix.user.ui

import hence.matrix.library.utils.LocalData
import hence.matrix.user.R
import kotlinx.android.synthetic.main.user_activity_identity_authentication_ok.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Backend
import testing.click

@RunWith(RobolectricTestRunner::class)
class IdentityAuthenticationOKActivityTest {

    /** 我的资料 → 实名认证 of a verified user. */
    private fun showIdentity(idCardNo: String): IdentityAuthenticationOKActivity {
        Backend.loginAs("13800000002")
        // The edited user is assigned back to userInfo, so the setter runs with the changed
        // fields.
        LocalData.getInstance().userInfo = LocalData.getInstance().userInfo.apply {
            isRAuthenticated = "1"
            realName = "李娜"
            this.idCardNo = idCardNo
        }
        val info = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        info.click(R.id.tv_my_authentication)
        return Robolectric.buildActivity(IdentityAuthenticationOKActivity::class.java,
            shadowOf(info).nextStartedActivity).setup().get()
    }

    @Test
    fun showsTheVerifiedNameAndTheIdNumberWithItsMiddleHiddenEvenWhenItEndsInX() {
        val activity = showIdentity("33010619851123004X")
        assertEquals("李娜", activity.tv_authen_ok_name.text.toString())
        // Only the first of the 18 characters is kept. The other 17, including the final X, each
        // become X.
        assertEquals("3XXXXXXXXXXXXXXXXX", activity.tv_authen_ok_id.text.toString())
    }

}
