/*
 * Checks the talent list and CV pages against the fake backend: the ad banner and list order,
 * opening a CV from a row, a search screen that waits for input, and a job with no end date. names
 * lays the list out and skips rows with no bound holder, so it returns only names that were laid
 * out.
 */
package hence.matrix.digital.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yyydjk.library.BannerLayout
import hence.matrix.digital.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testing.Backend
import testing.layOut
import testing.tap
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PeopleTest {

    private val server = Backend.fresh()

    private fun names(list: RecyclerView): List<String> {
        layOut(list)
        return (0 until list.adapter!!.itemCount).mapNotNull {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tv_peodt_name)?.text?.toString()
        }
    }

    @Test
    fun talentIsListedNewestFirstUnderTheAdsAndACvOpens() {
        val activity = Robolectric.buildActivity(PeopleListActivity::class.java).setup().get()
        Backend.settle()
        val list = activity.findViewById<RecyclerView>(R.id.rlv_people)
        // The banner shows two pages, read from its pager adapter's count.
        assertEquals(2, activity.findViewById<BannerLayout>(R.id.banner).pager!!.adapter!!.count)
        assertEquals(listOf("陈工", "王师傅", "刘工"), names(list))

        // Tapping the third row starts the CV screen; that started intent then builds the detail
        // page.
        tap(list, 2)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PeopleDetailActivity::class.java.name, intent.component!!.className)
        val cv = Robolectric.buildActivity(PeopleDetailActivity::class.java, intent).setup().get()
        Backend.settle()
        // Expected age is this year minus 1990, so the text stays right as years pass.
        val age = Calendar.getInstance().get(Calendar.YEAR) - 1990
        assertEquals("（ 男 ， $age 岁 ）", cv.findViewById<TextView>(R.id.tv_peodt_age).text.toString())
        // The current-job section is shown and the other work section hidden.
        assertEquals(View.VISIBLE, cv.findViewById<View>(R.id.ll_peodt_work).visibility)
        assertEquals(View.GONE, cv.findViewById<View>(R.id.ll_peodt_works).visibility)
        val work = cv.findViewById<RecyclerView>(R.id.lv_people_work)
        layOut(work)
        assertEquals("操作光纤激光切割机", work.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_people_work_content).text.toString())
    }

    @Test
    fun theSearchScreenAsksNothingUntilAWordIsTypedThenFindsByJob() {
        val activity = Robolectric.buildActivity(PeopleListActivity::class.java,
            Intent().putExtra("action", PeopleListActivity.ACTION_SEARCH)).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // After a second idle with an empty field, no request has been made.
        assertEquals(emptyList<String>(), server.calls())

        activity.findViewById<EditText>(R.id.et_people_search).setText("维修")
        // Advances 500 ms after typing, then waits for the one row matching the job word.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val list = activity.findViewById<RecyclerView>(R.id.rlv_people)
        Backend.await { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("刘工"), names(list))
    }

    @Test
    fun aCvWhoseCurrentJobHasNoEndDateStillShowsTheJob() {
        // Removes EndTime from person 1's first job; the job must still be listed.
        server.store().find("people", "Id", "1")!!.getAsJsonArray("work")[0].asJsonObject.remove("EndTime")
        val cv = Robolectric.buildActivity(PeopleDetailActivity::class.java, Intent().putExtra("id", "1")).setup().get()
        Backend.settle()
        val work = cv.findViewById<RecyclerView>(R.id.lv_people_work)
        layOut(work)
        assertEquals("操作光纤激光切割机", work.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_people_work_content).text.toString())
    }
}
