/*
 * Shows BottomPickerFragment with a four-item list, turns its wheel by feeding touch events to the
 * PickerView, and checks that the confirm button hands the value under the wheel to the callback.
 */
package com.dorlalin.datedialog

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorlalin.library.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Backend

@RunWith(RobolectricTestRunner::class)
class BottomPickerFragmentTest {

    @Test
    fun returnsTheValueTheWheelIsTurnedTo() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var picked: String? = null
        // 华东 is the preselected value, index 1 of four, so the drag starts from a known row.
        BottomPickerFragment.getInstance("华东", arrayListOf("华北", "华东", "华南", "西南"))
            .setTitle("选择区域")
            .setCallback(object : BottomPickerFragment.SelectCallback {
                override fun onSelect(str: String) {
                    picked = str
                }
            })
            .show(activity.supportFragmentManager, "picker")
        Backend.settle(50)
        val view = activity.supportFragmentManager.findFragmentByTag("picker")!!.requireView()
        val wheel = view.findViewById<PickerView>(R.id.picker)

        // a drag of two rows upwards turns the wheel from 华东 to 西南
        val rows = 2 * 40 * wheel.resources.displayMetrics.density
        val time = SystemClock.uptimeMillis()
        // Down, move and up share one time stamp and one x; only y changes. At density 1 the drag
        // is 2 × 40 × 1 = 80 px, from y 300 to 220, moving the wheel from index 1 to index 3, 西南.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f - rows,
                MotionEvent.ACTION_UP to 300f - rows)) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        view.findViewById<View>(R.id.iv_yes).performClick()
        assertEquals("西南", picked)
    }
}
