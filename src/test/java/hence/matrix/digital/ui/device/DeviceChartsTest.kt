package hence.matrix.digital.ui.device

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.tabs.TabLayout
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.DeviceStatusProduceFragment
import hence.matrix.library.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Backend
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DeviceChartsTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    private fun <T : Fragment> host(fragment: T): T {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        Backend.settle()
        return fragment
    }

    private fun days(number: String, series: String) =
        server.store().find("deviceDays", "Number", number).getAsJsonArray(series).map { it.asFloat }

    @Test
    fun theMonthsCapacityIsDrawnBesideLastMonthsAndTheTabsSwapWhatItIsComparedWith() {
        val fragment = host(DeviceStatusProduceFragment.newInstance("XH20240001"))
        val view = fragment.requireView()
        val chart = view.findViewById<LineChart>(R.id.linechart)
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val own = chart.data.getDataSetByIndex(0) as LineDataSet
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), own.entryCount)
        assertEquals(days("XH20240001", "Capacity")[0], own.getEntryForIndex(today - 1).y, 0.05f)
        assertEquals(0f, own.getEntryForIndex(today).y, 0f)
        val lastMonth = chart.data.getDataSetByIndex(1) as LineDataSet
        // the same day of last month, as many days ago as last month is long; none where it has no such day
        val ago = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val expected = if (today > ago) 0f else days("XH20240001", "Capacity")[ago]
        assertEquals(expected, lastMonth.getEntryForIndex(today - 1).y, 0.05f)

        val tabs = view.findViewById<TabLayout>(R.id.tablayout)
        tabs.getTabAt(1)!!.select()
        val all = listOf("XH20240001", "XH20240002", "XH20240003").map { days(it, "Capacity")[0] }.average()
        assertEquals(all.toFloat(), (chart.data.getDataSetByIndex(1) as LineDataSet).getEntryForIndex(today - 1).y, 0.05f)
        assertEquals("整体产能", view.findViewById<TextView>(R.id.tv_line2_legen).text.toString())
    }
}
