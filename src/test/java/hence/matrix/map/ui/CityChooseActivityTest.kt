/*
 * Drives the city picker under Robolectric. It seeds a saved location whose current city is 无锡
 * with zero coordinates and subscribes to string events on the bus. It then opens the picker,
 * reads the first seven rows and taps one hot city. The test waits until the backend lookup writes
 * real coordinates. Finally it checks the saved city and coordinates, the single announcement on
 * the bus and that the picker finished.
 */
package hence.matrix.map.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hence.matrix.library.bean.LocationInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.map.R
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Backend
import testing.layOut

@RunWith(RobolectricTestRunner::class)
class CityChooseActivityTest {

    @Test
    fun theChosenCityIsLocatedKeptAndAnnounced() {
        // Coordinates start at 0.0 so that the wait below can tell when the lookup has written
        // real ones.
        LocalData.getInstance().location = LocationInfo("无锡", "", "", 0.0, 0.0)
        val heard = mutableListOf<String>()
        // The subscription is keyed on this test instance and made before the activity opens, so
        // the string posted on the tap lands in heard. The error consumer ignores failures.
        RxBus.getIntanceBus().doSubscribe(this, String::class.java, Consumer { heard += it }, Consumer { })
        val activity = Robolectric.buildActivity(CityChooseActivity::class.java).setup().get()
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is laid out before any row is read.
        val list = activity.findViewById<RecyclerView>(R.id.rcv_city).also { layOut(it) }

        // the current city heads the list, then the hot cities, then the cities by letter
        val names = (0..6).map { (list.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() }
        assertEquals(listOf("无锡", "常州", "苏州", "无锡", "上海", "北京", "安庆"), names)
        // Position 2 is 苏州. Position 0 is the current city and positions 1 to 5 are the hot
        // cities, so a city can appear twice, as 无锡 does.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // The seed set lat to 0.0, so lat > 0 only becomes true once the chosen city has been
        // located.
        Backend.await { LocalData.getInstance().location.lat > 0 }
        val location = LocalData.getInstance().location
        assertEquals("苏州", location.cityChoose)
        assertEquals(31.299, location.lat, 0.01)
        assertEquals(120.585, location.lng, 0.01)
        assertEquals(listOf("city-苏州"), heard)
        assertTrue(activity.isFinishing)
        // Ending the subscription stops later tests in the same process from adding strings to
        // this list.
        RxBus.getIntanceBus().unSubscribe(this)
    }
}
