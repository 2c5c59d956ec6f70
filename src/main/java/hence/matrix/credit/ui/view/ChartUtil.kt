/*
 * Styles MPAndroidChart line and bar charts and fills them from series given as string arrays.
 * setLineChart and setBarChart set styling once per chart. setLineData and setBarData then parse
 * each y string to a float and pair it with the x value at the same position. If the chart already
 * holds data sets, those are overwritten in place; otherwise new sets are built. A freshly built
 * line set array is kept in the chart's tag, which remove and add read to hide or show one line by
 * index, so those two only act after setLineData has built line data.
 */
package hence.matrix.credit.ui.view

import android.content.Context
import android.graphics.Color
import android.util.Log

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet
import com.github.mikephil.charting.utils.ColorTemplate

import hence.matrix.credit.R

class ChartUtil {
    /**
     * Used as the x-axis maximum when bar data is first created, and as the divisor for the bar
     * chart's minimum x scale.
     */
    private val maxShow = 7

    /**
     * 移除折线
     */
    fun remove(index: Int, chart: BarLineChartBase<*>) {
        // A missing tag or an index outside the stored array throws here; the exception is only
        // printed and the chart is left unchanged.
        try {
            if (chart is LineChart && chart.data != null) {
                val dataSets = chart.tag as Array<LineDataSet>
                // The set is hidden, not removed, so its data and index stay in place and add can
                // show it again.
                dataSets[index].isVisible = false
                chart.invalidate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * add折线
     */
    fun add(index: Int, chart: BarLineChartBase<*>) {
        // Mirrors remove and reads the same tag array, so an index hidden there is shown again
        // here.
        try {
            if (chart is LineChart && chart.data != null) {
                val dataSets = chart.tag as Array<LineDataSet>
                dataSets[index].isVisible = true
                chart.invalidate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /*
        折线图设置
     */
    fun setLineChart(context: Context, lineChart: LineChart) {

        // 没有数据的时候，显示提示文字
        lineChart.setNoDataText("数据拉取中")
        // The same grey is used for the grid lines of both the x axis and the left axis.
        val color = context.resources.getColor(R.color.divider_grey)
        lineChart.description.isEnabled = false

        // enable touch gestures
        lineChart.setTouchEnabled(true)

        // enable dragging
        lineChart.dragDecelerationFrictionCoef = 0.9f
        lineChart.isDragEnabled = true
        lineChart.setDrawGridBackground(false)
        lineChart.isHighlightPerDragEnabled = true

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false)
        lineChart.setExtraBottomOffset(10f)
        val l = lineChart.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.form = Legend.LegendForm.SQUARE
        l.formSize = 9f
        l.textSize = 11f
        l.xEntrySpace = 10f
        // The legend is styled but starts off; setLabels turns it on once names are supplied.
        l.isEnabled = false
        val xAxis = lineChart.xAxis
        xAxis.textSize = 8f
        xAxis.textColor = Color.BLACK
        xAxis.setDrawGridLines(true)
        xAxis.granularity = 1f
        xAxis.gridColor = color
        xAxis.setDrawAxisLine(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        val leftAxis = lineChart.axisLeft
        leftAxis.textColor = Color.BLACK
        // The axis starts at zero, so negative values fall below the visible range.
        leftAxis.axisMinimum = 0f
        leftAxis.textSize = 8f
        // Forcing the count gives exactly 5 labels, evenly spaced from the axis minimum to its
        // maximum.
        leftAxis.setLabelCount(5, true)
        leftAxis.setDrawGridLines(true)
        leftAxis.gridColor = color
        leftAxis.isGranularityEnabled = true
        val rightAxis = lineChart.axisRight
        rightAxis.isEnabled = false

        val mv = XYMarkerView(context)
        mv.chartView = lineChart // For bounds control
        lineChart.marker = mv // Set the marker to the chart
    }

    /*
    折线图添加数据
     */
    fun setLineData(lineChart: LineChart, color: IntArray, isHollow: Boolean, x: Array<Float>, vararg yStr: Array<String>) {
        // Each non-empty y array becomes one series, and empty arrays are skipped, so later series
        // shift down. For example, yStr of ["1","2"], [], ["3"] gives two series, and the third
        // array takes color[1].
        val yReal: MutableList<List<Entry>> = ArrayList()
        for (i in yStr.indices) {
            if (yStr[i].isNotEmpty()) {
                val values: MutableList<Entry> = ArrayList()
                // Points are paired by position, so x values without a matching y are dropped. A y
                // string that is not a number throws from toFloat, and nothing here catches it.
                for (j in x.indices) {
                    if (j < yStr[i].size) {
                        values.add(Entry(x[j], yStr[i][j].toFloat()))
                    }
                }
                yReal.add(values)
            }
        }
        val dataSets = arrayOfNulls<LineDataSet>(yReal.size)
        // Only the first min(existing, new) sets get new values. Extra new series are ignored,
        // existing sets beyond that keep their old points, and the tag is not replaced.
        if (lineChart.data != null && lineChart.data.dataSetCount > 0) {
            // 复用优化
            for (i in 0 until minOf(lineChart.data.dataSetCount, yReal.size)) {
                dataSets[i] = lineChart.data.getDataSetByIndex(i) as LineDataSet
                dataSets[i]?.setValues(yReal[i])
            }
            // 更新数据
            lineChart.moveViewToX(0f)
            // The data recalculates its min and max first, then the chart recomputes its axes from
            // them.
            lineChart.data.notifyDataChanged()
            lineChart.notifyDataSetChanged()
            /**
             * 显示区域为当前屏幕View的 “x / 8" 个区间
             */
            lineChart.setScaleMinima(x.size / 8f, 1f)
            lineChart.animateX(1000)
            // Returns early, so the scale and animation calls are repeated inside this branch.
            return
        } else {
            for (i in yReal.indices) {
                val values = yReal[i]
                val lineDataSet = LineDataSet(values, "")
                var itemColor = Color.BLUE
                // When color has fewer entries than there are series, the index error is caught
                // and the line stays blue.
                try {
                    itemColor = color[i]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                lineDataSet.axisDependency = YAxis.AxisDependency.LEFT
                lineDataSet.color = itemColor
                lineDataSet.setCircleColor(itemColor)
                lineDataSet.lineWidth = 2f
                lineDataSet.fillColor = itemColor
                lineDataSet.setCircleRadius(3f)
                lineDataSet.fillAlpha = 80
                lineDataSet.fillColor = ColorTemplate.getHoloBlue()
                lineDataSet.highLightColor = Color.rgb(244, 117, 117)
                // isHollow decides whether each point circle is drawn with a hole.
                lineDataSet.setDrawCircleHole(isHollow)
                lineDataSet.setDrawValues(false)
                dataSets[i] = lineDataSet
            }
            // The array is stored in data set order so remove and add can index the same sets the
            // chart draws.
            lineChart.tag = dataSets
            val data = LineData(*dataSets)
            data.setValueTextColor(Color.GREEN)
            data.setValueTextSize(9f)
            lineChart.data = data
        }
        /**
         * 显示区域为当前屏幕View的 “x / 8" 个区间
         */
        lineChart.setScaleMinima(x.size / 8f, 1f)
        lineChart.animateX(1000)
    }

    /*
     柱状图设置
     */
    fun setBarChart(context: Context, barChart: BarChart) {
        barChart.setNoDataText("数据拉取中")

        barChart.setDrawBarShadow(false)
        barChart.setDrawValueAboveBar(false)

        barChart.description.isEnabled = false
        barChart.setExtraBottomOffset(10f)
        // 最大值时数字显示的个数
        barChart.setMaxVisibleValueCount(10)
        // scaling can now only be done on x- and y-axis separately
        barChart.setPinchZoom(false)
        barChart.isScaleEnabled = false
        barChart.setDrawGridBackground(false)

        val xAxis = barChart.xAxis
        xAxis.textSize = 8f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f // only intervals of 1

        val leftAxis = barChart.axisLeft
        leftAxis.textSize = 8f
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.gridColor = context.resources.getColor(R.color.divider_grey)
        leftAxis.spaceTop = 5f
        leftAxis.setLabelCount(5, false)
        leftAxis.axisMinimum = 0f
        val rightAxis = barChart.axisRight
        rightAxis.isEnabled = false

        val l = barChart.legend
        l.isEnabled = false
        l.direction = Legend.LegendDirection.LEFT_TO_RIGHT
        val mv = XYMarkerView(context)
        mv.chartView = barChart // For bounds control
        barChart.marker = mv // Set the marker to the chart
    }

    /*
柱状图添加数据
 */
    fun setBarData(barChart: BarChart, color: IntArray, x: Array<Float>, vararg yStr: Array<String>) {
        val xAxis = barChart.xAxis
        // Asks for one label per x value, without forcing that count.
        xAxis.setLabelCount(x.size, false)
        // Unlike setLineData, empty y arrays are kept as empty sets, so set indexes stay aligned
        // with yStr and color.
        val yReal = arrayOfNulls<MutableList<*>>(yStr.size)
        var values: MutableList<BarEntry>
        for (i in yStr.indices) {
            values = ArrayList()
            for (j in x.indices) {
                if (j < yStr[i].size) {
                    values.add(BarEntry(x[j], yStr[i][j].toFloat()))
                }
            }
            yReal[i] = values
        }

        val barDataSet = arrayOfNulls<BarDataSet>(yReal.size)
        if (barChart.data != null && barChart.data.dataSetCount > 0) {
            // 复用优化
            for (i in 0 until minOf(barChart.data.dataSetCount, yReal.size)) {
                barDataSet[i] = barChart.data.getDataSetByIndex(i) as BarDataSet
                barDataSet[i]?.setValues(yReal[i] as MutableList<BarEntry>)
            }
            // 更新数据
            barChart.moveViewToX(0f)
            barChart.data.notifyDataChanged()
            barChart.notifyDataSetChanged()
        } else {
            // The maximum of 7 is set only when data is first built; the reuse branch keeps
            // whatever maximum is already set.
            xAxis.axisMaximum = maxShow.toFloat()
            for (i in yReal.indices) {
             // A missing color index is caught and falls back to blue, as in setLineData.
             var color= try {
                    color[i]
                } catch (e: Exception) {
                    e.printStackTrace()
                    Color.BLUE
                }
                val multiTypeValues = yReal[i] as MutableList<BarEntry>
                val dataSet = BarDataSet(multiTypeValues, "")
                dataSet.setDrawIcons(false)
                dataSet.setColors(color)
                barDataSet[i] = dataSet
            }
            val data = BarData(*barDataSet)
            data.setDrawValues(false)
            // This width is part of the grouping layout below, where 0.34 plus the spaces adds up
            // to one x unit.
            data.barWidth = 0.34f
            barChart.data = data
        }
        /**
         * 显示区域为当前屏幕View的 “x / maxShow " 个区间
         */
        barChart.setScaleMinima((x.size / maxShow).toFloat(), 1f)
        Log.d("scale", "" + x.size / maxShow)
        barChart.animateY(1000)

        // Only exactly two sets are grouped. With width 0.34, (0.15 + 0.34) * 2 + 0.02 = 1.00, so
        // each pair fills one x unit.
        if (barChart.data.dataSetCount == 2) {
            val groupSpace = 0.02f
            val barSpace = 0.15f
            // (barSpace + bar width) * 2 + groupSpace = 1.00 -> interval per "group"
            barChart.groupBars(0f, groupSpace, barSpace)
            // Centering puts each label under its group, and the axis minimum of 0 matches the
            // start passed to groupBars.
            barChart.xAxis.setCenterAxisLabels(true)
            barChart.xAxis.axisMinimum = 0f
        }
    }


    /*
    设置每条折线是否显示
     */
    fun setIsVisible(chart: BarLineChartBase<*>, visible: Boolean) {
        // If the chart has no data yet, the null access throws and is only printed.
        try {
            for (i in 0 until chart.data.dataSetCount) {
                val set = chart.data.getDataSetByIndex(i) as DataSet<*>
                set.isVisible = visible
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
    设置数据名字
     */
    fun setLabels(chart: BarLineChartBase<*>, labels: Array<String>) {
        // The legend is switched on when any label is given but is never switched off here.
        if (labels.isNotEmpty()){
            chart.legend.isEnabled=true
        }
        for (i in labels.indices) {
            // Labels beyond the number of data sets are ignored; chart data must already be set,
            // because a null data throws outside any catch.
            if (chart.data.dataSetCount > i) {
                val set = chart.data.getDataSetByIndex(i) as IBarLineScatterCandleBubbleDataSet<*>
                set.label = labels[i]
            }
        }
        // Refreshes the chart so the legend shows the new set labels.
        chart.notifyDataSetChanged()
    }

}
