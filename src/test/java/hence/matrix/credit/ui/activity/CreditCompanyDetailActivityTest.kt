/*
 * Checks the company credit report page: the score gauge, seven model charts, a per-device pager
 * with analysis, ranking and a work line chart, the empty and expired-session cases, and sharing
 * the page as a picture. report builds the activity, waits for a readiness check, then idles the
 * main looper two seconds and lays out the whole window so charts and lists have sizes and
 * holders. devicePage reads the fragment behind the pager's current item and waits for its rank
 * and chart; analysis then reads every row of that fragment's list.
 */
package hence.matrix.credit.ui.activity

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import hence.matrix.credit.R
import hence.matrix.credit.ui.fragment.PictureShareFragment
import hence.matrix.credit.ui.view.ColorArcProgressBar
import hence.matrix.library.base.AppConfig
import hence.matrix.library.utils.LocalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.layOut
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CreditCompanyDetailActivityTest {

    private val server = Backend.fresh()

    /**
     * The default treats the page as loaded when the loading view is invisible and the dialog
     * closed; callers pass another check, such as a toast, when the page should not load normally.
     */
    private fun report(done: (CreditCompanyDetailActivity) -> Boolean =
                           { it.findViewById<View>(R.id.loading).visibility == View.INVISIBLE && !it.getLoadingDialog().isShowing }
    ): CreditCompanyDetailActivity {
        val page = Robolectric.buildActivity(CreditCompanyDetailActivity::class.java).setup().get()
        Backend.await { done(page) }
        // Two simulated seconds let delayed posts on the main thread run before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        layOut(page.window.decorView)
        return page
    }

    /**
     * Returns ll_chart's direct children in order, one per model, each with its own chart_title
     * and chart_c.
     */
    private fun charts(page: CreditCompanyDetailActivity) = page.findViewById<LinearLayout>(R.id.ll_chart)
        .let { ll -> (0 until ll.childCount).map { ll.getChildAt(it) } }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The view of the device page shown, once its analysis, ranking and work chart are in. */
    private fun devicePage(page: CreditCompanyDetailActivity): View {
        val pager = page.findViewById<ViewPager>(R.id.viewpager_device)
        // Indexes the fragment manager's list by the current page, so it relies on that list
        // holding the device fragments in page order.
        val view = page.supportFragmentManager.fragments[pager.currentItem].requireView()
        Backend.await { view.findViewById<View>(R.id.layout_rank).visibility == View.VISIBLE
                && view.findViewById<LineChart>(R.id.linechart).data != null }
        Backend.settle()
        return view
    }

    private fun analysis(device: View): List<String> {
        val list = device.findViewById<RecyclerView>(R.id.rcv_analysis)
        layOut(list)
        // The list is laid out first so each row has a holder; a row left unbound fails on !!.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.text(R.id.tv_analysis_value) }
    }

    @Test
    fun theBestScoreTheSevenModelsAndEachDevicesAnalysisShow() {
        Backend.loginAs("13800000001")
        val page = report()
        // The gauge shows 400, the higher device score.
        assertEquals(400f, page.findViewById<ColorArcProgressBar>(R.id.bar1).currentValues)
        assertEquals("评估时间：2026-11-30", page.window.decorView.text(R.id.tv_time))
        val models = charts(page)
        assertEquals(listOf("日均开机时长（小时）", "每周开工天数", "设备利用率（%）", "每周满负荷天数", "区域日均开机时长（小时）",
            "同类设备每周开工天数", "区域设备利用率（%）"), models.map { it.text(R.id.chart_title) })
        val bars = models[1].findViewById<BarChart>(R.id.chart_c)
        // The second model is a bar chart with two series of eight entries, labelled for the
        // company and its national peers.
        assertEquals(listOf(8, 8), bars.data.dataSets.map { it.entryCount })
        assertEquals(listOf("本企业", "全国同行"), bars.data.dataSets.map { it.label })

        page.click(R.id.layout_show)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.layout_devices).visibility)
        // One tab per device is added to the frame.
        assertEquals(2, page.findViewById<FrameLayout>(R.id.tablayout_device).childCount)
        val device = devicePage(page)
        assertEquals(listOf("ZX-1001", "VMC850", "数控机床", "海天精工", "11kW", " 2025-03-12", "+22.6 %", "+26.6 %", " 56 天"),
            analysis(device))
        assertEquals(listOf("上月排名为第 1 名", "0 名", "100.0%", "547.0"),
            listOf(R.id.tv_credit_info, R.id.tv_credit_rank, R.id.tv_progress_percent, R.id.tv_rank_hour).map { device.text(it) })
        val work = device.findViewById<LineChart>(R.id.linechart).data.dataSets
        assertEquals(listOf(28, 28), work.map { it.entryCount })
        // Only the first points are compared, enough to show the two series are not built from the
        // same values.
        assertNotEquals("the device's hours beside its industry's", work[0].getEntryForIndex(0).y, work[1].getEntryForIndex(0).y)
    }

    @Test
    fun tabsSwitchDevicesAndTheLineBoxesAndAxisLabelsFollowTheModels() {
        Backend.loginAs("13800000001")
        val page = report()
        val tabs = page.findViewById<FrameLayout>(R.id.tablayout_device)
        // Tabs are found by an integer tag equal to their page index.
        tabs.findViewWithTag<View>(1).performClick()
        assertEquals(1, page.findViewById<ViewPager>(R.id.viewpager_device).currentItem)
        assertEquals("ZX-1002", analysis(devicePage(page))[0])

        val hours = charts(page)[0]
        val line = hours.findViewById<LineChart>(R.id.chart_c)
        assertEquals("全国同行", hours.text(R.id.cb2))
        hours.findViewById<CheckBox>(R.id.cb2).performClick()
        // Unchecking cb2 hides only the second data set; checking it again shows both.
        assertEquals(listOf(true, false), line.data.dataSets.map { it.isVisible })
        hours.findViewById<CheckBox>(R.id.cb2).performClick()
        assertEquals(listOf(true, true), line.data.dataSets.map { it.isVisible })
        // Axis value 7 formats as "第8周", so x values are zero-based weeks.
        assertEquals("第8周", line.xAxis.valueFormatter.getFormattedValue(7f, line.xAxis))
        val bars = charts(page)[1].findViewById<BarChart>(R.id.chart_c)
        // 0 gives the first week's label, while 8, past the eight bars, formats as an empty
        // string.
        assertEquals(listOf("第1周", ""), listOf(0f, 8f).map { bars.xAxis.valueFormatter.getFormattedValue(it, bars.xAxis) })
    }

    @Test
    fun withoutDevicesTheReportIsEmptyAndAStaleSessionLogsOut() {
        Backend.loginAs("13800000001")
        // Deletes every device row for this phone number, leaving the report nothing to chart or
        // score.
        server.store().table("creditDevices").removeAll { it.asJsonObject.get("Tel").asString == "13800000001" }
        val empty = report()
        assertEquals(0, charts(empty).size)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.layout_show).visibility)
        assertEquals(0f, empty.findViewById<ColorArcProgressBar>(R.id.bar1).currentValues)

        // Reassigning userInfo stores the changed token; report then waits for the expired-session
        // toast instead of a normal load, after which the token is cleared.
        LocalData.getInstance().userInfo = LocalData.getInstance().userInfo.apply { token = "expired" }
        report { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertNull(LocalData.getInstance().userInfo.token)
    }

    @Test
    fun theReportIsSharedAsAPictureOfTheWholePage() {
        Backend.loginAs("13800000001")
        val page = report()
        page.click(R.id.titlebar_right)
        // 100 ms lets the share fragment attach and the page image be written to shareImg.jpg.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val share = page.supportFragmentManager.findFragmentByTag("picshare") as PictureShareFragment
        val picture = File(AppConfig.pictureDir, "shareImg.jpg")
        assertTrue(picture.length() > 0)

        share.requireView().findViewById<View>(R.id.share_wx).performClick()
        // The latest recorded share must target WEIXIN and carry the image made from that saved
        // file.
        val shared = ShareAction.getShared().last()
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform)
        assertEquals(picture.path, (shared.media as UMImage).path)
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast()) // no WeChat on this device
        Backend.settle()
        // After settling, the share fragment is gone even though sharing failed.
        assertFalse(share.isAdded)
    }
}
