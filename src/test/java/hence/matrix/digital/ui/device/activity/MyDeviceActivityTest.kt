/*
 * Exercises the signed-in user's device list: listing and searching, paging on scroll, the buttons
 * of each row, repair by phone, and opening, editing, adding and deleting devices. Several of
 * these steps run through the detail and add pages that the list starts. open waits until the
 * adapter holds data, and devices reads the adapter's own list, so checks see what the page bound.
 * Started activities are taken from the shadow and built by hand from the same intent. Their
 * results are fed back with receiveResult.
 */
package hence.matrix.digital.ui.device.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorlalin.datedialog.CustomBDFragment
import com.google.gson.JsonObject
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.MyDeviceListAdapter
import hence.matrix.library.ui.EditTextActivity
import hence.matrix.library.utils.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Backend
import testing.click
import testing.layOut
import testing.photo
import testing.pick
import testing.type
import testing.tap

@RunWith(RobolectricTestRunner::class)
class MyDeviceActivityTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    private fun list(activity: MyDeviceActivity) = activity.findViewById<RecyclerView>(R.id.rlv_myplant)

    /**
     * The list's rows as MyDeviceListAdapter holds them; each entry exposes its device number.
     */
    private fun devices(activity: MyDeviceActivity) = (list(activity).adapter as MyDeviceListAdapter).data

    private fun open() = Robolectric.buildActivity(MyDeviceActivity::class.java).setup().get()
        .also { a -> Backend.await { devices(a).isNotEmpty() } }

    @Test
    fun myDevicesAreListedWithTheirRepairButtonAndSearched() {
        val activity = open()
        // The three stored devices of this user appear in this order.
        assertEquals(listOf("XH20240001", "XH20240002", "XH20240003"), devices(activity).map { it.number })
        layOut(list(activity))
        val repair = { row: Int -> list(activity).findViewHolderForAdapterPosition(row)!!.itemView
            .findViewById<View>(R.id.btn_device_repair).visibility }
        // Row 0 shows its repair button while row 2 hides it, so the button depends on the device.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(repair(0), repair(2)))
        val search = activity.findViewById<EditText>(R.id.et_device_search)
        search.setText("焊接")
        // The search runs on the editor's search action; afterwards only XH20240003 should be
        // listed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Backend.await { devices(activity).map { it.number } == listOf("XH20240003") }
    }

    @Test
    fun theListLoadsPageByPageToItsEnd() {
        // Ten more devices for the same user, numbered P00 to P09, make thirteen in all.
        repeat(10) { i ->
            server.store().table("devices").add(JsonObject().apply {
                addProperty("UserID", "13800000001"); addProperty("Number", "P%02d".format(i)); addProperty("Name", "冲床")
                addProperty("Type", "1"); addProperty("GroupID", 0); addProperty("AlarmState", 0)
            })
        }
        val activity = open()
        // The first load shows 12 of the 13 devices; scrolling to the last row loads the 13th.
        assertEquals(12, devices(activity).size)
        val rows = list(activity)
        layOut(rows)
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        // The list is laid out again after the scroll so the last row is bound, which is what asks
        // for the next page.
        layOut(rows)
        Backend.await { devices(activity).size == 13 }
        // A second scroll to the end after all 13 are loaded must make no further request; the
        // endpoint count below stays at exactly 2.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        layOut(rows)
        Backend.settle()
        assertEquals(2, server.calls().count { it.endsWith("/GetEuipmentList") })
    }

    @Test
    fun theButtonsOfARowOpenItsStatusAndMaintenanceFile() {
        val activity = open()
        // tap with a view id clicks that button inside row 0 rather than the row itself.
        tap(list(activity), 0, R.id.btn_device_item_weibao)
        val file = shadowOf(activity).nextStartedActivity
        assertEquals(MaintenanceFileActivity::class.java.name, file.component!!.className)
        assertEquals("XH20240001", file.getStringExtra("id"))
        tap(list(activity), 0, R.id.btn_device_item_status)
        // The status button starts an activity with the same device number as "id".
        assertEquals("XH20240001", shadowOf(activity).nextStartedActivity.getStringExtra("id"))
    }

    @Test
    fun aRepairByPhoneIsDialledAndRecorded() {
        val activity = open()
        tap(list(activity), 0, R.id.btn_device_repair)
        val sheet = activity.supportFragmentManager.findFragmentByTag("repair") as CustomBDFragment
        assertEquals(listOf("在线报修", "电话报修 027-87000002"), sheet.getAdapter().data)
        // Unlike the detail page, the phone entry here first asks for confirmation; the dial
        // starts after the positive button.
        tap(sheet.requireView().findViewById(R.id.rcv_custom_dbf), 1)
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.await { server.store().table("repairs").size() == 4 }
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        // The call is stored as the fourth repair with Type 1.
        assertEquals(1, server.store().find("repairs", "ID", "4").get("Type").asInt)
    }

    @Test
    fun aDeviceIsOpenedItsSeatEditedAndItIsDeleted() {
        // The stored row gets a photo URL before the list opens, so the device has a nameplate
        // photo when its detail page loads.
        server.store().find("devices", "Number", "XH20240003").addProperty("Photo", "http://api.industry.example/files/1_plate.jpg")
        val activity = open()
        // Tapping row 2 starts DeviceDetailActivity for a result; the test builds that page from
        // the started intent.
        tap(list(activity), 2)
        val detail = Robolectric.buildActivity(DeviceDetailActivity::class.java,
            shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        assertEquals("XH20240003", detail.findViewById<TextView>(R.id.tv_device_no).text.toString())
        detail.click(R.id.tv_device_seat)
        val edit = shadowOf(detail).nextStartedActivityForResult
        assertEquals(EditTextActivity::class.java.name, edit.intent.component!!.className)
        shadowOf(detail).receiveResult(edit.intent, 200, Intent().putExtra("text", "B-07"))
        Backend.await { server.store().find("devices", "Number", "XH20240003").get("Seat").asString == "B-07" }
        // Both the stored seat and the label on the page must change to B-07.
        Backend.await { detail.findViewById<TextView>(R.id.tv_device_seat).text.toString() == "B-07" }

        Thread.sleep(1100)
        detail.click(R.id.btn_del)
        // The delete is confirmed in the AlertDialog; the detail page then finishes and the row is
        // gone from the store.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.await { detail.isFinishing }
        assertNull(server.store().find("devices", "Number", "XH20240003"))
    }

    @Test
    fun aDeviceAddedWithItsScannedNumberTypeAndNameplateIsThenListed() {
        // Storage and camera permissions are granted up front, because adding a device picks two
        // photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.STORAGE, *Permission.CAMERA)
        val activity = open()
        activity.click(R.id.titlebar_right)
        val adding = shadowOf(activity).nextStartedActivityForResult
        val add = Robolectric.buildActivity(AddMyDeviceActivity::class.java, adding.intent).setup().get()
        add.click(R.id.iv_device_scan)
        val scan = shadowOf(add).nextStartedActivityForResult
        // The scanner answers with code 200 and the number under "ewm", which becomes the new
        // device's number.
        shadowOf(add).receiveResult(scan.intent, 200, Intent().putExtra("ewm", "XH20249999"))
        Thread.sleep(1100)
        add.click(R.id.tv_device_type)
        val type = shadowOf(add).nextStartedActivityForResult
        // The type chooser answers with id "3" and the type name; the stored row keeps the name as
        // TypeName.
        shadowOf(add).receiveResult(type.intent, 200, Intent().putExtra("id", "3").putExtra("name", "焊接机"))
        add.type(R.id.tv_device_name, "激光打标机")
        add.type(R.id.tv_device_company, "武汉光谷激光装备有限公司")
        Thread.sleep(1100)
        add.click(R.id.iv_device_pic)
        // pick answers the picker started by the click with a photo file; the first is the
        // nameplate, the second the device.
        pick(add, photo("plate.jpg"))
        Thread.sleep(1100)
        add.click(R.id.iv_device_pic2)
        pick(add, photo("device.jpg"))
        Thread.sleep(1100)
        // Submitting saves the device and finishes the add page.
        add.click(R.id.btn_add_plant)
        Backend.await { add.isFinishing }

        val device = server.store().find("devices", "Number", "XH20249999")
        assertEquals("焊接机", device.get("TypeName").asString)
        // Both photos were uploaded, so Photo and DevicesImage hold paths containing "/files/".
        assertTrue(device.get("Photo").asString.contains("/files/"))
        assertTrue(device.get("DevicesImage").asString.contains("/files/"))
        // The add page's result code is handed back to the list for its request, after which the
        // list shows the new number.
        shadowOf(activity).receiveResult(adding.intent, shadowOf(add).resultCode, null)
        Backend.await { devices(activity).any { it.number == "XH20249999" } }
    }

    @Test
    fun theManufacturerIsBoundFromTheAddingPage() {
        // The add page is built without extras and without waiting for the backend; only the bind
        // link is used.
        val add = Robolectric.buildActivity(AddMyDeviceActivity::class.java).setup().get()
        add.click(R.id.tv_bind_company)
        // The bind page is started with startActivity, not for a result, so nextStartedActivity
        // holds its intent.
        val bind = Robolectric.buildActivity(BindCompanyActivity::class.java, shadowOf(add).nextStartedActivity).setup().get()
        assertEquals("绑定设备厂家", bind.findViewById<TextView>(R.id.titlebar_name).text.toString())
    }
}
