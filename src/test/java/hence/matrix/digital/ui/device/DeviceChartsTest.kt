/*
 * Checks three device status charts against the daily series seeded in the backend store:
 * capacity, travelled distance with the last position, and operating time. host() puts a fragment
 * into a plain activity and settles the backend before the test reads its views. days() reads one
 * named series of a device's deviceDays record as floats. The assertions treat element 0 of a
 * series as today and element n as n days back, so expected values are computed from the calendar
 * when the test runs. Float comparisons allow 0.05 of slack.
 */
package hence.matrix.digital.ui.device

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.dorlalin.datedialog.PickerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.tabs.TabLayout
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.activity.DevicePositionMapActivity
import hence.matrix.digital.ui.device.fragment.DevicePosMapFragment
import hence.matrix.digital.ui.device.fragment.DeviceStatusLocationFragment
import hence.matrix.digital.ui.device.fragment.DeviceStatusProduceFragment
import hence.matrix.digital.ui.device.fragment.DeviceStatusWorkingFragment
import hence.matrix.library.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Backend
import testing.tap
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DeviceChartsTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    /**
     * Returns the very fragment it was given, so a test keeps its concrete type and whatever its
     * factory set up.
     */
    private fun <T : Fragment> host(fragment: T): T {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        Backend.settle()
        return fragment
    }

    /**
     * A series is an array such as Capacity, Distance or Work on the device's record, read element
     * by element as floats.
     */
    private fun days(number: String, series: String) =
        server.store().find("deviceDays", "Number", number).getAsJsonArray(series).map { it.asFloat }

    @Test
    fun theMonthsCapacityIsDrawnBesideLastMonthsAndTheTabsSwapWhatItIsComparedWith() {
        val fragment = host(DeviceStatusProduceFragment.newInstance("XH20240001"))
        val view = fragment.requireView()
        val chart = view.findViewById<LineChart>(R.id.linechart)
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val own = chart.data.getDataSetByIndex(0) as LineDataSet
        // There is one entry per day of the current month, including days still ahead.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), own.entryCount)
        assertEquals(days("XH20240001", "Capacity")[0], own.getEntryForIndex(today - 1).y, 0.05f)
        // Index today is tomorrow's entry, which has no data yet and is drawn as 0.
        assertEquals(0f, own.getEntryForIndex(today).y, 0f)
        val lastMonth = chart.data.getDataSetByIndex(1) as LineDataSet
        // the same day of last month, as many days ago as last month is long; none where it has no such day
        val ago = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Worked case: on 15 March, February has 28 days, so the same day last month is 28 days
        // back and element 28 is expected. On 30 March, today exceeds 28 because February has no
        // 30th, so 0 is expected.
        val expected = if (today > ago) 0f else days("XH20240001", "Capacity")[ago]
        assertEquals(expected, lastMonth.getEntryForIndex(today - 1).y, 0.05f)

        val tabs = view.findViewById<TabLayout>(R.id.tablayout)
        // The second tab replaces last month's line with the average of all three devices. For
        // example, today's values 10, 20 and 30 give 20 at today's entry, and the legend text
        // changes with it.
        tabs.getTabAt(1)!!.select()
        val all = listOf("XH20240001", "XH20240002", "XH20240003").map { days(it, "Capacity")[0] }.average()
        assertEquals(all.toFloat(), (chart.data.getDataSetByIndex(1) as LineDataSet).getEntryForIndex(today - 1).y, 0.05f)
        assertEquals("整体产能", view.findViewById<TextView>(R.id.tv_line2_legen).text.toString())
    }

    @Test
    fun theDriftChartShowsTodaysDistanceAndTheLastPositionIsMappedWithItsAddressAndOpensFullScreen() {
        val fragment = host(DeviceStatusLocationFragment.newInstance("XH20240001"))
        val view = fragment.requireView()
        val distances = view.findViewById<BarChart>(R.id.bar_chart).data.getDataSetByIndex(0)
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), distances.entryCount)
        // The distance label shows today's float in its own string form followed by KM; for
        // example, 12.5 becomes 12.5KM.
        assertEquals("${days("XH20240001", "Distance")[0]}KM", view.findViewById<TextView>(R.id.tv_warndt_dis).text.toString())
        // The small map fragment is looked up by its container in the same manager that holds the
        // location fragment.
        val small = fragment.parentFragmentManager.findFragmentById(R.id.mapView_small) as DevicePosMapFragment
        val marker = small.map.mapScreenMarkers.first()
        // The marker stands on the device's last seeded position.
        assertEquals(LatLng(30.3648, 120.0350), marker.position)
        val address = view.findViewById<TextView>(R.id.tv_warndt_adrs).text.toString()
        assertTrue(address.isNotEmpty())
        // The marker's title and the address label carry the same text, and that text must not be
        // empty.
        assertEquals(address, marker.title)

        // A tap on the small map starts the full-screen map activity; here the tap lands away from
        // the marker.
        tap(small.view as MapView, LatLng(30.0, 120.5))
        val full = shadowOf(small.requireActivity()).nextStartedActivity
        assertEquals(DevicePositionMapActivity::class.java.name, full.component!!.className)
        // The started intent is replayed into a real activity so that its map can be inspected.
        val page = Robolectric.buildActivity(DevicePositionMapActivity::class.java, full).setup().get()
        val map = (page.supportFragmentManager.findFragmentById(R.id.map_frame) as DevicePosMapFragment).map
        // The full-screen map opens with its info window on a marker that has the same address and
        // position.
        assertEquals(address, map.infoWindowMarker().title)
        assertEquals(marker.position, map.infoWindowMarker().position)
    }

    @Test
    fun theOperatingChartHasADayBarPerDayAndAnotherMonthIsChosenWithThePicker() {
        val fragment = host(DeviceStatusWorkingFragment.create("XH20240001"))
        val chart = fragment.requireView().findViewById<HorizontalBarChart>(R.id.horizontal_barchart)
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val bars = chart.data.getDataSetByIndex(0)
        // There is one bar per day so far this month, so on the 1st there is a single bar.
        assertEquals(today, bars.entryCount)
        // yVals holds the stacked segments of a bar; its first segment is compared with element 0
        // of the Work series.
        assertEquals(days("XH20240001", "Work")[0], bars.getEntryForIndex(0).yVals[0], 0.05f)

        fragment.requireView().findViewById<TextView>(R.id.tv_show_calendar3).performClick()
        // The month picker is a fragment tagged cal3 in the same manager, shown after this short
        // settle. Year and month are then set one at a time, each followed by its own settle.
        Backend.settle(50)
        val picker = fragment.parentFragmentManager.findFragmentByTag("cal3")!!.requireView()
        val last = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        picker.findViewById<PickerView>(R.id.v_year).setSelected(last.get(Calendar.YEAR).toString())
        Backend.settle(50)
        // Calendar.MONTH counts from 0, so one is added to match the picker's month values; for
        // example, January is 0 and is picked as 1.
        picker.findViewById<PickerView>(R.id.v_month).setSelected((last.get(Calendar.MONTH) + 1).toString())
        Backend.settle(50)
        picker.findViewById<View>(R.id.iv_yes).performClick()
        Backend.settle()
        // the seed keeps 40 days
        val kept = minOf(last.getActualMaximum(Calendar.DAY_OF_MONTH), 40 - today)
        assertEquals(kept, (chart.data.getDataSetByIndex(0) as BarDataSet).entryCount)
    }
}
