package com.dorlalin.datedialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A wheel of texts: the selected one sits in the middle, larger; a drag turns the wheel and the text that
 * stops in the middle is selected. Each selection, by hand or by setSelected, is reported to the listener.
 */
class PickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnSelectListener {
        fun onSelect(text: String, index: Int)
    }

    private val data = ArrayList<String>()
    private var selected = 0
    private var listener: OnSelectListener? = null
    private val density = resources.displayMetrics.density
    private val rowHeight = 40 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    /** How far the wheel is dragged from the selected row, in pixels. */
    private var offset = 0f
    private var lastY = 0f

    fun setOnSelectListener(listener: OnSelectListener?) {
        this.listener = listener
    }

    fun setData(list: List<String>) {
        data.clear()
        data.addAll(list)
        selected = selected.coerceIn(0, (data.size - 1).coerceAtLeast(0))
        offset = 0f
        invalidate()
    }

    fun setSelected(index: Int) {
        if (index !in data.indices) return
        selected = index
        offset = 0f
        invalidate()
        listener?.onSelect(data[index], index)
    }

    fun setSelected(text: String) {
        setSelected(data.indexOf(text))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize((rowHeight * 5).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f
        for (i in data.indices) {
            val y = middle + (i - selected) * rowHeight + offset
            val distance = abs(y - middle) / rowHeight
            if (distance > 3) continue
            paint.textSize = (18 - 3 * distance.coerceAtMost(2f)) * density
            paint.color = if (distance < 0.5f) Color.parseColor("#333333") else Color.parseColor("#999999")
            paint.alpha = (255 * (1 - distance / 3)).toInt()
            canvas.drawText(data[i], width / 2f, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                // keeps the wheel within its first and last rows
                offset = offset.coerceIn(-(data.size - 1 - selected) * rowHeight, selected * rowHeight)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val rows = (offset / rowHeight).roundToInt()
                setSelected((selected - rows).coerceIn(0, data.size - 1))
            }
        }
        return true
    }
}
