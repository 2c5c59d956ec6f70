/*
 * Chart value formatter that renders every value as an empty string.
 */
package hence.matrix.digital.ui.chart

import com.github.mikephil.charting.formatter.ValueFormatter

class EmptyValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = ""
}
