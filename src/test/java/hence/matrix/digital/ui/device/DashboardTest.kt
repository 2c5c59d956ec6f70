/*
 * Drives the device dashboard fragment against the test backend and checks both what it shows and
 * what it writes back to the backend store. dashboard() hosts a new DeviceNewFragment in a plain
 * activity and returns its view once Backend.settle has run. group() reads rows of the group list,
 * and choose() clicks a row of whichever list dialog the fragment opened last. Each action that
 * reaches the server is followed by Backend.settle before the test reads views or the store. The
 * three tests cover the signed-in figures, moving a device and deleting a group, and the
 * signed-out state.
 */
package hence.matrix.digital.ui.device

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.yhao.floatwindow.FloatWindow
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.DeviceNewFragment
import hence.matrix.library.base.BaseActivity
import hence.matrix.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Backend
import testing.layOut

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    /**
     * JUnit builds a new instance for each test, so every test starts from Backend.fresh() and
     * reads this backend's store and call log.
     */
    private val server = Backend.fresh()

    private fun dashboard(): View {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // A floating window tagged "help" is registered before the fragment is added. It is built
        // only when none exists yet, so a window left from an earlier test is reused rather than
        // added twice.
        if (FloatWindow.get("help") == null) FloatWindow.with(activity).setView(View(activity)).setTag("help").build()
        val fragment = DeviceNewFragment.create()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        Backend.settle()
        // requireView throws if the fragment has no view, so a failed commit shows up here rather
        // than in a later lookup.
        return fragment.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The row of the group at this position of the list (the header is the first). */
    private fun group(list: RecyclerView, position: Int): View {
        // RecyclerView only creates view holders during layout, so without this the lookup returns
        // null and the !! throws.
        layOut(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Picks the row at this position of the list dialog that is showing. */
    private fun choose(view: View, position: Int) {
        // The dialog is taken as the newest fragment of the manager that holds the dashboard
        // fragment, so this must run right after the action that showed the dialog.
        val dialog = FragmentManager.findFragment<DeviceNewFragment>(view).parentFragmentManager.fragments.last()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rcv_custom_list_df)
        layOut(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Backend.settle()
    }

    @Test
    fun theDashboardShowsTheCompanyTheDevicesTheirTimeTheMaintenanceBucketsAndTheGroups() {
        Backend.loginAs("13800000001")
        val view = dashboard()
        assertEquals("杭州恒锐钣金制造有限公司", view.text(R.id.tv_company))
        assertEquals("3", view.text(R.id.tv_device_count))
        assertEquals("设备报警数    1台", view.text(R.id.tv_device_warn))
        val slices = view.findViewById<PieChart>(R.id.pie_chart).data.getDataSetByIndex(0)
        assertEquals(listOf("运行", "待机"), (0..1).map { slices.getEntryForIndex(it).label })
        // The expected label is rebuilt from the first slice's value with two decimals, so label
        // and chart must agree; for example, a slice of 3.456 expects 3.46 in the text.
        assertEquals(view.text(R.id.tv_device_work), "运行时间        %.2f小时".format(slices.getEntryForIndex(0).y))
        // The four maintenance counters are read in this order; one device falls in the first and
        // none in the others.
        assertEquals(listOf("1 台", "0 台", "0 台", "0 台"),
            listOf(R.id.tv_weibao_daoqi, R.id.tv_weibao_60l, R.id.tv_weibao_180l, R.id.tv_weibao_180m).map { view.text(it) })
        val list = view.findViewById<RecyclerView>(R.id.rcv_devices)
        // Position 0 is the header, so the three groups sit at positions 1 to 3.
        assertEquals(listOf("我的设备", "一号车间", "二号车间"), (1..3).map { group(list, it).text(R.id.tv_title_team) })
        assertEquals("2", group(list, 2).text(R.id.tv_team_count))
    }

    @Test
    fun aDeviceIsMovedByALongPressAndADeletedGroupsDevicesFallBackToMyDevices() {
        Backend.loginAs("13800000001")
        val view = dashboard()
        val list = view.findViewById<RecyclerView>(R.id.rcv_devices)
        val devices = group(list, 1).findViewById<RecyclerView>(R.id.rcv_team_devices)
        layOut(devices)
        // Long-pressing the first device of the group at position 1 opens a list dialog. Choosing
        // its row 1 moves XH20240003 to GroupID 2, and the row at position 3 then counts one
        // device.
        devices.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        Backend.settle()
        choose(view, 1)
        assertEquals(2, server.store().find("devices", "Number", "XH20240003").get("GroupID").asInt)
        assertEquals("1", group(list, 3).text(R.id.tv_team_count))

        // Long-pressing the title of the group at position 2 opens another list dialog. Its row 1
        // leads to a confirmation whose positive button removes that group.
        group(list, 2).findViewById<View>(R.id.tv_title_team).performLongClick()
        Backend.settle()
        choose(view, 1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.settle()
        // Only one stored group remains. XH20240001 now carries GroupID 0, and the row at position
        // 1 counts two devices.
        assertEquals(listOf("二号车间"), server.store().where("groups") { true }.map { it.get("Name").asString })
        assertEquals(0, server.store().find("devices", "Number", "XH20240001").get("GroupID").asInt)
        assertEquals("2", group(list, 1).text(R.id.tv_team_count))
    }

    @Test
    fun signedOutTheDashboardAsksForALogin() {
        Backend.logout()
        val view = dashboard()
        assertEquals("未登录", view.text(R.id.tv_company))
        assertEquals("0", view.text(R.id.tv_device_count))
        // The empty row is looked up only after the list is laid out, because it is found through
        // the list's content.
        layOut(view.findViewById(R.id.rcv_devices))
        view.findViewById<TextView>(R.id.tv_empty).performClick()
        // Tapping the empty row starts LoginActivity, which is read from the application's queue
        // of started activities.
        assertEquals(LoginActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        // While signed out, the group list is never requested from the server.
        assertEquals(0, server.calls().count { it.contains("GetGroupEquiment") })
    }
}
