/*
 * Covers setting, showing, deleting and listing maintenance reminders for XH20240001, either by
 * date or by working hours. An in-test calendar provider is registered under the calendar
 * authority, so calendar writes land in a list the tests can read. Calendar permission is granted
 * before sign-in. open waits until the date option icon shows. choose clicks an option and runs
 * the looper for 50 ms, and byHours fills the hours field and confirms. current selects the stored
 * reminders flagged Current.
 */
package hence.matrix.digital.ui.device.activity

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import hence.matrix.digital.R
import hence.matrix.library.utils.Permission
import org.junit.Assert.assertEquals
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
import testing.type

@RunWith(RobolectricTestRunner::class)
class SetReminderActivityTest {

    private val server = Backend.fresh()
    /**
     * Each test instance registers its own provider, so events start empty in every test.
     */
    private val calendar = Robolectric.setupContentProvider(Calendar::class.java, CalendarContract.AUTHORITY)

    /** The system calendar's provider, as a device has it: each row inserted gets the next id. */
    class Calendar : ContentProvider() {
        // Copies of the inserted event rows; the list's size gives the id of each new row, so the
        // first event gets id 1.
        val events = ArrayList<ContentValues>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Only inserts on the events path are kept, yet every insert returns a URI with the
            // current size appended and its query stripped; a second event insert returns id 2.
            if (uri.path == CalendarContract.Events.CONTENT_URI.path) events.add(ContentValues(values))
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), events.size.toLong())
        }
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
            // A row is removed only when its title, description and start match the selection args
            // in exactly that order; any other arg order or count removes nothing.
            val gone = events.filter { listOf(it.getAsString(CalendarContract.Events.TITLE),
                it.getAsString(CalendarContract.Events.DESCRIPTION), it.getAsString(CalendarContract.Events.DTSTART)) == args!!.toList() }
            events.removeAll(gone)
            return gone.size
        }
        // Queries return no cursor and updates change nothing.
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Before
    fun signIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.CALENDAR)
        Backend.loginAs("13800000001")
    }

    private fun open(): SetReminderActivity =
        Robolectric.buildActivity(SetReminderActivity::class.java, Intent().putExtra("deviceId", "XH20240001")).setup().get()
            .also { Backend.await { shown(it, R.id.iv_remind_cal) } }

    /**
     * False when the view is missing or it or any ancestor is not visible.
     */
    private fun shown(activity: SetReminderActivity, id: Int) = activity.findViewById<View>(id)?.isShown == true

    private fun current() = server.store().where("reminders") { it.get("Current").asBoolean }

    private fun choose(activity: SetReminderActivity, way: Int) {
        activity.click(way)
        Backend.settle(50)
    }

    private fun byHours(activity: SetReminderActivity, hours: String) {
        choose(activity, R.id.iv_remind_hour)
        activity.type(R.id.et_total_hour, hours)
        activity.click(R.id.btn_remind_ok)
    }

    @Test
    fun aReminderByDateIsSetIntoTheCalendarShownAndGoneAfterADelete() {
        val activity = open()
        assertTrue(shown(activity, R.id.iv_remind_cal))
        choose(activity, R.id.iv_remind_cal)
        activity.click(R.id.btn_remind_ok)
        // A date reminder shows this notice in its title, is stored as the current reminder with
        // Type 1, adds one calendar event named after the device, and toasts that the calendar was
        // updated.
        Backend.await { activity.findViewById<TextView>(R.id.tv_remind_title)?.text?.endsWith("的提醒\n我们将提前给您推送提醒通知") == true }
        assertEquals(1, current().single().get("Type").asInt)
        assertEquals("XH20240001维保到期提醒", calendar.events.single().getAsString(CalendarContract.Events.TITLE))
        assertEquals("已经设置提醒推送，并添加到系统日历", ShadowToast.getTextOfLatestToast())

        activity.click(R.id.iv_delete_remind)
        // Deleting asks for confirmation; after it no reminder is current, the hour option shows
        // again and the calendar event is removed.
        Backend.await { ShadowDialog.getShownDialogs().any { it is AlertDialog } }
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.await { current().isEmpty() && shown(activity, R.id.iv_remind_hour) }
        Backend.await { calendar.events.isEmpty() }
    }

    @Test
    fun aReminderByWorkingHoursShowsItsHoursAndBackReturnsToTheChoice() {
        val activity = open()
        byHours(activity, "500")
        // An hours reminder shows its 500 hours and its method, and writes nothing to the
        // calendar.
        Backend.await { activity.findViewById<TextView>(R.id.tv_remind_title)?.text?.toString() == "设置时长：500小时" }
        assertEquals("设置方式：根据设备有效工作时长", activity.findViewById<TextView>(R.id.tv_remind_ing).text.toString())
        assertTrue(calendar.events.isEmpty())
    }

    @Test
    fun hoursAreNeededAndMustBeMoreThanNone() {
        val activity = open()
        byHours(activity, "")
        // An empty field is refused with a toast asking for the total hours.
        assertEquals("请输入设备有效工作总时长", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.et_total_hour, "0")
        activity.click(R.id.btn_remind_ok)
        // The value 0 is refused with a toast asking for a correct number of hours, and nothing is
        // stored.
        Backend.await { ShadowToast.getTextOfLatestToast() == "请输入正确的工作时长" }
        assertTrue(current().isEmpty())
        // Back from the hours entry returns to the choice, where the hour option shows again.
        activity.onBackPressed()
        Backend.settle(50)
        assertTrue(shown(activity, R.id.iv_remind_hour))
    }

    @Test
    fun theHistoryListsEveryReminderSetNewestFirst() {
        val activity = open()
        // Sets an hours reminder, deletes it, then sets a date reminder, so the history holds
        // both.
        byHours(activity, "300")
        Backend.await { shown(activity, R.id.cardview) }
        activity.click(R.id.iv_delete_remind)
        Backend.await { ShadowDialog.getShownDialogs().any { it is AlertDialog } }
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.await { shown(activity, R.id.iv_remind_cal) }
        choose(activity, R.id.iv_remind_cal)
        activity.click(R.id.btn_remind_ok)
        Backend.await { shown(activity, R.id.cardview) }

        activity.click(R.id.titlebar_right)
        val history = Robolectric.buildActivity(RemindHistoryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rlv_common)
        // The adapter counts three items while its data holds the two reminders, newest first: the
        // date one (type 1), then the hours one (type 0).
        Backend.await { list.adapter!!.itemCount == 3 }
        val rows = (list.adapter as RemindHistoryAdapter).data
        assertEquals(listOf(1, 0), rows.map { it.type })
    }
}
