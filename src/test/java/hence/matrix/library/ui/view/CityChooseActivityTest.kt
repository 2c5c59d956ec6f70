/*
 * Checks the city picker: its letter index, and a grouped list in which the first row of each
 * letter carries a header decoration. It also checks the result returned for a tapped city and the
 * event posted on RxBus when the user backs out. open() builds the activity and idles the main
 * looper, so posted list work finishes before any view is read.
 */
package hence.matrix.library.ui.view

import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import hence.matrix.library.R
import hence.matrix.library.utils.RxBus
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CityChooseActivityTest {

    private fun open() = Robolectric.buildActivity(CityChooseActivity::class.java).setup().get()
        .also { ShadowLooper.idleMainLooper() }

    @Test
    fun citiesStandUnderTheirLetterAndTheChosenOneIsReturned() {
        val activity = open()
        val index = activity.findViewById<ListView>(R.id.listview_index)
        assertEquals("A", (index.adapter.getItem(0) as hence.matrix.library.bean.CityBean).initial)
        assertEquals("B", (index.adapter.getItem(1) as hence.matrix.library.bean.CityBean).initial)

        val list = activity.findViewById<RecyclerView>(R.id.rcv_city)
        val manager = list.layoutManager!!
        // 安庆 heads group A, 鞍山 follows it; 保定 heads group B
        assertTrue(manager.getTopDecorationHeight(manager.findViewByPosition(0)!!) > 0)
        assertEquals(0, manager.getTopDecorationHeight(manager.findViewByPosition(1)!!))
        assertTrue(manager.getTopDecorationHeight(manager.findViewByPosition(3)!!) > 0)

        // Row 5 lies in group B. Tapping it finishes the activity with result code 200 and the
        // chosen city in the "city" extra.
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(200, shadowOf(activity).resultCode)
        assertEquals("北京", shadowOf(activity).resultIntent.getStringExtra("city"))
    }

    @Test
    fun goingBackTellsTheBusSubscribersUntilTheyLeave() {
        val heard = mutableListOf<String>()
        val owner = Any()
        RxBus.getIntanceBus().doSubscribe(owner, String::class.java, Consumer { heard.add(it) }, Consumer { })

        open().onBackPressed()
        ShadowLooper.idleMainLooper()
        // Unsubscribing by owner before the second back press means only the first press is heard,
        // so the list holds "city" exactly once.
        RxBus.getIntanceBus().unSubscribe(owner)
        open().onBackPressed()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("city"), heard)
    }
}
