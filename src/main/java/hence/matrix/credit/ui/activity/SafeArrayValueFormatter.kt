/*
 * Labels an axis value with ss at its integer part, or with an empty label when outside.
 */
package hence.matrix.credit.ui.activity

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class SafeArrayValueFormatter(private val ss: Array<String>) : ValueFormatter() {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        val i = value.toInt()
        // With three labels, 3.0 or -1.0 gives an empty label.
        return if (i in ss.indices) {
            ss[i]
        } else {
            ""
        }
    }
}
