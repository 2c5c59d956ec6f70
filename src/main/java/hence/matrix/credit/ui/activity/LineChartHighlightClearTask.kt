/*
 * Clears every highlighted point when run; the view must be a LineChart.
 */
package hence.matrix.credit.ui.activity

import android.view.View
import com.github.mikephil.charting.charts.LineChart

class LineChartHighlightClearTask(private val view: View) : Runnable {
    override fun run() {
        (view as LineChart).highlightValues(null)
    }
}
