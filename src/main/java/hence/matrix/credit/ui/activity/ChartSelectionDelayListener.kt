/*
 * Runs the given task 2000 ms after the most recent selection of a chart value; deselection is
 * ignored.
 */
package hence.matrix.credit.ui.activity

import android.view.View
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class ChartSelectionDelayListener(private val view: View, private val runnable: Runnable) : OnChartValueSelectedListener {
    override fun onNothingSelected() {
    }

    override fun onValueSelected(e: Entry, h: Highlight) {
        // Removing the pending post restarts the delay, so rapid taps run it once.
        view.removeCallbacks(runnable)
        view.postDelayed(runnable, 2000)
    }
}
