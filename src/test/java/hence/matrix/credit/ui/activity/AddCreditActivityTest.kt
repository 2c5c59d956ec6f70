/*
 * Checks the add-credit flow for a signed-in user: the list of items still to certify, the picture
 * page that uploads photos, and how the list changes once that page returns. signedIn grants
 * storage and camera permissions before logging in, so picking photos never stops at a permission
 * request. items waits for the first load, and button lays the list out first because view holders
 * exist only after layout. The picture page is built from the intent the list page started, and
 * its result is handed back by hand through receiveResult.
 */
package hence.matrix.credit.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hence.matrix.credit.R
import hence.matrix.library.bean.CertifiedAuthenticationInfo
import hence.matrix.library.utils.Permission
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
import testing.layOut
import testing.photo
import testing.pick
import testing.tap

@RunWith(RobolectricTestRunner::class)
class AddCreditActivityTest {

    private val server = Backend.fresh()

    @Before
    fun signedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.STORAGE, *Permission.CAMERA)
        Backend.loginAs("13800000001")
    }

    /**
     * Returns only once the first load's dialog has closed, so counters and rows hold server data.
     */
    private fun items(): AddCreditActivity {
        val page = Robolectric.buildActivity(AddCreditActivity::class.java).setup().get()
        Backend.await { !page.getLoadingDialog().isShowing }
        return page
    }

    private fun button(page: AddCreditActivity, position: Int): String {
        val list = page.findViewById<RecyclerView>(R.id.rcv_add_credit)
        layOut(list)
        // Fails with a null error if the position has no bound holder after layout, so positions
        // must fit on the laid-out screen.
        return (list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.credit_btn_credit_add)).text.toString()
    }

    private fun pictures(intent: Intent) = Robolectric.buildActivity(AddCreditPicturesActivity::class.java, intent).setup().get()

    @Test
    fun hukouPagesUploadedCertifyTheFirstItem() {
        val page = items()
        // Two items, none done: the scale reads "0 /2" and both buttons read "去完成".
        assertEquals("0 /2", page.findViewById<TextView>(R.id.credit_tv_scale).text.toString())
        assertEquals(listOf("去完成", "去完成"), listOf(button(page, 0), button(page, 1)))

        tap(page.findViewById(R.id.rcv_add_credit), 0, R.id.credit_btn_credit_add)
        // Captures the intent started for a result by tapping the first item's button; the same
        // intent builds the picture page and later carries its result back.
        val started = shadowOf(page).nextStartedActivityForResult
        val add = pictures(started.intent)
        add.click(R.id.iv_credit_pic01)
        pick(add, photo("main.jpg"))
        add.click(R.id.iv_credit_pic02)
        pick(add, photo("own.jpg"))
        // Waits until both picked photos are in the backend's uploads table before submitting;
        // settle then drains the remaining callbacks.
        Backend.await { server.store().table("uploads").size() == 2 }
        Backend.settle()
        add.click(R.id.titlebar_right)
        Backend.await { add.isFinishing }
        // Submitting finishes the picture page with result code 100, which the list page receives
        // next.
        assertEquals(100, shadowOf(add).resultCode)

        shadowOf(page).receiveResult(started.intent, 100, null)
        // Delivering 100 makes the list reload: one of two done gives "1 /2" and a bar at 50, and
        // the first button turns to "去查看".
        Backend.await { page.findViewById<TextView>(R.id.credit_tv_scale).text.toString() == "1 /2" }
        assertEquals(50, page.findViewById<ProgressBar>(R.id.progressBar_add_credit).progress)
        assertEquals("你已完成1 项，继续加油哦！", page.findViewById<TextView>(R.id.credit_tv_complete).text.toString())
        assertEquals(listOf("去查看", "去完成"), listOf(button(page, 0), button(page, 1)))
        // The first upload's Url ends in a file name that begins with the signed-in phone number.
        assertTrue(server.store().table("uploads")[0].asJsonObject.get("Url").asString.endsWith("13800000001_credit_1_1.jpg"))
    }

    @Test
    fun missingPhotosAreRefusedBeforeAnyRequestAndACertifiedHouseIsOnlyShown() {
        // Type "1" with no photos: submit stops at a toast asking for the main page photo.
        val hukou = pictures(Intent().putExtra("CertifiedAuthenticationInfo", CertifiedAuthenticationInfo(type = "1")))
        hukou.click(R.id.titlebar_right)
        assertEquals("请上传户口本主页照片", ShadowToast.getTextOfLatestToast())
        val house = pictures(Intent().putExtra("CertifiedAuthenticationInfo", CertifiedAuthenticationInfo(type = "3")))
        assertEquals("添加房产信息", house.findViewById<TextView>(R.id.titlebar_name).text.toString())
        house.click(R.id.titlebar_right)
        assertEquals("请上传房产证内容页照片", ShadowToast.getTextOfLatestToast())
        // Neither empty submit reached the backend, so photos are checked before any request is
        // made.
        assertTrue(server.calls().isEmpty())

        // With grade 1 and a stored main photo, the page is view-only: a different title, only the
        // third picture shown, the intro kept in layout but invisible, and no submit button.
        val shown = pictures(Intent().putExtra("grade", 1)
            .putExtra("CertifiedAuthenticationInfo", CertifiedAuthenticationInfo(type = "3", mainPhoto = "http://api.industry.example/files/h.jpg")))
        assertEquals("房产信息", shown.findViewById<TextView>(R.id.titlebar_name).text.toString())
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.INVISIBLE),
            listOf(R.id.iv_credit_pic01, R.id.iv_credit_pic02, R.id.iv_credit_pic03, R.id.tv_credit_intro).map { shown.findViewById<View>(it).visibility })
        assertEquals(View.GONE, shown.findViewById<View>(R.id.titlebar_right).visibility)
    }
}
