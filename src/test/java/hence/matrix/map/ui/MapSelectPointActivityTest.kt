/*
 * Exercises the point picker opened on given coordinates in 苏州. It covers naming the place under
 * the pin, searching by name, the bottom sheet's response to the search field and back, and the
 * result returned for a chosen place. open() passes the coordinates as string extras and then
 * settles. settle() idles the main looper three times so that lookups and searches triggered by
 * earlier callbacks can post their results. places() reads titles straight from the list adapter's
 * data rather than from laid-out rows.
 */
package hence.matrix.map.ui

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import hence.matrix.library.bean.LocationInfo
import hence.matrix.library.ui.view.scrolllayout.ScrollLayout
import hence.matrix.library.utils.LocalData
import hence.matrix.map.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testing.click
import testing.type
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MapSelectPointActivityTest {

    /** The screen, opened on 观前街 in 苏州, once the place there is looked up and searched for. */
    private fun open(): MapSelectPointActivity {
        LocalData.getInstance().location = LocationInfo("", "苏州", "", 0.0, 0.0)
        // The screen receives lat and lng as strings, and it returns them as strings in the result
        // as well.
        val intent = Intent(RuntimeEnvironment.getApplication(), MapSelectPointActivity::class.java)
            .putExtra("lat", "31.3102").putExtra("lng", "120.6268")
        return Robolectric.buildActivity(MapSelectPointActivity::class.java, intent).setup().get().also { settle() }
    }

    /**
     * Three rounds of 400 ms also let work queued by earlier work in the same settle run.
     */
    private fun settle() = repeat(3) { ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS) }

    private fun MapSelectPointActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The cast assumes every adapter entry is a PoiItem. An empty adapter gives an empty list.
     */
    private fun MapSelectPointActivity.places(): List<String> =
        (findViewById<RecyclerView>(R.id.rcv_poi).adapter as BaseQuickAdapter<*, *>).data
            .map { (it as com.amap.api.services.core.PoiItem).title }

    private fun MapSelectPointActivity.sheet() = findViewById<ScrollLayout>(R.id.scroll_down_layout)

    @Test
    fun thePlaceUnderThePinIsNamedAndAPlaceFoundByNameIsReturned() {
        val activity = open()
        assertEquals("观前街", activity.text(R.id.et_poi))
        assertEquals("江苏省苏州市姑苏区观前街", activity.text(R.id.tv_poi))
        // Before any search, the list holds only the place under the pin.
        assertEquals(listOf("观前街"), activity.places())

        val time = SystemClock.uptimeMillis()
        // An ACTION_UP touch on the search field collapses the bottom sheet.
        activity.findViewById<TextView>(R.id.et_poi).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertEquals(ScrollLayout.Status.CLOSED, activity.sheet().currentStatus)
        activity.onBackPressed()
        // With the sheet collapsed, back reopens it rather than leaving the screen.
        assertEquals(ScrollLayout.Status.OPENED, activity.sheet().currentStatus)
        assertFalse(activity.isFinishing)

        activity.findViewById<TextView>(R.id.et_poi).requestFocus()
        activity.type(R.id.et_poi, "机械")
        settle()
        assertEquals(listOf("苏州精工机械有限公司", "苏州机械产业园"), activity.places())
        // While search results are listed, the address line asks the user to choose from the list
        // instead of naming a place.
        assertEquals("请选择下方地址", activity.text(R.id.tv_poi))

        // Row 1 is 苏州机械产业园. Choosing it fills the address line with that place's formatted
        // address.
        activity.findViewById<RecyclerView>(R.id.rcv_poi).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("江苏省苏州市相城区澄阳路88号", activity.text(R.id.tv_poi))
        activity.click(R.id.titlebar_right)
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        // 200 is the screen's own success code, not Activity.RESULT_OK, which is -1.
        assertEquals(200, shadowOf(activity).resultCode)
        assertEquals("苏州机械产业园", result.getStringExtra("adrs"))
        assertEquals("江苏省苏州市相城区澄阳路88号", result.getStringExtra("formatAdrs"))
        // The coordinates come back as strings, so they are parsed before the comparison with a
        // tolerance of 0.001 degrees.
        assertEquals(31.389, result.getStringExtra("lat")!!.toDouble(), 0.001)
        assertEquals(120.637, result.getStringExtra("lng")!!.toDouble(), 0.001)
    }

    @Test
    fun aSearchThatFindsNothingOrAnEmptyFieldEmptiesTheList() {
        val activity = open()
        activity.type(R.id.et_poi, "火星基地")
        settle()
        assertEquals(emptyList<String>(), activity.places())

        activity.type(R.id.et_poi, "苏州站")
        settle()
        assertEquals(listOf("苏州站"), activity.places())
        activity.type(R.id.et_poi, "")
        settle()
        assertEquals(emptyList<String>(), activity.places())
    }
}
