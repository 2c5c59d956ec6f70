/*
 * Checks the data-collection screen: its three tabs of rows, the collected share shown on the
 * second tab, and paging with refresh on the first tab. The first test reaches the screen from the
 * device list. The second opens it directly after adding 40 rows at level "1" to the
 * dataAcquisition table. rows() reads the data behind the list with the given ID, and each check
 * waits with Backend.await until that data matches.
 */
package hence.matrix.digital.ui.device.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import hence.matrix.digital.ui.device.fragment.DataCollectionFragment1
import hence.matrix.digital.R
import hence.matrix.library.bean.DataCollectionInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.tap

@RunWith(RobolectricTestRunner::class)
class DataCollectionActivityTest {

    private val server = Backend.fresh()

    /**
     * The adapter's item type is erased at run time, so the cast cannot be checked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(activity: DataCollectionActivity, list: Int) =
        (activity.findViewById<RecyclerView>(list).adapter as BaseQuickAdapter<DataCollectionInfo, *>).data

    @Test
    fun theStatesTheExtendedDataAndTheShareOfTheCollectedAreShownFromADeviceThatHasThem() {
        Backend.loginAs("13800000001")
        val devices = Robolectric.buildActivity(MyDeviceActivity::class.java).setup().get()
        val list = devices.findViewById<RecyclerView>(R.id.rlv_myplant)
        Backend.await { (list.adapter?.itemCount ?: 0) >= 3 }
        // Row 1's data button only shows a toast, while row 0's opens the data-collection screen.
        tap(list, 1, R.id.btn_device_item_dataget)
        assertEquals("数据整理中，近期开放!", ShadowToast.getTextOfLatestToast())
        Thread.sleep(1100) // past the click guard
        tap(list, 0, R.id.btn_device_item_dataget)
        val opened = shadowOf(devices).nextStartedActivity
        assertEquals(DataCollectionActivity::class.java.name, opened.component!!.className)
        val activity = Robolectric.buildActivity(DataCollectionActivity::class.java, opened).setup().get()
        // The first tab shows 8 rows, and the red progress bar of the first row is visible.
        Backend.await { rows(activity, R.id.rcv_data_collection1).size == 8 }
        assertEquals("急停", rows(activity, R.id.rcv_data_collection1)[0].dataName)
        val stop = activity.findViewById<RecyclerView>(R.id.rcv_data_collection1).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, stop.findViewById<View>(R.id.view_collection_progress_red).visibility)

        // The second tab holds 3 rows and a share of 72%; the third tab holds the two named rows.
        activity.findViewById<ViewPager>(R.id.viewpager_data_collection).currentItem = 1
        Backend.await { rows(activity, R.id.rcv_data_collection2).size == 3 }
        Backend.await { activity.findViewById<TextView>(R.id.tv_collection_percentage).text == "72%" }
        activity.findViewById<ViewPager>(R.id.viewpager_data_collection).currentItem = 2
        Backend.await { rows(activity, R.id.rcv_data_collection3).map { it.dataName } == listOf("水温", "湿度") }
    }

    @Test
    fun aRefreshAfterTheNextPageShowsTheFirstPageAgain() {
        // 40 rows are added under NumberID 100100 at level "1", next to the 8 the first tab
        // already shows, giving 48.
        for (i in 1..40) server.store().table("dataAcquisition").add(JsonObject().apply {
            addProperty("NumberID", 100100)
            addProperty("ClassLevel", "1")
            addProperty("DataName", "温度$i")
            addProperty("DataValue", 1)
        })
        val activity = Robolectric.buildActivity(DataCollectionActivity::class.java).setup().get()
        // The first page shows 40 of the 48 rows.
        Backend.await { rows(activity, R.id.rcv_data_collection1).size == 40 }
        val states = activity.supportFragmentManager.fragments.filterIsInstance<DataCollectionFragment1>().single()
        // Loading more appends the remaining 8, and a refresh then returns to the first 40,
        // starting again at the same first row.
        states.onLoadMoreRequested()
        Backend.await { rows(activity, R.id.rcv_data_collection1).size == 48 }
        states.onRefresh()
        Backend.await { rows(activity, R.id.rcv_data_collection1).size == 40 }
        assertEquals("急停", rows(activity, R.id.rcv_data_collection1)[0].dataName)
    }
}
