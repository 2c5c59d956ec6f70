package hence.matrix.digital.ui.device.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import hence.matrix.digital.R
import hence.matrix.library.bean.DataCollectionInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Backend

@RunWith(RobolectricTestRunner::class)
class DataCollectionActivityTest {

    private val server = Backend.fresh()

    @Suppress("UNCHECKED_CAST")
    private fun rows(activity: DataCollectionActivity, list: Int) =
        (activity.findViewById<RecyclerView>(list).adapter as BaseQuickAdapter<DataCollectionInfo, *>).data

    @Test
    fun theStatesTheExtendedDataAndTheShareOfTheCollectedAreShown() {
        val activity = Robolectric.buildActivity(DataCollectionActivity::class.java).setup().get()
        Backend.await { rows(activity, R.id.rcv_data_collection1).size == 8 }
        assertEquals("急停", rows(activity, R.id.rcv_data_collection1)[0].dataName)
        val stop = activity.findViewById<RecyclerView>(R.id.rcv_data_collection1).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, stop.findViewById<View>(R.id.view_collection_progress_red).visibility)

        activity.findViewById<ViewPager>(R.id.viewpager_data_collection).currentItem = 1
        Backend.await { rows(activity, R.id.rcv_data_collection2).size == 3 }
        Backend.await { activity.findViewById<TextView>(R.id.tv_collection_percentage).text == "72%" }
        activity.findViewById<ViewPager>(R.id.viewpager_data_collection).currentItem = 2
        Backend.await { rows(activity, R.id.rcv_data_collection3).map { it.dataName } == listOf("水温", "湿度") }
    }
}
