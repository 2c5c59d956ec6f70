/*
 * Checks the status screen of device XH20240001 and the daily and landscape screens it leads to.
 * Charts fill in through work posted to the main looper, so open and later advance the paused
 * looper's clock by set spans, and Backend.await polls until chart data exists. Expected counts
 * come from today's date, one bar or data set per day of the month so far.
 */
package hence.matrix.digital.ui.device.activity

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarEntry
import com.yhao.floatwindow.FloatWindow
import hence.matrix.digital.R
import hence.matrix.digital.bean.DeviceRealStatus
import hence.matrix.library.ui.view.HourPickerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Backend
import testing.click
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class PlantDetailActivityTest {

    private val server = Backend.fresh()
    private val today = LocalDate.now()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    /**
     * After setup the looper's clock moves on 400 ms so the posted chart work runs.
     */
    private fun open() = Robolectric.buildActivity(PlantDetailActivity::class.java, Intent().putExtra("id", "XH20240001"))
        .setup().get().also { later(400) }

    /** Runs what the screens post for later: the clock moves on. */
    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The days of this month that the stand-in's 40 days of figures reach. */
    private val days = minOf(today.dayOfMonth, 40)

    @Test
    fun theMonthsHoursTheStateAndADayBarPerDayAreShown() {
        val activity = open()
        Backend.await { activity.findViewById<TextView>(R.id.tv_plant_worktime).text.isNotEmpty() }
        assertTrue(activity.findViewById<TextView>(R.id.tv_plant_worktime).text.endsWith("h"))
        assertEquals("运行中", activity.findViewById<TextView>(R.id.text_dt_status).text.toString())
        val bars = activity.findViewById<HorizontalBarChart>(R.id.chart_device_real)
        Backend.await { bars.data != null }
        assertEquals(days, bars.data.entryCount)
        // Today's bar is left out because the day is not over; every earlier day is checked.
        val past = (0 until days).map { bars.data.getDataSetByIndex(0).getEntryForIndex(it) as BarEntry }
            .filter { it.x != today.dayOfMonth.toFloat() }
        // Each past day's stacked state values add up to 24 hours, within 0.01.
        assertTrue(past.all { Math.abs(it.yVals.sum() - 24f) < 0.01f })
    }

    @Test
    fun theRealTimePageShowsEachDayOfTheMonthInItsStates() {
        val activity = open()
        // Page 0 of the chart pager is the real-time state page; it is drawn after another 400 ms.
        activity.findViewById<ViewPager>(R.id.viewpager_chart).currentItem = 0
        later(400)
        val states = activity.findViewById<HorizontalBarChart>(R.id.chart_device_status)
        Backend.await { states.data != null }
        // One data set per day so far; the month's length is never below today's day, so this
        // equals the day of the month.
        assertEquals(today.lengthOfMonth().coerceAtMost(today.dayOfMonth), states.data.dataSetCount)
        @Suppress("UNCHECKED_CAST")
        val changes = states.data.dataSets.first { it.label == today.withDayOfMonth(1).toString() }
            .getEntryForIndex(0).data as ArrayList<DeviceRealStatus>
        assertEquals(listOf(2, 0, 1, 0, 2), changes.take(5).map { it.status })
    }

    @Test
    fun aDaysBarOpensItsPieAndTimelineWhoseHoursCanBeNarrowed() {
        val activity = open()
        val bars = activity.findViewById<HorizontalBarChart>(R.id.chart_device_real)
        Backend.await { bars.data != null }
        // Highlighting x = 1 selects the first day's bar as a tap would, which starts the daily
        // page with that date.
        bars.highlightValue(1f, 0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DeviceDetailDailyActivity::class.java.name, started.component!!.className)
        assertEquals(today.withDayOfMonth(1).toString(), started.getStringExtra("date"))

        val daily = Robolectric.buildActivity(DeviceDetailDailyActivity::class.java, started).setup().get()
        later(1000)
        val pie = daily.findViewById<PieChart>(R.id.pie_chart_daily)
        // The day's pie has three slices.
        assertEquals(3, pie.data.getDataSetByIndex(0).entryCount)
        val timeline = daily.findViewById<HorizontalBarChart>(R.id.chart_device_daily)
        Backend.await { timeline.data != null }
        // The timeline's right axis counts seconds of the day and starts at 0 before any hours are
        // chosen.
        assertEquals(0f, timeline.axisRight.axisMinimum)

        daily.click(R.id.tv_time_sel)
        Backend.settle()
        val picker = daily.supportFragmentManager.findFragmentByTag("time") as HourPickerDialogFragment
        // Choosing 8 as the start hour narrows the range to 8:00~24:00, so the axis then starts at
        // 8 × 3600 = 28800 seconds.
        picker.requireView().findViewById<com.dorlalin.datedialog.PickerView>(R.id.picker_start).setSelected(8)
        picker.requireView().findViewById<TextView>(R.id.tv_hour_ok).performClick()
        Backend.settle()
        assertEquals("8:00~24:00", daily.findViewById<TextView>(R.id.tv_time_sel).text.toString())
        assertEquals(8 * 3600f, timeline.axisRight.axisMinimum)

        daily.click(R.id.iv_full)
        // A floating window tagged "help" exists before the landscape page opens; 300 ms after
        // that page starts, it is no longer showing.
        FloatWindow.with(daily.applicationContext).setView(TextView(daily)).setTag("help").build()
        val land = Robolectric.buildActivity(DailyChartLandAcitivity::class.java, shadowOf(daily).nextStartedActivity).setup().get()
        later(300)
        assertEquals(false, FloatWindow.get("help").isShowing)
        // The landscape title ends with the device work-state text.
        assertTrue(land.findViewById<TextView>(R.id.titlebar_name).text.endsWith("设备工作状态"))
    }
}
