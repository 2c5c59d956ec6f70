/*
 * Checks the company pages: the map route opening a company's detail, its credit report and report
 * lists, the contact actions, and cases with missing data or an expired session. Every test signs
 * in first. started asserts the class of the next started activity, then builds it from that same
 * intent, chaining screens as a user would. report fetches credit info straight from the API
 * service, blocking for the first response, so pages taking it as an extra get server data without
 * the detail screen.
 */
package hence.matrix.digital.ui.company

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import hence.matrix.digital.R
import hence.matrix.library.bean.CompanyZxInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.RetrofitUtil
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
import testing.tap

@RunWith(RobolectricTestRunner::class)
class CompanyTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    private fun <T : Activity> open(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    /**
     * Blocks on the first response with the token passed explicitly; !! fails if the response has
     * no data.
     */
    private fun report(id: String): CompanyZxInfo = RetrofitUtil.createApiService()
        .GetContactInfo("", "token-1001", "", id).blockingFirst().data!!.user

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun theMapsRouteShowsTheCompanyWithItsDevicesAndOpensItsCreditReport() {
        ARouter.getInstance().build("/plant/CompanyDetailActivity").withString("id", "1").navigation()
        // A route with no calling activity is recorded on the application, so the intent is read
        // from there.
        val route = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val detail = open(CompanyDetailActivity::class.java, route)
        Backend.await { detail.findViewById<RecyclerView>(R.id.lv_com_other).adapter!!.itemCount == 3 }
        assertTrue(text(detail, R.id.tv_company_linkman).endsWith("张伟"))
        // Exactly two requests, in this order: contact info, then devices.
        assertEquals(listOf("GET api.industry.example/industryMatrix/Business/GetContactInfo",
            "GET api.industry.example/industryMatrix/Business/GetCompanyDevices"), server.calls())

        detail.click(R.id.tv_company_zixin)
        val zx = started(detail, CompanyZXActivity::class.java)
        assertEquals("91330110MA2H000001", text(zx, R.id.tv_show_shehui_no))
    }

    @Test
    fun aCompanyWithoutACreditReportSaysSoAndAnExpiredSessionLogsOut() {
        val detail = open(CompanyDetailActivity::class.java, Intent().putExtra("id", "3"))
        Backend.settle()
        detail.click(R.id.tv_company_zixin)
        // Company 3 has no credit report, so the click starts nothing.
        assertEquals(null, shadowOf(detail).nextStartedActivity)

        // With a token the backend rejects, the next load shows the expired-session toast and logs
        // out.
        LocalData.getInstance().userInfo.token = "gone"
        open(CompanyDetailActivity::class.java, Intent().putExtra("id", "1"))
        Backend.await { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertTrue(!LocalData.getInstance().isLogin)
    }

    @Test
    fun theCreditReportListsACategoryAndOpensAPenaltysText() {
        val zx = open(CompanyZXActivity::class.java, Intent().putExtra("info", report("1")))
        zx.click(R.id.ll_show_jingying)
        // Clicking the business row opens the common list, which then loads its entries.
        val lists = started(zx, CommonZxListActivity::class.java)
        Backend.settle()
        val list = lists.findViewById<RecyclerView>(R.id.rcv_common)
        layOut(list)
        assertEquals("杭余市监罚〔2022〕88号", list.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_punish_no).text.toString())

        tap(list, 0)
        val punish = started(lists, PunishDetailActivity::class.java)
        Backend.await { text(punish, R.id.tv_punish_detail).startsWith("当事人未按规定期限公示") }
    }

    @Test
    fun theContactPageMailsAndCallsTheCompany() {
        val info = open(CompanyInfoActivity::class.java, Intent().putExtra("info", report("1")))
        info.click(R.id.tv_show_email)
        // The email click starts a chooser; the mailto intent sits inside it as EXTRA_INTENT.
        val chooser = shadowOf(info).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:service@hengrui.example", chooser.dataString)
        Thread.sleep(1100) // past the click guard
        info.click(R.id.tv_show_tel)
        assertEquals("tel:0571-86000001", shadowOf(info).nextStartedActivity.dataString)
    }

    @Test
    fun aCompanyWithoutALogoStillListsItsDevices() {
        // Removing Photo from company 1 must not stop its three devices from listing.
        server.store().find("companies", "ID", "1")!!.remove("Photo")
        val detail = open(CompanyDetailActivity::class.java, Intent().putExtra("id", "1"))
        Backend.await { detail.findViewById<RecyclerView>(R.id.lv_com_other).adapter!!.itemCount == 3 }
        assertTrue(text(detail, R.id.tv_company_linkman).endsWith("张伟"))
    }
}
