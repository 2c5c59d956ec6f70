/*
 * Drives CalendarYMDialogFragment through one helper: show opens it with a type, a pinned today
 * and a starting year and month, lets the test turn the wheels, then confirms and returns the
 * callback's year and month. One test checks a free choice; the other checks that type -1 keeps
 * the answer from going past today's month.
 */
package com.dorlalin.datedialog

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorlalin.library.R
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Backend

@RunWith(RobolectricTestRunner::class)
class CalendarYMDialogFragmentTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * today is pinned to one fixed day so the limits of the past-only picker do not move with the
     * real clock.
     */
    private val today = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 15) }

    /** Shows the year-month picker; its answer, year and month, once confirmed. */
    private fun show(type: Int, year: Int, month: Int, choose: (View) -> Unit): Pair<Int, Int> {
        var chosen: Calendar? = null
        CalendarYMDialogFragment.getInstance(type, today, year, month)
            .setVisible(true, true, false, false, false, false)
            .setCallback(object : CalendarYMDialogFragment.DateCallback {
                override fun onSelectTime(calendar: Calendar) {
                    chosen = calendar
                }
            })
            .show(activity.supportFragmentManager, "ym")
        Backend.settle(50)
        val view = activity.supportFragmentManager.findFragmentByTag("ym")!!.requireView()
        choose(view)
        Backend.settle(50)
        view.findViewById<View>(R.id.iv_yes).performClick()
        // Calendar months count from 0, so one is added to give the month as the wheel shows it.
        return chosen!!.get(Calendar.YEAR) to chosen!!.get(Calendar.MONTH) + 1
    }

    @Test
    fun returnsTheChosenYearAndMonth() {
        val chosen = show(0, 2026, 3) {
            it.findViewById<PickerView>(R.id.v_year).setSelected("2028")
            it.findViewById<PickerView>(R.id.v_month).setSelected("11")
        }
        assertEquals(2028 to 11, chosen)
    }

    @Test
    fun aPickerOfPastMonthsStopsAtTheCurrentMonth() {
        // Starting from month 12 of the year before today's and moving only the year to today's
        // would put month 12 after today, so the answer comes back as today's month.
        val chosen = show(-1, 2025, 12) { it.findViewById<PickerView>(R.id.v_year).setSelected("2026") }
        assertEquals(2026 to 3, chosen)
    }
}
