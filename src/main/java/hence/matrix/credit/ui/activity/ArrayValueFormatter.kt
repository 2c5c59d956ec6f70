/*
 * Turns an axis value into a label from ss, using its integer part as the index, so 2.7 picks
 * ss[2].
 */
package hence.matrix.credit.ui.activity

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class ArrayValueFormatter(private val ss: Array<String>) : ValueFormatter() {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return ss[value.toInt()]
    }
}
