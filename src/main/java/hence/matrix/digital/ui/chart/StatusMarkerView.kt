/*
 * Chart marker that draws a dark, white-outlined bubble with an arrow at the highlighted point and
 * shows one DeviceRealStatus picked from the entry's list by stack index.
 * getOffsetForDrawingAtPoint places the box below or above the point and shifts it left near the
 * edges. draw uses that same offset to position both the outline and the layout. refreshContent
 * fills the date, the time span and the status before super.refreshContent measures the view, and
 * draw then uses the measured width and height.
 */
package hence.matrix.digital.ui.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

import hence.matrix.digital.R
import hence.matrix.digital.bean.DeviceRealStatus

class StatusMarkerView(context: Context) : MarkerView(context, R.layout.digital_chart_marker) {
    companion object {
        /**
         * Gap in pixels between the point and the box, and the arrow base width at the box's
         * corners.
         */
        const val ARROW_OFFSET = 40

        /**
         * How far the arrow tip sticks out past the box edge.
         */
        private const val ARROW_HEIGHT = 20f
        private const val ZERO_OFFSET = 0f

        /**
         * Indexed by status + 1 for status -1 to 3. Status -2 is mapped separately to the fifth
         * entry in both this array and STATUS_ICONS.
         */
        private val STATUS_LABELS: Array<String> =
            arrayOf("报警", "运行", "待机", "停机或数据延迟", "离线")
        private val STATUS_ICONS: IntArray = intArrayOf(
            R.mipmap.icon_warn,
            R.drawable.block_green,
            R.drawable.block_yellow, R.drawable.block_red,
            R.drawable.block_grey
        )
    }

    /**
     * Builds the outline in local coordinates from (0,0) to (width,height), then shifts it by the
     * point plus the offset. It fills then strokes the outline and draws the layout translated to
     * the same corner, all inside save/restoreToCount so the translation does not reach later
     * chart drawing.
     */
    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        // 边框画笔与纯色填充画笔
        val paint = Paint().apply {
            // A zero width gives a one-pixel hairline border.
            strokeWidth = 0f
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            color = Color.WHITE
        }
        val paint2 = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#2A2C2D")
        }
        val chart = chartView
        val width: Float = width.toFloat()
        val height: Float = height.toFloat()
        // 具体偏移量
        val offset = getOffsetForDrawingAtPoint(posX, posY)
        val saveId = canvas.save()

        val path: Path
        // 绘制上下箭头
        if (posY < (height + ARROW_OFFSET)) { // 当前点的位置加上Y的偏移大于高度，说明value在上方
            path = Path().apply {
                moveTo(ZERO_OFFSET, ZERO_OFFSET)
                // Near the right edge the box is shifted a full width left and the arrow sits at
                // the top-right corner. For example, with chart width 1080 and marker width 300,
                // this applies to posX above 780.
                if (posX > chart.width - width) {
                    lineTo(width - ARROW_OFFSET, ZERO_OFFSET)
                    lineTo(width, -ARROW_HEIGHT)
                    lineTo(width, ZERO_OFFSET)
                } else if (posX > width / 2) {
                    lineTo(width / 2 - ARROW_HEIGHT, ZERO_OFFSET)
                    lineTo(width / 2, -ARROW_HEIGHT)
                    lineTo(width / 2 + ARROW_HEIGHT, ZERO_OFFSET)
                } else {
                    lineTo(ZERO_OFFSET, -ARROW_HEIGHT)
                    lineTo(ARROW_OFFSET.toFloat(), ZERO_OFFSET)
                }
                lineTo(width + ZERO_OFFSET, ZERO_OFFSET)
                lineTo(width + ZERO_OFFSET, height + ZERO_OFFSET)
                lineTo(ZERO_OFFSET, height + ZERO_OFFSET)
                lineTo(ZERO_OFFSET, ZERO_OFFSET)
                offset(offset.x + posX, offset.y + posY)
            }
        } else {
            // 标记显示在点的上方，箭头在底边朝下
            path = Path().apply {
                moveTo(ZERO_OFFSET, ZERO_OFFSET)
                lineTo(width + ZERO_OFFSET, ZERO_OFFSET)
                lineTo(width + ZERO_OFFSET, height + ZERO_OFFSET)
                if (posX > chart.width - width) {
                    // The tip lies at height + 20 locally. With this class's offset.y of -height -
                    // 100, the tip ends 80 px above the point. For example, with height 100 the
                    // box spans posY - 200 to posY - 100.
                    lineTo(width, height + ZERO_OFFSET + ARROW_OFFSET - ARROW_HEIGHT)
                    lineTo(width - ARROW_OFFSET, height + ZERO_OFFSET)
                    lineTo(ZERO_OFFSET, height + ZERO_OFFSET)
                } else if (posX > width / 2) {
                    lineTo(width / 2 + ARROW_HEIGHT, ZERO_OFFSET + height)
                    lineTo(
                        width / 2,
                        height + ZERO_OFFSET + ARROW_OFFSET - ARROW_HEIGHT
                    )
                    lineTo(width / 2 - ARROW_HEIGHT, ZERO_OFFSET + height)
                    lineTo(ZERO_OFFSET, ZERO_OFFSET + height)
                } else {
                    lineTo(ARROW_OFFSET.toFloat(), height + ZERO_OFFSET)
                    lineTo(
                        ZERO_OFFSET,
                        height + ZERO_OFFSET + ARROW_OFFSET - ARROW_HEIGHT
                    )
                    lineTo(ZERO_OFFSET, ZERO_OFFSET + height)
                }
                lineTo(ZERO_OFFSET, ZERO_OFFSET)
                offset(offset.x + posX, offset.y + posY)
            }

        }
        // Fill first and stroke second, so the white border stays visible over the fill.
        canvas.drawPath(path, paint2)
        canvas.drawPath(path, paint)
        canvas.translate(posX + offset.x, posY + offset.y)

        // Draws the inflated layout with the canvas origin at the box's top-left corner.
        draw(canvas)
        canvas.restoreToCount(saveId)
    }

    /**
     * Mutates and returns the point from getOffset. Below the point, the box starts 40 px down.
     * Above it, the box is lifted by height + 40 plus an extra 60, so it rises higher than the
     * arrow geometry alone needs. Horizontal shifts are a full width near the right edge, half a
     * width past width/2, and otherwise none.
     */
    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        val offset: MPPointF = getOffset()
        val chart = chartView
        val width: Float = width.toFloat()
        val height: Float = height.toFloat()
        // 上下箭头第一次初始化的时候可以通过偏移量控制显示的位置
        if (posY <= height + ARROW_OFFSET) {
            offset.y = ARROW_OFFSET.toFloat()
        } else {
            offset.y = -height - ZERO_OFFSET - ARROW_OFFSET - (ARROW_OFFSET + 20)
        }
        // 在最右边不能偏移，否则看不到全貌
        if (posX > chart.width - width) {
            offset.x = -width
        } else {
            offset.x = ZERO_OFFSET
            // 显示view的水平线一半以外偏移
            if (posX > width / 2) {
                offset.x = -(width / 2)
            }
        }
        return offset
    }

    @SuppressLint("SetTextI18n")
    override fun refreshContent(entry: Entry, highlight: Highlight) {
        val list = entry.data as ArrayList<DeviceRealStatus>
        // A negative stackIndex, as for non-stacked entries, falls back to the first status in the
        // list.
        val rds = list[if (highlight.stackIndex < 0) 0 else highlight.stackIndex]
        val startTime = rds.devTime
        val endTime = rds.nextTime
        var status = rds.status
        // This is set before the null check, so a null devTime shows "null ~ null". A time shorter
        // than 19 characters throws StringIndexOutOfBoundsException here, outside the try block.
        findViewById<TextView>(R.id.tv_time_during).text =
            "${startTime?.substring(11, 19)} ~ ${endTime?.substring(11, 19)}"
        val tv = findViewById<TextView>(R.id.tv_date)
        // With a null devTime the date, status and re-measure are all skipped, and the marker
        // keeps its previous content.
        startTime?.split(" ")?.get(0)?.let {
            tv.text = it
            try {
                findViewById<TextView>(R.id.tv_marker_status).run {
                    // For example, status -2 shows the fifth label, status 0 shows the second, and
                    // status 3 shows the fifth.
                    text = if (status == -2) {
                        STATUS_LABELS[4]
                    } else {
                        STATUS_LABELS[status + 1]
                    }
                }
                findViewById<TextView>(R.id.tv_marker_status)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        if (status == -2) {
                            STATUS_ICONS[4]
                        } else {
                            STATUS_ICONS[status + 1]
                        }, 0, 0, 0
                    )
            } catch (e: IndexOutOfBoundsException) {
                Log.e("AutoMarkerView", e.message ?: "IndexOutOfBoundsException")
            }
            // Runs after all the texts are set, so the measured size that draw uses fits the new
            // content.
            super.refreshContent(entry, highlight)
        }
    }
}
