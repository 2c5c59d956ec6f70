package hence.matrix.credit.ui.view

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import hence.matrix.credit.R

/** The marker over a highlighted value of a credit chart: its x label (as the chart's x axis shows it) and its value. */
class XYMarkerView(context: Context) : MarkerView(context, R.layout.credit_marker_view) {

    private val content: TextView = findViewById(R.id.tv_marker)

    override fun refreshContent(e: Entry, highlight: Highlight) {
        val xAxis = chartView?.xAxis
        val label = xAxis?.valueFormatter?.getFormattedValue(e.x, xAxis) ?: e.x.toString()
        content.text = "$label：${e.y}"
        super.refreshContent(e, highlight)
    }

    override fun getOffset() = MPPointF(-width / 2f, -height.toFloat())
}
