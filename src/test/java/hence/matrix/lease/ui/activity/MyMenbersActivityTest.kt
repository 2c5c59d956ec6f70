/*
 * Checks the list of members the signed-in user referred, which loads from the backend in pages
 * and fetches the next page when the list is scrolled past the loaded rows. The test seeds
 * referred users in the backend's store, builds the screen with Robolectric, and then compares the
 * adapter's data with what is laid out on screen.
 */
package hence.matrix.lease.ui.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import hence.matrix.lease.R
import hence.matrix.library.bean.MyMenberInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Backend
import testing.layOut

@RunWith(RobolectricTestRunner::class)
class MyMenbersActivityTest {

    private val server = Backend.fresh()

    /**
     * Reads the adapter's loaded data rather than the laid-out rows, so the count includes rows
     * that are not yet on screen.
     */
    @Suppress("UNCHECKED_CAST")
    private fun members(list: RecyclerView) = (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<MyMenberInfo, *>).data

    @Test
    fun thePeopleIReferredComeAPageAtATime() {
        // Adds 26 users with referrer R1001, one more than the first page of 25, so a second page
        // has to be fetched.
        for (i in 1..26) server.store().table("users").add(JsonObject().apply {
            addProperty("ID", 100 + i)
            addProperty("Name", "会员$i")
            addProperty("Referrer", "R1001")
        })
        Backend.loginAs("13800000001")
        val page = Robolectric.buildActivity(MyMenbersActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rcv_list)
        Backend.await { members(list).size == 25 }
        layOut(list)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("王师傅", first.findViewById<TextView>(R.id.tv_menber_name).text.toString())
        assertEquals("华东机械厂", first.findViewById<TextView>(R.id.tv_menber_company).text.toString())
        assertEquals("3", first.findViewById<TextView>(R.id.tv_menber_count).text.toString())

        // Scrolling just past the first 25 rows triggers the next page; the test then expects 28
        // in all.
        list.scrollToPosition(25)
        layOut(list)
        Backend.await { members(list).size == 28 }
        list.scrollToPosition(28)
        layOut(list)
        // After scrolling to the end and settling, the count is still 28, so no further page is
        // fetched once the last one comes back short.
        Backend.settle()
        assertEquals(28, members(list).size)
    }

    @Test
    fun noReferralsLeaveTheListEmpty() {
        Backend.loginAs("13800000002")
        val page = Robolectric.buildActivity(MyMenbersActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rcv_list)
        Backend.await { !page.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.srl_list).isRefreshing }
        assertEquals(0, list.adapter!!.itemCount)
    }
}
