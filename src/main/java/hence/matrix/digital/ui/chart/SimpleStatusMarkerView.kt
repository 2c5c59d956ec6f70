/*
 * Chart marker that shows one DeviceRealStatus from the entry's list: its date, its
 * devTime–nextTime clock span, and a status label with a matching icon. It uses the library's
 * default placement and drawing.
 */
package hence.matrix.digital.ui.chart

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

import hence.matrix.digital.R
import hence.matrix.digital.bean.DeviceRealStatus

class SimpleStatusMarkerView(context: Context) : MarkerView(context, R.layout.digital_chart_marker) {
    // 状态文字数组
    private val STATUS_LABELS: Array<String> = arrayOf("报警", "运行", "待机", "停机或数据延迟", "缺省")
    // 状态图标ID
    private val STATUS_ICONS: IntArray = intArrayOf(
        R.mipmap.icon_warn,
        R.drawable.block_green,
        R.drawable.block_yellow, R.drawable.block_red,
        R.drawable.block_grey
    )

    @SuppressLint("SetTextI18n")
    override fun refreshContent(entry: Entry, highlight: Highlight) {
        val list = entry.data as ArrayList<DeviceRealStatus>
        // For non-stacked entries stackIndex is negative, so it is clamped to 0 and the first
        // status in the list is used.
        val rds = list[highlight.stackIndex.coerceAtLeast(0)]
        val startTime = rds.devTime
        val endTime = rds.nextTime
        var status = rds.status
        val tv = findViewById<TextView>(R.id.tv_date)
        // If devTime is null, nothing is updated and super.refreshContent is skipped, so the
        // marker keeps its previous content and size.
        startTime?.split(" ")?.get(0)?.let {
            tv.text = it
            // Characters 11 to 18 are the HH:mm:ss part when a time is written as a date, a space,
            // then a time. A shorter string throws StringIndexOutOfBoundsException, and a null
            // nextTime prints "null".
            findViewById<TextView>(R.id.tv_time_during).text =
                "${startTime?.substring(11, 19)} ~ ${endTime?.substring(11, 19)}"
            // 状态数字，为0~4 实际为-1~3
            findViewById<TextView>(R.id.tv_marker_status).text = STATUS_LABELS[status + 1]
            // 设置对应状态图标
            findViewById<TextView>(R.id.tv_marker_status).setCompoundDrawablesWithIntrinsicBounds(
                STATUS_ICONS[status + 1], 0, 0, 0
            )

            super.refreshContent(entry, highlight)
        }
    }
}
