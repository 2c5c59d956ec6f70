/*
 * Checks the maintenance file screen of one device, opened with id XH20240001 and type "2". It
 * covers the three tabs, the machine tab's records, marking a due maintenance done through the add
 * dialog, the service package list and the reminder link. open waits until the ViewPager has an
 * adapter. page switches the pager to a tab, settles, and returns that tab fragment's list after
 * laying it out, so view holders can be read.
 */
package hence.matrix.digital.ui.device.activity

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.AddWeibaoDialogFragment
import hence.matrix.library.adapter.MyPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.Backend
import testing.layOut

@RunWith(RobolectricTestRunner::class)
class MaintenanceFileActivityTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    private fun open(): MaintenanceFileActivity =
        Robolectric.buildActivity(MaintenanceFileActivity::class.java,
            Intent().putExtra("id", "XH20240001").putExtra("type", "2")).setup().get()
            .also { a -> Backend.await { a.findViewById<ViewPager>(R.id.viewpager_maintenance).adapter != null } }

    private fun page(activity: MaintenanceFileActivity, index: Int): RecyclerView {
        // The pager is moved to the tab first, so that tab's fragment has a view before
        // requireView is called on it.
        activity.findViewById<ViewPager>(R.id.viewpager_maintenance).currentItem = index
        Backend.settle()
        val page = (activity.findViewById<ViewPager>(R.id.viewpager_maintenance).adapter as MyPagerAdapter)
            .getItem(index).requireView()
        // The machine and part tabs show rlv_list while the package tab shows rcv_service_combo;
        // the elvis takes whichever the page has.
        return (page.findViewById<RecyclerView>(R.id.rlv_list) ?: page.findViewById(R.id.rcv_service_combo)).also { layOut(it) }
    }

    private fun text(list: RecyclerView, row: Int, id: Int) =
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun aDueMaintenanceOfTheMachineIsRecordedAsDone() {
        val activity = open()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_maintenance)
        assertEquals(listOf("整机", "激光器", "服务套餐"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val machine = page(activity, 0)
        // Row 0 is the due record, overdue by 12 hours; row 1's intro shows that record's content.
        assertEquals("已超维保时间12小时", text(machine, 0, R.id.tv_file_time))
        assertEquals("更换滤芯，清洁镜片", text(machine, 1, R.id.tv_file_intro))

        // The confirm button of row 0 opens AddWeibaoDialogFragment under the tag "weibao".
        machine.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.btn_file_confirm).performClick()
        Backend.settle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("weibao") as AddWeibaoDialogFragment
        dialog.requireView().findViewById<TextView>(R.id.et_baoyang_content).text = "更换冷却水"
        dialog.requireView().findViewById<TextView>(R.id.tv_baoyang_sure).performClick()
        // The dialog leaves the fragment manager once saving succeeds; row 0 then shows the typed
        // content.
        Backend.await { !dialog.isAdded }
        assertEquals("更换冷却水", text(machine, 0, R.id.tv_file_intro))
        val done = server.store().find("maintenance", "id", "2")
        assertEquals(1, done.get("maintainFlag").asInt)
        // After the change exactly one record of attachment 1 is still open, with maintainFlag 0.
        assertEquals(1, server.store().where("maintenance") { it.get("maintainFlag").asInt == 0
                && it.get("deviceAttachmentId").asInt == 1 }.size)
    }

    @Test
    fun theServicePackagesAreListedWithTheirPrices() {
        // A sticky connectivity broadcast is sent before the screen opens, so a receiver it
        // registers for that action gets the broadcast at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val activity = open()
        page(activity, 2)
        // Calling page inside the poll settles the looper again on each try until the package list
        // has rows.
        Backend.await { page(activity, 2).adapter!!.itemCount > 0 }
        val packages = page(activity, 2)
        assertEquals(2, packages.adapter!!.itemCount)
        assertEquals("基础保养套餐", text(packages, 0, R.id.tv_combo_time))
        // Row 0 holds the basic package's name; row 1 shows its price as 8800 followed by the yuan
        // sign.
        assertEquals("8800元", text(packages, 1, R.id.tv_combo_money))
    }

    @Test
    fun aReminderIsSetFromTheFileOfItsDevice() {
        val activity = open()
        // The title bar's right button starts SetReminderActivity with the device number as
        // "deviceId".
        activity.findViewById<TextView>(R.id.titlebar_right).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SetReminderActivity::class.java.name, started.component!!.className)
        assertEquals("XH20240001", started.getStringExtra("deviceId"))
    }
}
