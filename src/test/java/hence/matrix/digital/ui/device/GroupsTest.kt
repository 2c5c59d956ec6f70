/*
 * Exercises group management: picking a group for a device, adding and renaming groups, and moving
 * devices between groups by ticking them. manager() opens the group manager after registering the
 * "help" floating window. dialog() and answer() drive the add or rename dialog, and groups() and
 * group() read the result back from the backend store. The first row of each list is a my-devices
 * row that is not a stored group, so list positions run one ahead of the store's group order.
 */
package hence.matrix.digital.ui.device

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yhao.floatwindow.FloatWindow
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.activity.ChooseDevicesActivity
import hence.matrix.digital.ui.device.activity.GroupManagerActivity
import hence.matrix.digital.ui.device.fragment.AddTeamDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.layOut
import testing.tap

@RunWith(RobolectricTestRunner::class)
class GroupsTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    /**
     * The predicate accepts every row, so this lists all stored group names in store order.
     */
    private fun groups() = server.store().where("groups") { true }.map { it.get("Name").asString }

    /**
     * Reads a device's GroupID from the store; a device that ends outside every group reads 0, as
     * the ticking test shows.
     */
    private fun group(number: String) = server.store().find("devices", "Number", number).get("GroupID").asInt

    private fun rows(list: RecyclerView, id: Int): List<String> {
        layOut(list)
        // Every adapter position is read, so every row must have a view holder after layOut, or
        // the !! throws.
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    private fun manager(): GroupManagerActivity {
        val activity = Robolectric.buildActivity(GroupManagerActivity::class.java).setup().get()
        // As on the dashboard, the "help" floating window is built only when none is registered
        // yet, and it is in place before the list loads.
        if (FloatWindow.get("help") == null) FloatWindow.with(activity).setView(View(activity)).setTag("help").build()
        Backend.settle()
        return activity
    }

    /** Types the name into the dialog and confirms it. */
    private fun answer(dialog: AddTeamDialogFragment, name: String) {
        dialog.requireView().findViewById<EditText>(R.id.et_addteam_name).setText(name)
        dialog.requireView().findViewById<View>(R.id.tv_baoyang_sure).performClick()
        // Settling after confirming lets the server's reply arrive before toasts or the store are
        // checked.
        Backend.settle()
    }

    private fun dialog(activity: GroupManagerActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<AddTeamDialogFragment>().single()

    @Test
    fun aGroupIsPickedForADevice() {
        val activity = manager()
        val list = activity.findViewById<RecyclerView>(R.id.rcv_list)
        assertEquals(listOf("我的设备", "一号车间", "二号车间"), rows(list, R.id.tv_title_team))
        assertEquals("2 台设备", rows(list, R.id.tv_team_count)[1])

        // Tapping the row of the second stored group finishes with result code 200, handing back
        // its ID and name as extras.
        tap(list, 2)
        assertEquals(200, shadowOf(activity).resultCode)
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("id", 0))
        assertEquals("二号车间", shadowOf(activity).resultIntent.getStringExtra("name"))
    }

    @Test
    fun aNewGroupIsListedBackAndANameIsCheckedBeforeAndByTheServer() {
        val activity = manager()
        activity.click(R.id.titlebar_right)
        Backend.settle()
        // A name of only spaces is refused with a toast, and the dialog stays open for the next
        // answer.
        answer(dialog(activity), "  ")
        assertEquals("组名不能为空哦", ShadowToast.getTextOfLatestToast())
        // An existing name is refused with a different toast, again leaving the dialog open.
        answer(dialog(activity), "一号车间")
        assertEquals("已有同名分组", ShadowToast.getTextOfLatestToast())

        answer(dialog(activity), "三号车间")
        // A new, unique name closes the dialog and adds the group, which is listed at position 3
        // after the my-devices row.
        assertTrue(activity.supportFragmentManager.fragments.none { it is AddTeamDialogFragment })
        assertEquals(listOf("一号车间", "二号车间", "三号车间"), groups())
        assertEquals("三号车间", rows(activity.findViewById(R.id.rcv_list), R.id.tv_title_team)[3])
    }

    @Test
    fun aGroupIsRenamedOnlyByItsOwner() {
        val activity = manager()
        // The rename dialog is opened directly with its title, the current name and group ID 1,
        // and its name field starts filled.
        AddTeamDialogFragment.newInstance("修改分组名", "一号车间", 1).show(activity.supportFragmentManager, "")
        Backend.settle()
        assertEquals("一号车间", dialog(activity).requireView().findViewById<EditText>(R.id.et_addteam_name).text.toString())
        answer(dialog(activity), "激光车间")
        assertEquals(listOf("激光车间", "二号车间"), groups())

        // Signed in as another user, renaming group 2 is answered with a not-found toast, and the
        // store keeps both names.
        Backend.loginAs("13800000002")
        AddTeamDialogFragment.newInstance("修改分组名", "二号车间", 2).show(activity.supportFragmentManager, "")
        Backend.settle()
        answer(dialog(activity), "别人的")
        assertEquals("分组不存在", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("激光车间", "二号车间"), groups())
    }

    @Test
    fun theDevicesTickedForAGroupMoveIntoItAndTheUntickedOnesLeaveIt() {
        // The chooser opens for group 1, so that group's devices start ticked and the others do
        // not.
        val activity = Robolectric.buildActivity(ChooseDevicesActivity::class.java,
            Intent().putExtra("id", 1).putExtra("name", "一号车间")).setup().get()
        Backend.settle()
        val groups = activity.findViewById<RecyclerView>(R.id.rcv_list)
        layOut(groups)
        fun box(group: Int, row: Int): CheckBox {
            val devices = groups.findViewHolderForAdapterPosition(group)!!.itemView.findViewById<RecyclerView>(R.id.rcv_team_devices)
            layOut(devices)
            return devices.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.cb_devices)
        }
        assertTrue(box(1, 0).isChecked)
        assertFalse(box(0, 0).isChecked)
        // Net effect of these steps: the first device of the first list is ticked in, the second
        // device of group 1 is unticked, and the first device of group 1 is unticked and then
        // ticked again, so it must end where it started.
        box(0, 0).isChecked = true
        box(1, 1).isChecked = false
        box(1, 0).isChecked = false
        box(1, 0).isChecked = true

        activity.click(R.id.titlebar_right)
        // Saving ends by finishing the activity, so the test waits for that before reading the
        // store.
        Backend.await { activity.isFinishing }
        assertEquals(1, group("XH20240003"))
        assertEquals(0, group("XH20240002"))
        assertEquals(1, group("XH20240001"))
        // XH20240003 joins group 1, XH20240002 leaves it, and the toggled XH20240001 stays. All of
        // this arrives in a single UpdateEquipmentGroupNodes request.
        assertEquals(1, server.calls().count { it.endsWith("UpdateEquipmentGroupNodes") })
    }
}
