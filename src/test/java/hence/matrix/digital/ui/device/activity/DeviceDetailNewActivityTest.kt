/*
 * Drives the device detail page under Robolectric against the test backend. Each test opens the
 * page with a device row read from the backend's store and turned into a PlantInfo. It then clicks
 * views and answers the activities the page starts with results handed back through the activity
 * shadow. Finally it checks both the screen and the stored rows. Sign-in runs before every test,
 * and Backend.settle or Backend.await let the page's requests finish before anything is asserted.
 */
package hence.matrix.digital.ui.device.activity

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorlalin.datedialog.CustomBDFragment
import com.google.gson.Gson
import hence.matrix.digital.R
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.ui.EditTextActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Backend
import testing.click
import testing.layOut
import testing.tap

@RunWith(RobolectricTestRunner::class)
class DeviceDetailNewActivityTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    /**
     * Looks up the stored row whose Number matches; the delete test expects this to return null
     * once the row is gone.
     */
    private fun device(number: String) = server.store().find("devices", "Number", number)

    /** The device's page, opened with the device as the group list hands it on. */
    private fun open(number: String): DeviceDetailNewActivity {
        // The stored JSON row is parsed into PlantInfo and passed as the "info" extra, which is
        // how the page receives its device.
        val info = Gson().fromJson(device(number), PlantInfo::class.java)
        // setup() takes the activity through create, start and resume; settling afterwards lets
        // the requests the page makes on start finish before the test reads its views.
        return Robolectric.buildActivity(DeviceDetailNewActivity::class.java, Intent().putExtra("info", info)).setup().get()
            .also { Backend.settle() }
    }

    private fun DeviceDetailNewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aDeviceIsShownWithItsMaintenanceRecordsAndItsSeatAndGroupAreSaved() {
        val page = open("XH20240001")
        assertEquals(listOf("XH20240001", "光纤激光切割机", "A-01"),
            listOf(R.id.tv_device_no, R.id.tv_device_name, R.id.tv_device_seat).map { page.text(it) })
        val records = page.findViewById<RecyclerView>(R.id.rcv_weibao)
        layOut(records)
        // Rows exist only after layOut, so findViewHolderForAdapterPosition would return null
        // here, and the !! would fail, if the list had not been laid out first.
        val row = { i: Int, id: Int -> records.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("整机", "配件(激光器)"), (0..1).map { row(it, R.id.tv_weibao_zj) })
        // Row 0 is overdue by 12 hours and row 1 still has 380 hours to go, so the two rows cover
        // both wordings of the record line.
        assertEquals(listOf("超维保时间：12.0 小时", "距维保时间：380.0 小时"), (0..1).map { row(it, R.id.tv_weibao_name) })

        page.click(R.id.tv_device_seat)
        val edit = shadowOf(page).nextStartedActivityForResult
        assertEquals(EditTextActivity::class.java.name, edit.intent.component!!.className)
        // Code 200 with a "text" extra is the answer the page takes from the editor; it then saves
        // the new seat, which the next line polls for in the store.
        shadowOf(page).receiveResult(edit.intent, 200, Intent().putExtra("text", "C-09"))
        Backend.await { device("XH20240001").get("Seat").asString == "C-09" }
        // The tests keep consecutive clicks on a page more than a second apart; this pause comes
        // before the next click.
        Thread.sleep(1100)
        page.click(R.id.tv_device_team)
        val groups = shadowOf(page).nextStartedActivityForResult
        // The group chooser's answer carries the id 2 and the group's name; the page shows the
        // name and stores 2 as GroupID.
        shadowOf(page).receiveResult(groups.intent, 200, Intent().putExtra("id", 2).putExtra("name", "二号车间"))
        Backend.await { page.text(R.id.tv_device_team) == "二号车间" }
        assertEquals(2, device("XH20240001").get("GroupID").asInt)
    }

    @Test
    fun oneKeyRepairOpensTheDevicesPageOnlineOrDialsAndRecordsTheCall() {
        val page = open("XH20240001")
        page.click(R.id.titlebar_right)
        Backend.settle()
        // The sheet is looked up again on each use, because it is shown anew for the second
        // choice.
        val sheet = { page.supportFragmentManager.findFragmentByTag("repair") as CustomBDFragment }
        assertEquals(listOf("在线报修", "电话报修 027-87000002"), sheet().getAdapter().data)
        // Entry 0, online repair, starts PlantDetailActivity with the device number as "id".
        tap(sheet().requireView().findViewById(R.id.rcv_custom_dbf), 0)
        val online = shadowOf(page).nextStartedActivity
        assertEquals(PlantDetailActivity::class.java.name, online.component!!.className)
        assertEquals("XH20240001", online.getStringExtra("id"))

        Thread.sleep(1100)
        page.click(R.id.titlebar_right)
        Backend.settle()
        tap(sheet().requireView().findViewById(R.id.rcv_custom_dbf), 1)
        // Entry 1 dials the number shown in its label through a tel: URI, started for a result.
        assertEquals("tel:027-87000002", shadowOf(page).nextStartedActivityForResult.intent.data.toString())
        // The store holds three repairs before this, so the call is recorded as the fourth, with
        // ID "4".
        Backend.await { server.store().table("repairs").size() == 4 }
        assertEquals("XH20240001", server.store().find("repairs", "ID", "4").get("Number").asString)
    }

    @Test
    fun aDeviceOfTheUsersOwnIsDeleted() {
        val page = open("XH20240003")
        page.click(R.id.btn_del)
        // Deleting asks for confirmation first; the last shown AlertDialog is that prompt.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.await { page.isFinishing }
        // After the delete the page finishes with result code 200, and the device row is gone from
        // the store.
        assertEquals(200, shadowOf(page).resultCode)
        assertNull(device("XH20240003"))
    }
}
