/*
 * Clears every highlighted bar when run; the view must be a BarChart.
 */
package hence.matrix.credit.ui.activity

import android.view.View
import com.github.mikephil.charting.charts.BarChart

class BarChartHighlightClearTask(private val view: View) : Runnable {
    override fun run() {
        (view as BarChart).highlightValues(null)
    }
}
