/*
 * Formats each chart value by handing it and the hasSecend flag to FormatUtil.setDayTimeToString.
 */
package hence.matrix.digital.ui.chart

import com.github.mikephil.charting.formatter.ValueFormatter

import hence.matrix.library.utils.FormatUtil

class DayTimeValueFormatter(
    private val hasSecend: Boolean,
) : ValueFormatter() {
    override fun getFormattedValue(value: Float) = FormatUtil.setDayTimeToString(value, hasSecend)
}
