package hence.matrix.digital.ui.device.view.pieChart

import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import hence.matrix.digital.R

/**
 * Draws one day's shares of running, standby and stopped time on the pie chart, in the colours of the status charts.
 */
class PieChartDrawer(private val chart: PieChart) {

    fun setData(work: Float, standby: Float, shutdown: Float) {
        val set = PieDataSet(
            listOf(PieEntry(work, "运行"), PieEntry(standby, "待机"), PieEntry(shutdown, "停机/报警/离线")), ""
        )
        set.colors = listOf(R.color.green_block, R.color.yellow_block, R.color.red_block)
            .map { ContextCompat.getColor(chart.context, it) }
        chart.description.isEnabled = false
        chart.setUsePercentValues(true)
        chart.data = PieData(set)
        chart.invalidate()
    }
}
