/*
 * Shows one device's status history for a month as a horizontal stacked bar chart, with one bar
 * per day split into consecutive time segments colored by status. The year and month come from the
 * hosting PlantDetailActivity. loadData fetches the month's records on an IO thread and hands a
 * successful result to renderChart on the main thread. renderChart groups the records by date into
 * the shared records map, gives each day a start at midnight and an end time, adds a full-day
 * placeholder for every day without data, and turns each day into its own BarDataSet.
 * configureChart styles the chart once in onViewCreated, so renderChart only sets the data and
 * viewport limits. The map is emptied in onSubscribe before each fetch, because renderChart
 * appends to whatever lists it already holds.
 */
package hence.matrix.digital.ui.device.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.digital.R
import hence.matrix.digital.bean.DeviceRealStatus
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.digital.ui.chart.DayTimeValueFormatter
import hence.matrix.digital.ui.chart.IntegerValueFormatter
import hence.matrix.digital.ui.chart.StatusMarkerView
import hence.matrix.digital.ui.device.activity.DeviceStatusColors
import hence.matrix.digital.ui.device.activity.PlantDetailActivity
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.FormatUtil
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.StringUtils
import hence.matrix.library.utils.toast.ToastCompat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import kotlin.math.abs

/**
 * 实时状态图表
 */
class DeviceRealTimeChartFragment : BaseFragment() {
    companion object {

        /**
         * Puts the year, the 1-based month and the device id into the arguments bundle, which
         * onCreate reads back.
         */
        @JvmStatic
        fun newInstance(year: Int, month: Int, id: String): DeviceRealTimeChartFragment {
            val deviceFragment = DeviceRealTimeChartFragment()
            val bundle = Bundle()
            bundle.putInt("year", year)
            bundle.putInt("month", month)
            bundle.putString("id", id)
            deviceFragment.arguments = bundle
            return deviceFragment
        }
    }

    private var deviceId: String = ""
    /**
     * Holds the segments for each day, keyed by the "yyyy-MM-dd" date text, with each day's list
     * in time order; renderChart fills it and onSubscribe clears it.
     */
    var records = HashMap<String, ArrayList<DeviceRealStatus>>()
    //设置横向显示条目
    private val visibleXRange: Float = 15f
    /**
     * Starts from the arguments and is replaced by the activity's year and month after a
     * successful fetch; loadData compares these values to skip a reload. The month is 1-based.
     */
    var year = 0
    var month = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            year = it.getInt("year")
            month = it.getInt("month")
            deviceId = it.getString("id") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_device_real_time_chart, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Styles the chart once the layout exists; renderChart later looks up the same view by its
        // id.
        configureChart(requireView().findViewById(R.id.chart_device_status))
    }

    private fun getDaySpan(dataList: ArrayList<DeviceRealStatus>): Int {
        val lastDay =
            dataList[dataList.size - 1].devTime?.split(" ")?.get(0)?.split("-")?.get(2)
        val firstDay = dataList[0].devTime?.split(" ")?.get(0)?.split("-")?.get(2)
        return abs(lastDay!!.toInt() - firstDay!!.toInt())
    }

    /**
     * 初始化图表
     */
    @Suppress("DEPRECATION")
    private fun configureChart(chart: HorizontalBarChart) {

        chart.description.apply { isEnabled = false }

        chart.setTouchEnabled(true)

        //拖动减速
        chart.dragDecelerationFrictionCoef = 0.9f
// 启用/禁用图表上的拖动，移动，缩放和选择
        chart.isDragEnabled = true
        //启用/禁用图表上的缩放
        chart.setScaleEnabled(true)

        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(false)
        //全位高亮
        chart.setHighlightFullBarEnabled(false)

        // 拖动时不高亮
        chart.isHighlightPerDragEnabled = false
        chart.setPinchZoom(false)
        chart.setScaleXEnabled(true)
        chart.setScaleYEnabled(false)
        chart.setNoDataText("")
        val l = chart.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.form = Legend.LegendForm.SQUARE
        l.formSize = 9f
        l.textSize = 11f
        l.xEntrySpace = 10f
        //隐藏图例
        l.isEnabled = false
        val xAxis = chart.xAxis
        xAxis.textSize = 10f
        xAxis.textColor = Color.WHITE
        xAxis.setDrawGridLines(true)
        // Granularity 1 with IntegerValueFormatter gives one whole-number label per day, matching
        // the day-of-month x value of each BarEntry.
        xAxis.granularity = 1f
        xAxis.gridColor = chart.context?.resources?.getColor(R.color.line_chart)
            ?: Color.WHITE
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        //x轴显示值设置
        xAxis.valueFormatter = IntegerValueFormatter()
        val leftAxis = chart.axisLeft
        leftAxis.axisMinimum = 0f
        // The value axis spans 0 to 86400 (24*60*60), so a day whose segment durations add up to
        // 86400 fills its whole bar.
        leftAxis.axisMaximum = 24f * 60 * 60
        leftAxis.textColor = Color.WHITE
        leftAxis.enableGridDashedLine(6f, 10f, 0f) // 網格
        leftAxis.gridColor = chart.context?.resources?.getColor(R.color.line_chart)
            ?: Color.WHITE
        // Forcing 7 labels over 0..86400 places one label every 14400 units (86400 / 6 gaps).
        leftAxis.setLabelCount(7, true)
        leftAxis.isEnabled = true
        leftAxis.textSize = 10f
        leftAxis.valueFormatter = DayTimeValueFormatter(false)
        chart.extraTopOffset = 12f
        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false
        rightAxis.axisMinimum = 0f
        rightAxis.axisMaximum = 24f * 60 * 60
        //设置图表
        val mv = chart.context?.let {
            StatusMarkerView(it)
        }
        // The marker is set only when the chart has a context; otherwise no marker is attached.
        mv?.let {
            it.setChartView(chart)
            chart.marker = it
        }
    }

    /**
     * 渲染图表
     */
    @SuppressLint("SimpleDateFormat")
    private fun renderChart(dataList: ArrayList<DeviceRealStatus>) {
        // Reading the time once means the today check, today's end time and the day count all use
        // the same instant.
        val now = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val today = dateFormat.format(now.time)
        //处理数据
        for (i in dataList.indices) {
            // The date part of devTime, the text before the first space, is the map key. The
            // boundary checks below compare it with the neighbouring records, so the list is
            // expected to be in time order.
            val currentDay = dataList[i].devTime?.split(" ")?.get(0)
            // This local list hides the field; it is the day's existing list, or a new one that is
            // stored in the map at the end of the iteration.
            val records = if (currentDay != null) {
                records[currentDay] ?: ArrayList()
            } else {
                ArrayList()
            }
            //首个数据为初始值 00:00:00
            val dayTime = 0
            val nightTime = 0
            // The first record gets a segment before it that runs from 00:00:00.000 up to its own
            // time, with status 2 as the starting state.
            if (i == 0) {
                records.add(
                    DeviceRealStatus(
                        deviceId,
                        "$currentDay 00:00:00.000",
                        dataList[i].devTime,
                        dayTime,
                        nightTime,
                        2
                    )
                )
            } else {
                val lastDay = dataList[i - 1].devTime?.split(" ")?.get(0)
                // When the date changes, the new day opens with a segment from midnight up to this
                // record that carries the previous record's status. For example, status 1 at 23:00
                // on day 5, followed by a record at 01:00 on day 6, gives day 6 a status-1 segment
                // from 00:00 to 01:00.
                if (currentDay != lastDay) {
                    records.add(
                        DeviceRealStatus(
                            deviceId, "$currentDay 00:00:00.000", dataList[i].devTime,
                            dayTime,
                            nightTime,
                            dataList[i - 1].status
                        )
                    )
                }

            }

            val dataEntry = dataList[i]
            // nextTime closes each segment: the very last record ends at the current time if its
            // date is today, and at "24:00:00.000" otherwise.
            if (i == dataList.size - 1) {
                //当天最后一条，下次日期为当天日期 当前时间
                if (currentDay == today) {
                    dataEntry.nextTime =
                            "$currentDay ${SimpleDateFormat("HH:mm:ss.SSS").format(now.time)}"
                } else {
                    //其余日期取最后一条，下次数据为当天日期 24时
                    dataEntry.nextTime = "$currentDay 24:00:00.000"
                }
            } else {
                // A record followed by a record from another day ends at 24:00 of its own day;
                // otherwise it ends where the next record starts.
                if (currentDay != dataList[i + 1].devTime?.split(" ")?.get(0)) {
                    //非当前日期，最后一条下次时间为当天 24点
                    dataEntry.nextTime = "$currentDay 24:00:00.000"
                } else {
                    dataEntry.nextTime = dataList[i + 1].devTime
                }
            }
            records.add(dataEntry)
            // A record without devTime returns from renderChart here, so the chart receives no
            // data in that call.
            this.records[currentDay ?: return] = records
        }
        // The days to fill run up to today's day of the month when the shown year and month are
        // the current ones; otherwise they run to the month's length from getActualMaximum.
        val days = if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1) {
            now.get(Calendar.DAY_OF_MONTH)
        } else {
            val monthCal = Calendar.getInstance()
            // Setting the day to 1 before changing year and month stops a date such as the 31st
            // from rolling into the next month.
            monthCal.set(Calendar.DAY_OF_MONTH, 1)
            monthCal.set(Calendar.YEAR, year)
            monthCal.set(Calendar.MONTH, month - 1)
            monthCal.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        //填充其余数据
        for (i in 1..days) {
            // Zero-padding the month and day makes the keys match the date text from devTime;
            // month 3, day 7 gives "...-03-07".
            val key = "$year-${StringUtils.padLeft(month.toString(), 2, '0')}-${StringUtils.padLeft(
                i.toString(),
                2,
                '0'
            )}"
            // Each day without records gets one status-2 segment from 00:00:00.000 to
            // 24:00:00.000.
            if (!this.records.containsKey(key)) {
                val records = ArrayList<DeviceRealStatus>()
                val dayTime = 0
                val nightTime = 0
                records.add(
                    DeviceRealStatus(
                        deviceId, "$key 00:00:00.000", "$key 24:00:00.000",
                        dayTime,
                        nightTime,
                        2
                    )
                )
                this@DeviceRealTimeChartFragment.records[key] = records
            }
        }

        val dataSets = ArrayList<BarDataSet>()
        //数据处理完成，处理成图表数据
        for ((key, value) in this.records) {
            // Each day becomes a single BarEntry whose y values are the segment durations in
            // order, so the segments stack into one bar.
            val entries = ArrayList<BarEntry>()
            val subPartTimes = ArrayList<Float>()
            //每组数据的颜色
            val subPartColors = ArrayList<Int>()
            for (v in value) {
                // Durations come from FormatUtil.timeDuring on each segment's end and start. A
                // null time, or a missing context below, returns from renderChart before the chart
                // gets data.
                subPartTimes.add(FormatUtil.timeDuring(v.nextTime ?: return, v.devTime ?: return))
                // The colour index is status + 1 into DeviceStatusColors.colorResIds(), so status
                // 0 uses index 1 and status 2 uses index 3; status -2 maps to index 4.
                subPartColors.add(
                    ContextCompat.getColor(
                        context ?: return, when (v.status) {
                            -2 -> DeviceStatusColors.colorResIds()[4]
                            else -> DeviceStatusColors.colorResIds()[v.status + 1]
                        }
                    )
                )
            }
            //添加一天的数据
            entries.add(BarEntry(key.split("-")[2].toFloat(), subPartTimes.toFloatArray(), value))
            // One data set per day lets each bar carry its own colour for each segment. The day's
            // records are attached as the entry's data. Bar positions come from the day number in
            // the key, not from the map's iteration order.
            val dataSet = BarDataSet(entries, key)
            dataSet.setColors(subPartColors)
            dataSets.add(dataSet)
        }

        val chart = requireView().findViewById<HorizontalBarChart>(R.id.chart_device_status)

        val xAxis = chart.xAxis
        //x轴显示多个项目时,设置间距
        xAxis.spaceMin = 32 - 0.5f - records.size
        // 31 labels cover the longest month.
        xAxis.labelCount = 31

        val chartData = BarData(dataSets)
        chartData.setDrawValues(false)
        //控制BarEntry宽度
        chartData.barWidth = 0.4f


        // After the data is set, at most 15 days are visible at once. The value axis cannot zoom
        // below a 360-unit window, or below the full 86400 when the fetched list was empty.
        chart.data = chartData
        // 限制可见x范围
        chart.setVisibleXRangeMaximum(visibleXRange)
        // 限定可见Y轴范围
        chart.setVisibleYRangeMinimum(
            if (dataList.size == 0) 24f * 60 * 60 else 6f * 60,
            YAxis.AxisDependency.LEFT
        )
        chart.moveViewTo(0f, dataSets.size.toFloat(), YAxis.AxisDependency.LEFT)
        // 动画加载
        chart.animateY(500)
    }

    /**
     * 加载数据
     */
    override fun loadData() {
        val activity =
            activity as PlantDetailActivity
        // Skips the request when refreshable is false and the month already shown matches the
        // activity's month; a year of 0 means nothing has been loaded yet.
        if (!refreshable && year != 0 && year == activity.year && month == activity.month) {
            return
        }
        // The request date is the year followed by the zero-padded month; month 3 becomes "03".
        val date =
            activity.year.toString() + StringUtils.padLeft(activity.month.toString(), 2, '0')
        // The request runs on an IO thread, and results are delivered on the main thread, where
        // the chart is updated.
        RetrofitUtil.createDeviceApi().getRevRealTimeChart1(
            99999, -1, 0, LocalData.getInstance().userInfo
                .token, deviceId, date
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ArrayList<DeviceRealStatus>>> {
                override fun onNext(response: DataResult<ArrayList<DeviceRealStatus>>) {
                    when (response.rescode) {
                        "00" -> {
                            // The year and month are set before renderChart because its
                            // placeholder fill builds its keys from them.
                            year = activity.year
                            month = activity.month
                            refreshable = false
                            response.data?.let { renderChart(it) }
                        }
                        "01" -> {
                            // Code "01" shows the response message as the chart's empty text and
                            // clears the chart. Setting refreshable to false stops the same month
                            // from being requested again.
                            refreshable = false
                            requireView().findViewById<HorizontalBarChart>(R.id.chart_device_status)
                                .setNoDataText(response.msg)
                            requireView().findViewById<HorizontalBarChart>(R.id.chart_device_status)
                                .clear()
                        }
                        else -> {
                            // Other codes only show a toast and leave refreshable unchanged, so
                            // the next loadData call requests the data again.
                            ToastCompat.show(response.msg)
                        }
                    }
                }

                override fun onError(error: Throwable) {
                    // Uses view? so an error that arrives when the fragment has no view changes
                    // nothing; otherwise the error message becomes the empty-chart text.
                    view?.findViewById<HorizontalBarChart>(R.id.chart_device_status)
                        ?.setNoDataText(error.message)
                    view?.findViewById<HorizontalBarChart>(R.id.chart_device_status)?.clear()
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                    view?.findViewById<HorizontalBarChart>(R.id.chart_device_status)
                        ?.setNoDataText("数据量大请耐心等待,部分机型可能会卡顿")
                    view?.findViewById<HorizontalBarChart>(R.id.chart_device_status)?.clear()
                    // Clearing at subscription, before any result arrives, lets renderChart start
                    // from an empty map; without this, a later load would add segments to the
                    // previous lists.
                    records.clear()
                }

                override fun onComplete() {}
            })
    }
}
