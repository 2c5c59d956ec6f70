/*
 * Formats chart values as truncated integers. Zero or below shows nothing, 3.7 shows " 3" with a
 * leading space, and 12.9 shows "12".
 */
package hence.matrix.digital.ui.chart

import com.github.mikephil.charting.formatter.ValueFormatter

class IntegerValueFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return if (value <= 0) "" else if (value > 0 && value < 10) {
            " ${value.toInt()}"
        } else {
            value.toInt().toString()
        }
    }

}
