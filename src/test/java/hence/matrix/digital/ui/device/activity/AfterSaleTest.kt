/*
 * Covers after-sales repairs: the two-page order list, a repair's detail, rating a finished
 * repair, and reporting a new fault with a photo. openOrders() opens the order screen and waits
 * until both pages have loaded, orders() reads one page's RepairSectionAdapter, and detail() opens
 * one repair by ID and waits for its title. A screen launched for a result is rebuilt from the
 * intent its caller started, and its result is passed back with receiveResult, so each hop between
 * screens is driven by hand.
 */
package hence.matrix.digital.ui.device.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import hence.matrix.digital.R
import hence.matrix.digital.adapter.RepairSectionAdapter
import hence.matrix.digital.ui.device.fragment.SalesAfterFragment
import hence.matrix.library.ui.view.SimpleRatingBar
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.layOut
import testing.photo
import testing.pick
import testing.tap
import testing.type

@RunWith(RobolectricTestRunner::class)
class AfterSaleTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    /** The repair orders of one page of the after-sales screen: 0 under way, 1 done. */
    private fun orders(activity: AfterSaleActivity, page: Int): RepairSectionAdapter {
        // The pager is moved to the page first, and the fragments are then indexed by page number,
        // which relies on the manager holding both pages' fragments in page order.
        activity.findViewById<ViewPager>(R.id.viewpager_after).currentItem = page
        return activity.supportFragmentManager.fragments.filterIsInstance<SalesAfterFragment>()
            .map { it.requireView().findViewById<RecyclerView>(R.id.rcv_sale_after).adapter as RepairSectionAdapter }[page]
    }

    private fun openOrders(): AfterSaleActivity {
        val activity = Robolectric.buildActivity(AfterSaleActivity::class.java).setup().get()
        // Both pages must have data, because orders() indexes both fragments and reads their
        // adapters.
        Backend.await { orders(activity, 0).data.isNotEmpty() && orders(activity, 1).data.isNotEmpty() }
        return activity
    }

    private fun detail(id: Int) =
        Robolectric.buildActivity(RepairDetailActivity::class.java, Intent().putExtra("id", id)).setup().get()
            .also { d -> Backend.await { d.findViewById<TextView>(R.id.tv_repair_title).text.isNotEmpty() } }

    @Test
    fun repairOrdersAreListedUnderTheirDeviceUnderWayOrDone() {
        val activity = openOrders()
        val underWay = orders(activity, 0).data
        // The under-way page holds a section header for XH20240001 followed by one order row, and
        // an order row's header is null.
        assertEquals(listOf("XH20240001", null), underWay.map { it.header })
        assertEquals("切割功率明显下降", underWay[1].t.faultDescription)
        // The done page has one section per device: XH20240001, then XH20240002.
        assertEquals(listOf("XH20240001", "XH20240002"), orders(activity, 1).data.filter { it.isHeader }.map { it.header })
    }

    @Test
    fun noOrdersShowTheEmptyRowAndAnExpiredSessionSignsOut() {
        Backend.loginAs("13800000002")
        val activity = Robolectric.buildActivity(AfterSaleActivity::class.java).setup().get()
        // This user has no orders. The test waits for two server calls, then settles so that both
        // replies are applied.
        Backend.await { server.calls().size == 2 }
        Backend.settle()
        val none = orders(activity, 0)
        // With no orders, the adapter's single item is its empty view, whose first child carries
        // the empty text.
        assertEquals(1, none.itemCount)
        assertEquals("暂无数据", ((none.emptyView as android.view.ViewGroup).getChildAt(0) as TextView).text.toString())

        Backend.loginAs("13800000001")
        // The stored token for this user is changed, so the token the app holds no longer matches.
        // The next order screen then ends with a toast and the user signed out.
        server.store().find("users", "Tel", "13800000001").addProperty("Token", "renewed-elsewhere")
        Robolectric.buildActivity(AfterSaleActivity::class.java).setup()
        Backend.await { !LocalData.getInstance().isLogin }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRatedRepairShowsItsStarsAndCommentInItsDetail() {
        val detail = detail(3)
        assertEquals("XH20240002", detail.findViewById<TextView>(R.id.tv_repair_title).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tv_repair_sub).text.contains("故障类型：液压系统故障"))
        // Repair 3 is already rated: the rating block shows its 4 stars and comment, and the rate
        // button is hidden.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layout_eva).visibility)
        assertEquals(4f, detail.findViewById<SimpleRatingBar>(R.id.rbar_evalution).rating)
        assertEquals("响应及时，修得很好", detail.findViewById<TextView>(R.id.tv_evaluation).text.toString())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btn_evaluation).visibility)
    }

    @Test
    fun aFinishedRepairIsRatedWithStarsAndAComment() {
        val detail = detail(2)
        detail.click(R.id.btn_evaluation)
        // The rate button starts EvaluationActivity for a result, and that same intent builds the
        // rating screen.
        val started = shadowOf(detail).nextStartedActivityForResult
        val rate = Robolectric.buildActivity(EvaluationActivity::class.java, started.intent).setup().get()
        rate.findViewById<SimpleRatingBar>(R.id.rbar_evalution).rating = 5f
        // Choosing five stars sets the description text shown under the bar.
        assertEquals("无可挑剔", rate.findViewById<TextView>(R.id.tv_evaluation_des).text.toString())
        rate.type(R.id.et_evaluation, "师傅很专业")
        rate.click(R.id.titlebar_right)
        Backend.await { rate.isFinishing }
        // The rating screen's result code is fed back to the detail, which then shows the rating
        // block with 5 stars.
        shadowOf(detail).receiveResult(started.intent, shadowOf(rate).resultCode, null)
        Backend.await { detail.findViewById<View>(R.id.layout_eva).visibility == View.VISIBLE }
        assertEquals(5f, detail.findViewById<SimpleRatingBar>(R.id.rbar_evalution).rating)
        // The comment is saved on the repair with ID 2.
        assertEquals("师傅很专业", server.store().find("repairs", "ID", "2").get("Comment").asString)
    }

    @Test
    fun noStarsARepairUnderWayOrOneRatedAlreadyAreRefused() {
        // Each case keeps the rating screen open with its own toast. Repair 2 has no stars set,
        // repair 1 is still under way with 3 stars, and repair 3 is already rated with 3 stars.
        for ((id, message) in listOf(2 to "请选择1到5星", 1 to "维修完成后才能评价", 3 to "已评价")) {
            val rate = Robolectric.buildActivity(EvaluationActivity::class.java, Intent().putExtra("id", id)).setup().get()
            if (id != 2) rate.findViewById<SimpleRatingBar>(R.id.rbar_evalution).rating = 3f
            rate.click(R.id.titlebar_right)
            Backend.await { ShadowToast.getTextOfLatestToast() == message }
            assertFalse(rate.isFinishing)
        }
        // No refusal wrote a star to repair 2, which still holds 0.
        assertEquals(0, server.store().find("repairs", "ID", "2").get("Star").asInt)
    }

    @Test
    fun aFaultReportedOnlineWithAPhotoAppearsInTheRepairOrdersOnceItsTypeIsGiven() {
        // Storage and camera permissions are granted up front for the photo picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.STORAGE, *Permission.CAMERA)
        val after = openOrders()
        val underWay = after.supportFragmentManager.fragments.filterIsInstance<SalesAfterFragment>()[0]
        // The add button in the header row at position 0 starts AskForRepairActivity for a result,
        // with that header's device number filled in.
        tap(underWay.requireView().findViewById(R.id.rcv_sale_after), 0, R.id.btn_repair_head_add)
        val ask = Robolectric.buildActivity(AskForRepairActivity::class.java,
            shadowOf(after).nextStartedActivityForResult.intent).setup().get()
        assertEquals("XH20240001", ask.findViewById<TextView>(R.id.tv_device_no).text.toString())
        ask.type(R.id.et_device_dis, "激光头漏水")
        val grid = ask.supportFragmentManager.fragments.filterIsInstance<com.dorlalin.imageSelector.ui.MultiImageSelectFragment1>()
            .single().rcvPics!!
        layOut(grid)
        // Tapping tile 1 of the picture grid and answering with pick() adds one photo.
        tap(grid, 1)
        pick(ask, photo("leak.jpg"))
        // Sleeping past the click guard lets the next click through; a click sooner than that
        // could be ignored.
        Thread.sleep(1100)
        ask.click(R.id.btn_repair)
        // Without a fault type, submitting is refused with a toast.
        assertEquals("请选择故障类型", ShadowToast.getTextOfLatestToast())
        Backend.settle(1100)

        // The fault-type field starts ChooseCompanyActivity for a result. That screen lists 4
        // types, and row 0 is handed back to the form.
        ask.click(R.id.tv_gzlx)
        val chooser = shadowOf(ask).nextStartedActivityForResult
        val choose = Robolectric.buildActivity(ChooseCompanyActivity::class.java, chooser.intent).setup().get()
        val faults = choose.findViewById<RecyclerView>(R.id.rlv_myplant)
        Backend.await { faults.adapter!!.itemCount == 4 }
        tap(faults, 0)
        shadowOf(ask).receiveResult(chooser.intent, shadowOf(choose).resultCode, shadowOf(choose).resultIntent)
        assertEquals("激光器故障", ask.findViewById<TextView>(R.id.tv_error_type).text.toString())
        Thread.sleep(1100)
        ask.click(R.id.btn_repair)
        // Submitting asks for confirmation in an AlertDialog, and confirming ends the form with
        // result code 200.
        Backend.await { ShadowDialog.getShownDialogs().any { it is AlertDialog } }
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.settle()
        assertEquals(200, shadowOf(ask).resultCode)

        val repair = server.store().find("repairs", "FaultDescription", "激光头漏水")
        assertEquals("激光器故障", repair.get("FaultType").asString)
        // The stored picture field is a semicolon-separated list, so one photo gives one entry
        // whose path contains /files/.
        val pictures = repair.get("FaultPicture").asString.split(";")
        assertEquals(1, pictures.size)
        assertTrue(pictures[0], pictures[0].contains("/files/"))
        // A newly opened order screen lists the report as an order row on the under-way page.
        assertTrue(orders(openOrders(), 0).data.any { !it.isHeader && it.t.faultDescription == "激光头漏水" })
    }
}
