/*
 * Shows one device's month as a horizontal stacked bar chart, with one bar per day split into
 * work, standby and shutdown hours. The device id, year and month come from the arguments set by
 * create and are read in onCreate. The chart is configured once the view exists. loadData fetches
 * the records for the year and month held by the parent PlantDetailActivity and hands them to
 * updateChart, which builds the bars. onPause and onResume save and restore the scroll position,
 * and tapping a bar opens the day's detail screen with that record and a zero-padded date.
 */
package hence.matrix.digital.ui.device.fragment

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import hence.matrix.digital.R
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.digital.ui.chart.IntegerValueFormatter
import hence.matrix.digital.ui.device.activity.DeviceDetailDailyActivity
import hence.matrix.digital.ui.device.activity.PlantDetailActivity
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.DeviceChartInfo
import hence.matrix.library.utils.Arith
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.OPEN_Demonstration
import hence.matrix.library.utils.retrofit2.ErrorHandler
import kotlinx.android.synthetic.main.fragment_device_statistics_chart.*
import java.util.Calendar
import kotlin.jvm.JvmStatic
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class DeviceStatisticsChartFragment() : hence.matrix.library.base.BaseFragment(), OnChartValueSelectedListener {

    /**
     * Stays empty when no arguments were supplied; it is sent as the device id in both the request
     * and the detail intent.
     */
    private var deviceId: String = ""

    /**
     * year and month are the period the chart currently shows. A year of 0 means nothing has been
     * loaded yet, and loadData compares both with the parent activity's period to decide whether
     * to refetch.
     */
    var year = 0
    var month = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment was built without create, the arguments are null, the fields keep their
        // defaults, and year 0 forces the first load.
        arguments?.let {
            deviceId = it.getString("id", "")
            year = it.getInt("year")
            month = it.getInt("month")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_statistics_chart, container, false)
    }

    /**
     * Scroll position captured in onPause and reapplied in onResume.
     */
    var lowestVisibleX: Float = 0F

    override fun onPause() {
        super.onPause()
        // In this chart the day axis runs vertically, so this is the lowest day value currently
        // visible.
        val lowestVisibleX: Float = chart_device_real.lowestVisibleX
        this.lowestVisibleX = lowestVisibleX
        Log.e("xRange", lowestVisibleX.toString())
    }

    override fun onResume() {
        super.onResume()
        // Zoom is reset first, then the window is limited to 15 days and 12 of the 24 hours. The
        // view is moved using the saved value plus 9.2, so a saved 3.0 targets 12.2.
        chart_device_real.fitScreen()
        chart_device_real.setVisibleXRangeMaximum(15F)
        chart_device_real.setVisibleYRangeMaximum(12F, YAxis.AxisDependency.LEFT)
        chart_device_real.moveViewTo(0F, lowestVisibleX + 9.2F, YAxis.AxisDependency.LEFT)
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // The cast throws if the entry is null or carries no DeviceChartInfo. Entries built in
        // updateChart always carry their record.
        val info = e?.data as DeviceChartInfo
        val intent = Intent(context, DeviceDetailDailyActivity::class.java)
        intent.putExtra("info", info)
        intent.putExtra("id", deviceId)
        // Month and day are padded to two digits, so month 3 and day 7 give "-03-07", while month
        // 11 and day 21 give "-11-21". dtime must parse as an integer.
        intent.putExtra("date", "$year-${if (month > 9) month else "0$month"}-${if (info.dtime.toInt() > 9) info.dtime else "0" + info.dtime}")
        startActivity(intent)
        // Clears the selection after one second so the bar is not left highlighted when the user
        // returns.
        chart_device_real.postDelayed({ chart_device_real.highlightValues(null) }, 1000)
    }

    override fun onNothingSelected() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupChart(chart_device_real)
    }

    /**
     * Touch and drag are enabled but all scaling is off, so the user can scroll without zooming.
     * The legend is hidden and the hour axis is fixed to 0–24.
     */
    private fun setupChart(chart: HorizontalBarChart) {
        val textColor = chart.context.resources.getColor(R.color.text_data)
        val description: Description = chart.description
        description.isEnabled = false
        chart.setTouchEnabled(true)
        chart.dragDecelerationFrictionCoef = 0.9f
        chart.isDragEnabled = true
        chart.setScaleEnabled(true)
        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(false)
        chart.isHighlightFullBarEnabled = false
        chart.isHighlightPerDragEnabled = false
        chart.setPinchZoom(false)
        chart.isScaleXEnabled = false
        chart.isScaleYEnabled = false
        chart.setNoDataText("")
        val legend: Legend = chart.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        legend.form = Legend.LegendForm.SQUARE
        legend.formSize = 9f
        legend.textSize = 11f
        legend.xEntrySpace = 10f
        legend.isEnabled = false
        val xAxis: XAxis = chart.xAxis
        xAxis.textSize = 10f
        xAxis.textColor = Color.WHITE
        xAxis.setDrawGridLines(true)
        xAxis.granularity = 1f
        xAxis.gridColor = textColor
        // The second gridColor assignment is the one that takes effect: line_chart, or white when
        // the context is unavailable.
        xAxis.gridColor = chart.context?.resources?.getColor(R.color.line_chart) ?: Color.WHITE
        // With granularity 1 this asks for up to one label per day of a 31-day month.
        xAxis.labelCount = 31
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.valueFormatter = IntegerValueFormatter()
        xAxis.typeface = typeface
        val leftAxis: YAxis = chart.axisLeft
        leftAxis.axisMinimum = 0f
        leftAxis.axisMaximum = 24f
        leftAxis.enableGridDashedLine(6f, 10f, 0f)
        leftAxis.gridColor = chart.context?.resources?.getColor(R.color.line_chart) ?: Color.WHITE
        leftAxis.textColor = Color.WHITE
        // Forcing 7 evenly spaced labels over 0–24 puts them at 0, 4, 8 … 24 hours.
        leftAxis.setLabelCount(7, true)
        leftAxis.isEnabled = true
        leftAxis.textSize = 10f
        chart.extraTopOffset = 12F
        leftAxis.typeface = typeface
        leftAxis.yOffset = 4f
        val rightAxis = chart.axisRight
        // The right axis is hidden but gets the same 0–24 range as the left axis.
        rightAxis.isEnabled = false
        rightAxis.axisMinimum = 0f
        rightAxis.axisMaximum = 24f
        chart.marker = null
        chart.setOnChartValueSelectedListener(this)
    }

    override fun loadData() {
        // The cast throws if the fragment is hosted by any other activity.
        val parent = activity as PlantDetailActivity
        // A refetch happens when the flag from the base class is set, when nothing has loaded yet,
        // or when the parent's year or month differs from what is shown.
        if (refreshable || year == 0 || year != parent.year || month != parent.month) {
            RetrofitUtil.createDeviceApi().GetPowerinfo(
                "1",
                LocalData.getInstance().userInfo.token,
                deviceId,
                "${parent.year}",
                "${parent.month}"
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<DeviceChartInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        // Registers the subscription in compositeDisposable. The safe calls guard
                        // against the view already being gone, and the chart shows a waiting
                        // message while the request runs.
                        compositeDisposable.add(d)
                        chart_device_real?.setNoDataText("查询中，请稍后")
                        chart_device_real?.clear()
                    }

                    override fun onNext(result: DataResult<ArrayList<DeviceChartInfo>>) {
                        // "00" marks success. The period is recorded before updateChart so the
                        // date labels use it, and a null data list returns before drawing or the
                        // demonstration step.
                        if (result.rescode == "00") {
                            this@DeviceStatisticsChartFragment.year = parent.year
                            this@DeviceStatisticsChartFragment.month = parent.month
                            refreshable = false
                            updateChart(result.data ?: return)
                            // In demonstration mode, open the first day's details automatically
                            if (OPEN_Demonstration == 8){
                                if (result.data == null || result.data!!.isEmpty()){
                                }else{
                                    // After 400 ms the first record as received is opened.
                                    // Resetting OPEN_Demonstration to 0 makes this happen only
                                    // once.
                                    chart_device_real.postDelayed({
                                        val intent = Intent(context, DeviceDetailDailyActivity::class.java)
                                        val info = result.data!![0]
                                        intent.putExtra("info", info)
                                        intent.putExtra("id", deviceId)
                                        intent.putExtra("date", "$year-${if (month > 9) month else "0$month"}-${if (info.dtime.toInt() > 9) info.dtime else "0" + info.dtime}")
                                        startActivity(intent)
                                        OPEN_Demonstration = 0
                                    }, 400L)
                                }
                            }

                        } else {
                            // year and month are not updated on failure, so if the period still
                            // differs, the next loadData call requests again.
                            refreshable = false
                            chart_device_real.setNoDataText(result.msg)
                            chart_device_real.clear()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Leaves year, month and refreshable unchanged, so the next loadData
                        // retries under the same conditions.
                        ErrorHandler.toastError(e)
                    }

                    override fun onComplete() {}
                })
        }
    }

    @TargetApi(23)
    private fun updateChart(datas: ArrayList<DeviceChartInfo>) {
        val values = ArrayList<BarEntry>()
        val colors = ArrayList<Int>()
        // Records are walked from last to first, but each bar sits at x equal to its day. Each
        // record adds one three-segment entry (work, standby, shutdown) and one green/yellow/red
        // colour triple that lines up with those segments.
        for (i in datas.size - 1 downTo 0) {
            val data = datas[i]
            // Builds a label from year, month and day for the detail screen.
            data.date = "${year}年${month}月${data.dtime}"
            // Today is capped at the hours elapsed so far, for example 14:30 gives 14.5; any other
            // day uses 24.
            val value = if (isToday(data)) {
                val c = Calendar.getInstance()
                c.get(Calendar.HOUR_OF_DAY).toFloat() + c.get(Calendar.MINUTE) / 60F
            } else 24F
            // Arith.subStr receives the cap together with the standby and work times. Its result
            // becomes the third segment and is stored on the record.
            val shutdownTime = Arith.subStr(value.toString(), data.standbyTime, data.workTime)
            values.add(BarEntry(data.dtime.toFloat(), floatArrayOf(data.workTime.toFloat(), data.standbyTime.toFloat(), shutdownTime.toFloat()), data))
            colors.add(resources.getColor(R.color.green_block))
            colors.add(resources.getColor(R.color.yellow_block))
            colors.add(resources.getColor(R.color.red_block))
            data.shutdownTime = shutdownTime
        }
        // When a data set already exists, only its values are replaced. The colours and axis
        // spacing from the first build stay in place.
        if (chart_device_real.data != null && chart_device_real.data.dataSetCount > 0) {
            val set1 = chart_device_real.data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            chart_device_real.data!!.notifyDataChanged()
            chart_device_real.notifyDataSetChanged()
        } else {
            // Pads the day axis so a short list still spans a 31-day month; for example, 10
            // records add 21.5 units before the first day.
            chart_device_real.xAxis.setSpaceMin(31.5f - datas.size)
            val set1 = BarDataSet(values, "工作状态")
            set1.setColors(colors)
            val dataSets = ArrayList<IBarDataSet?>()
            dataSets.add(set1)
            val data = BarData(dataSets)
            data.setDrawValues(false)
            data.isHighlightEnabled = true
            // Each bar takes 0.4 of one day's slot.
            data.barWidth = 0.4f
            chart_device_real.data = data
        }
        if (values.isNotEmpty()) {
            chart_device_real.setVisibleXRangeMaximum(15F)
        }
        chart_device_real.setVisibleYRangeMaximum(12F, YAxis.AxisDependency.LEFT)
        // Moves the view to the entry count, for example 30 for 30 records, then animates the bars
        // growing along the hour axis.
        chart_device_real.moveViewTo(0F, chart_device_real.data.entryCount.toFloat(), YAxis.AxisDependency.LEFT)
        chart_device_real.animateY(500)
    }

    private fun isToday(data: DeviceChartInfo): Boolean {
        // Compares the shown period and the record's day with the device clock. Calendar.MONTH is
        // zero-based, hence the +1.
        return year == Calendar.getInstance().get(Calendar.YEAR) && month == Calendar.getInstance().get(Calendar.MONTH) + 1 && data.dtime.toInt() == Calendar.getInstance().get(Calendar.DATE)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun create(year: Int, month: Int, id: String) = DeviceStatisticsChartFragment().apply {
            arguments = Bundle().apply {
                putString("id", id)
                putInt("year", year)
                putInt("month", month)
            }
        }
    }

}
