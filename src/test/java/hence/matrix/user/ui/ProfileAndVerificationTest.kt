/*
 * Covers the signed-in user's avatar change and real-name verification. Before each test, storage
 * and camera permissions are granted and the user is signed in, so the pickers need no prompt. The
 * avatar flow runs from pick through a crop started for result, with the test writing the cropped
 * file itself, then saves and checks the stored HeadImg URL. Verification uploads both sides of
 * the card, submits the name and number, and checks the verified flag on the server and in
 * LocalData. A bad number or missing photos are refused locally.
 */
package hence.matrix.user.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yalantis.ucrop.UCrop
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.Permission
import hence.matrix.user.R
import org.junit.Assert.assertEquals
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
import testing.photo
import testing.pick
import testing.type
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileAndVerificationTest {

    /**
     * The store is reset per instance, so the uploads table starts empty and its size counts only
     * this test's uploads.
     */
    private val server = Backend.fresh()

    @Before
    fun signedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.STORAGE, *Permission.CAMERA)
        Backend.loginAs("13800000001")
    }

    private fun user() = server.store().find("users", "Tel", "13800000001")

    @Test
    fun aNewAvatarIsCroppedUploadedAndSavedWithTheProfile() {
        val info = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        info.click(R.id.fl_head)
        // After the photo is picked, MyInfoActivity starts the cropper for result, which is read
        // next.
        pick(info, photo("me.jpg"))
        val crop = shadowOf(info).nextStartedActivityForResult
        val cropped = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // No cropper runs, so the test writes bytes itself to the output path the activity asked
        // for and returns that URI as the crop result.
        File(cropped.path!!).writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))

        // Saving uploads the cropped avatar and stores its URL. The stored HeadImg URL ends with
        // the phone number followed by _head.jpg.
        info.click(R.id.titlebar_right)
        Backend.await { info.isFinishing }
        val url = user().get("HeadImg").asString
        assertEquals(url, LocalData.getInstance().userInfo.headImg)
        assertTrue(url, url.endsWith("13800000001_head.jpg"))
    }

    @Test
    fun bothSidesOfTheIdCardAreUploadedThenTheNameAndNumberVerifyTheUser() {
        val verify = Robolectric.buildActivity(IdAuthenticationActivity::class.java).setup().get()
        verify.click(R.id.iv_mycard_front)
        pick(verify, photo("front.jpg"))
        // Each side adds one row to uploads, so waiting for 1 and then for 2 confirms that both
        // sides were sent.
        Backend.await { server.store().table("uploads").size() == 1 }
        Thread.sleep(1100) // past the click guard
        verify.click(R.id.iv_mycard_back)
        pick(verify, photo("back.jpg"))
        Backend.await { server.store().table("uploads").size() == 2 }
        Backend.settle()
        verify.type(R.id.et_realname, "张伟")
        verify.type(R.id.et_id, "11010519800101123X")
        verify.click(R.id.btn_realname_submit)

        Backend.await { verify.isFinishing }
        // 200 is the success code that RealNameActivity closes on.
        assertEquals(200, shadowOf(verify).resultCode)
        assertEquals("1", user().get("IsRAuthenticated").asString)
        assertEquals("1", LocalData.getInstance().userInfo.isRAuthenticated)
        assertEquals("11010519800101123X", LocalData.getInstance().userInfo.idCardNo)
    }

    @Test
    fun aBadIdNumberOrMissingPhotosAreRefusedBeforeAnyRequest() {
        val verify = Robolectric.buildActivity(IdAuthenticationActivity::class.java).setup().get()
        verify.type(R.id.et_realname, "张伟")
        verify.type(R.id.et_id, "12345")
        verify.click(R.id.btn_realname_submit)
        // The ID number is checked before the photos, so 12345 is refused while both photos are
        // still missing.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast())
        // As with the second photo, the sleep keeps this second submit tap from being dropped.
        Thread.sleep(1100)
        verify.type(R.id.et_id, "11010519800101123X")
        verify.click(R.id.btn_realname_submit)
        assertEquals("请上传身份证正反面照片", ShadowToast.getTextOfLatestToast())
        // Both refusals happen before any server call.
        assertTrue(server.calls().isEmpty())
    }
}
