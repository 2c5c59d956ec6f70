/*
 * Shows one device's status over a single day as one stacked horizontal bar, where each segment's
 * length is the time between two status records and its colour comes from the record's status.
 * onCreate reads the arguments and onViewCreated configures the chart. loadCachedData then either
 * redraws from the JSON cached under "chart" or calls loadData to fetch it. Both routes pass the
 * record list to buildChartData, which groups records by date into statusByDate, fills gaps, and
 * stores barData. updateChartView then applies the current hour window to the chart. The window is
 * kept as seconds in rangeStart/rangeEnd, derived from the "Time" preference, and the picker in
 * onViewCreated can change it.
 */
package hence.matrix.digital.ui.device.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson

import com.github.mikephil.charting.charts.BarLineChartBase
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
import hence.matrix.digital.ui.chart.EmptyValueFormatter
import hence.matrix.digital.ui.chart.StatusMarkerView
import hence.matrix.digital.ui.device.activity.DailyChartLandAcitivity
import hence.matrix.digital.ui.device.activity.DeviceStatusColors
import hence.matrix.library.base.AppConfig
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.HourPickerDialogFragment
import hence.matrix.library.utils.FormatUtil
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.PreferencesUtils
import hence.matrix.library.utils.toast.ToastCompat

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.math.abs
import kotlin.math.min

class DeviceRealTimeDailyFragment : BaseFragment() {

    /**
     * Filled from the fragment arguments in onCreate; `date` selects which day's group from
     * statusByDate is drawn.
     */
    private var date: String = ""
    private var deviceId: String = ""
    private var landscape: Boolean = false

    /**
     * Persisted as "H:00~H:00" and shared with the picker, which writes the new value back under
     * the same "Time" key.
     */
    private var timeRange: String =
        PreferencesUtils.getStringPreferences(AppConfig.packageName, "Time", "0:00~24:00")

    /**
     * Turns the start hour into seconds for the value axes, e.g. "8:00~18:00" gives "8" and then
     * 28800f; only the literal ":00" is removed, so "20:00" stays "20".
     */
    private var rangeStart = (timeRange.split("~")[0].replace(":00", "").toInt()
            * 3600.0f)
    /**
     * End hour in seconds, so the default "24:00" gives 86400f and the axes span the whole day.
     */
    private var rangeEnd = (timeRange.split("~")[1].replace(":00", "").toInt()
            * 3600.0f)

    /**
     * Keyed by the "yyyy-MM-dd" part of devTime; buildChartData appends to existing lists, and
     * only onSubscribe in loadData clears the map.
     */
    var statusByDate = HashMap<String, ArrayList<DeviceRealStatus>>()

    /**
     * Stays null until the first build; the time picker only redraws once this is set.
     */
    private var barData: BarData? = null

    /**
     * Holds the running zoom animation so animateToRange can cancel it before starting another,
     * and onDestroyView can cancel it too.
     */
    private var animator: ValueAnimator? = null

    /**
     * Needs a non-empty list, since it indexes the first and last items. It takes the day-of-month
     * field from the last record's devTime and returns it as a positive number: a date part ending
     * in "-17" gives 17. If the last record has no devTime, it returns the first record's day as a
     * negative number.
     */
    private fun computeDayDiff(dataList: ArrayList<DeviceRealStatus>): Int {
        val lastDate = dataList[dataList.size - 1].devTime?.split(" ")
            ?.get(0)?.split("-")?.get(2)
        val startDate = dataList[0].devTime?.split(" ")
            ?.get(0)?.split("-")?.get(2)
        return if (lastDate != null) {
            abs((lastDate).toInt())
        } else if (startDate != null) {
            -((startDate).toInt())
        } else {
            -((startDate)!!.toInt())
        }
    }

    /**
     * Redraws from the last response stored under "chart" without a request; when the cache is
     * empty, or posting or parsing fails, it calls loadData instead. The cached list is whatever
     * the last successful fetch saved, and buildChartData draws only its group matching `date`.
     */
    private fun loadCachedData() {
        val json = PreferencesUtils.getStringPreferences(AppConfig.packageName, "chart", "")
        if (json.isNotEmpty()) {
            try {
                requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily)
                    .postDelayed(object : Runnable {
                        override fun run() {
                            // The 200 ms delay can outlive the fragment's view, and buildChartData
                            // needs requireView().
                            if (view == null) return
                            try {
                                val list = Gson()
                                    .fromJson(
                                        json,
                                        DeviceRealStatusListToken().type
                                    ) as ArrayList<DeviceRealStatus>?
                                if (list != null) {
                                    buildChartData(list)
                                }
                            } catch (ex: Exception) {
                                loadData()
                            }
                        }
                    }, 200)
            } catch (ex: Exception) {
                loadData()
            }
        } else {
            loadData()
        }
    }

    /**
     * In a HorizontalBarChart the x axis runs vertically and holds the single bar at x = 1. The
     * left and right y axes run horizontally over rangeStart..rangeEnd seconds of the day. Only
     * the right axis shows labels. Horizontal scaling is allowed only in landscape, and the legend
     * is turned off.
     */
    private fun configureChart(chart: HorizontalBarChart) {
        chart.apply {
            description.isEnabled = false
            setTouchEnabled(true)
            dragDecelerationFrictionCoef = 0.8f
            isDragEnabled = true
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            setDrawValueAboveBar(false)
            isHighlightFullBarEnabled = false
            isHighlightPerDragEnabled = false
            setPinchZoom(false)
            setScaleXEnabled(landscape)
            isScaleYEnabled = false
            setNoDataText("")
            legend.apply {
                verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
                horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
                orientation = Legend.LegendOrientation.HORIZONTAL
                setDrawInside(false)
                form = Legend.LegendForm.SQUARE
                formSize = 9f
                textSize = 11f
                xEntrySpace = 10f
                isEnabled = false
            }
            xAxis.apply {
                textSize = 10f
                textColor = Color.WHITE
                setDrawGridLines(false)
                setDrawAxisLine(false)
                granularity = 1.0f
                // -0x1 is the colour int -1, opaque white, used when no context is attached.
                gridColor = context?.resources?.getColor(R.color.divider_light) ?: -0x1
                axisLineColor = gridColor
                position = XAxis.XAxisPosition.BOTTOM
                valueFormatter = EmptyValueFormatter()
                spaceMax = 1f
                spaceMin = 1f
                // With the only bar at x = 1, a minimum of 0.5 and 1 unit of space on each side
                // keep the bar away from the chart edges.
                axisMinimum = 0.5f
            }
            axisLeft.apply {
                isEnabled = true
                axisMinimum = rangeStart
                axisMaximum = rangeEnd
                setDrawAxisLine(true)
                setDrawGridLines(false)
                setDrawLabels(false)
            }
            axisRight.apply {
                isEnabled = true
                axisMinimum = rangeStart
                axisMaximum = rangeEnd
                textColor = Color.parseColor("#A2A2A9")
                enableGridDashedLine(6f, 10f, 0f)
                gridColor = context?.resources?.getColor(R.color.divider_light) ?: -1
                setDrawAxisLine(true)
                axisLineColor = gridColor
                // Forced label counts spread the ticks evenly; over 0–86400 s, 5 labels fall every
                // 6 hours and 13 labels every 2 hours.
                setLabelCount(if (landscape) 13 else 5, true)
                valueFormatter = DayTimeValueFormatter(landscape)
                typeface = this@DeviceRealTimeDailyFragment.typeface
                yOffset = -5f
                textSize = 11f
            }
            // The marker is attached only when a context exists; it gets the chart so it can read
            // highlighted entries.
            context?.run {
                (StatusMarkerView(this)).let {
                    it.chartView = chart
                    marker = it
                }
                setExtraOffsets(8f, 0f, 24f, 34f)
            }
        }
    }

    /**
     * Treats the list as chronological and never sorts it. The first record gets a filler segment
     * from midnight with the fixed status 2. A record that starts a new date gets a filler from
     * midnight that carries the previous record's status. Each record's nextTime is set to the
     * next record's devTime, or to "24:00:00.000" if the next record falls on another date. The
     * last record ends at the current time if it is today, or at 24:00 otherwise.
     */
    private fun buildChartData(dataList: ArrayList<DeviceRealStatus>) {
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd")
        val today = format.format(calendar.time)
        var last: String?
        Log.e("okhttp_time", "1")
        for (i in 0 until dataList.size) {
            // A null devTime gives a null date here, and the `?: return` below then aborts the
            // whole build without drawing anything.
            val currentDate = dataList[i].devTime?.split(" ")?.get(0)
            var vals = statusByDate[currentDate] ?: ArrayList()
            if (i == 0) {
                vals.add(
                    DeviceRealStatus(
                        deviceId,
                        "$currentDate 00:00:00.000",
                        dataList[i].devTime,
                        0,
                        0,
                        2
                    )
                )
            } else {
                last = dataList[i - 1].devTime?.split(" ")
                    ?.get(0)
                if (currentDate != last) {
                    vals.add(
                        DeviceRealStatus(
                            deviceId,
                            "$currentDate 00:00:00.000",
                            dataList[i].devTime,
                            0,
                            0,
                            dataList[i - 1].status
                        )
                    )
                }
            }
            // Example for a past `date` with records at 08:00 and 10:30: filler 00:00–08:00, then
            // 08:00–10:30, then 10:30–24:00, giving three stacked segments.
            val item = dataList[i].apply {
                nextTime = if (i == dataList.size - 1) {
                            if (currentDate == today) {
                                "$currentDate ${SimpleDateFormat("HH:mm:ss.SSS").format(calendar.time)}"
                            } else {
                                "$currentDate 24:00:00.000"
                            }
                } else {
                    val next = dataList[i + 1].devTime?.split(" ")?.get(0)
                    if (currentDate != next) {
                        "$currentDate 24:00:00.000"
                    } else {
                        dataList[i + 1].devTime
                    }
                }
            }
            vals.add(item)
            if (vals.isNotEmpty()) {
                statusByDate[currentDate ?: return] = vals
            }
        }
        Log.e("okhttp_time", "2")
        val dataSets = ArrayList<BarDataSet>()
        // Only the group whose key equals `date` becomes a data set, so other dates in the list
        // are grouped but not drawn.
        for ((key, values) in statusByDate) {
            if (key == date) {
                val yVals = ArrayList<BarEntry>()
                val vals = ArrayList<Float>()
                val colors = ArrayList<Int>()
                for (item in values) {
                    // Each stack value comes from FormatUtil.timeDuring(nextTime, devTime); a
                    // missing time or a detached context returns from the method, leaving the
                    // previous chart data in place.
                    vals.add(FormatUtil.timeDuring(item.nextTime ?: return, item.devTime ?: return))
                    colors.add(
                        ContextCompat.getColor(
                            context ?: return,
                            if (item.status == -2) {
                                // Colour index is status + 1, so status 0 takes index 1 and the
                                // status 2 filler takes index 3; status -2 is sent to index 4.
                                DeviceStatusColors.colors()[4]
                            } else {
                                DeviceStatusColors.colors()[item.status + 1]
                            }
                        )
                    )
                }
                // One stacked entry at x = 1 holds every segment, and the record list goes in as
                // entry data for the marker to read.
                yVals.add(BarEntry(1f, vals.toFloatArray(), values))
                val set = BarDataSet(yVals, key)
                set.colors = colors
                dataSets.add(set)
            }
        }
        // If no key matched `date`, this is an empty BarData, and the chart is redrawn with no
        // bars.
        barData = BarData(dataSets)
        barData?.setDrawValues(false)
        // Highlighting, and with it the marker, works only in landscape.
        barData?.isHighlightEnabled = landscape
        barData?.barWidth = 0.5f
        Log.e("okhttp_time", "3")
        updateChartView()
    }

    /**
     * Reapplies the axis bounds before setting data, because the time picker changes
     * rangeStart/rangeEnd after configureChart has run. In landscape, the visible width is limited
     * to at most 12 h (43200 s) or the full window if that is shorter, and to at least 12 min (720
     * s). For "8:00~18:00", the maximum becomes 36000 s.
     */
    private fun updateChartView() {
        val chart = requireView().findViewById<BarLineChartBase<*>>(R.id.chart_device_daily)

        val leftAxis = chart.axisLeft
        leftAxis.let {
            it.axisMinimum = rangeStart
            it.axisMaximum = rangeEnd
        }

        val rightAxis = chart.axisRight
        rightAxis.let {
            it.axisMinimum = rangeStart
            it.axisMaximum = rangeEnd
        }
        requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily).apply {
            data = barData
            if (landscape) {
                setVisibleYRangeMaximum((kotlin.math.min(43200.0f, rangeEnd - rangeStart)), YAxis.AxisDependency.RIGHT)
                setVisibleYRangeMinimum(720.0f, YAxis.AxisDependency.RIGHT)
            }
            animateY(500)
        }
    }

    /**
     * Landscape hides the title, label row and full-screen button, since the chart is already
     * shown full screen; portrait puts the date before a fixed caption in the title.
     */
    private fun setView() {
        if (landscape) {
            requireView().findViewById<TextView>(R.id.tv_bar_title).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_label).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.iv_full).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_bar_title).text = "$date" + "设备工作实时状态图"
        }
    }

    /**
     * Zooms the visible horizontal span from its current width to min(targetEnd, window length)
     * over 200 ms. The start width is 86400 divided by the chart's scaleX, so scaleX 2 starts at
     * 43200. If the right axis has no computed label values yet, the method returns without
     * animating.
     */
    fun animateToRange(targetEnd: Float) {
        val targetX = min(targetEnd, rangeEnd - rangeStart)
        val startTargetX = 86400.0f / requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily).scaleX
        Log.e("animateToRange", requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily).scaleX.toString())
        if (requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily).axisRight.mEntries.isEmpty()) {
            return
        }
        // The first right-axis label value serves as the anchor that every frame scrolls back to,
        // so the zoom stays on the same place.
        val x = requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily).axisRight.mEntries[0]
        if (animator != null) {
            animator!!.cancel()
        }
        animator = ValueAnimator.ofFloat(startTargetX, targetX)
        if (animator == null) {
            return
        }
        animator!!.duration = 200
        animator!!.addUpdateListener { animation ->
            val animatedvalue = animation.animatedValue as Float
            view?.findViewById<HorizontalBarChart>(R.id.chart_device_daily)?.apply {
                // Setting the same minimum and maximum pins the visible width to the animated
                // value for this frame.
                setVisibleYRange(animatedvalue, animatedvalue, YAxis.AxisDependency.RIGHT)
            }
            view?.findViewById<HorizontalBarChart>(R.id.chart_device_daily)?.moveViewToX(x)
            // The last frame reports exactly targetX. 400 ms later the 720–43200 s limits are
            // restored so the user can zoom freely again.
            if (animatedvalue == targetX) {
                requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily)
                    .postDelayed(object : Runnable {
                        override fun run() {
                            view?.findViewById<HorizontalBarChart>(R.id.chart_device_daily)?.apply {
                                setVisibleYRangeMaximum(43200.0f, YAxis.AxisDependency.RIGHT)
                                setVisibleYRangeMinimum(720.0f, YAxis.AxisDependency.RIGHT)
                            }
                            view?.findViewById<HorizontalBarChart>(R.id.chart_device_daily)?.moveViewToX(x)
                        }
                    }, 400)
            }
        }
        animator!!.start()
    }

    /**
     * Does nothing unless refreshable is set. The result is handled on the main thread because
     * every branch touches the chart view.
     */
    override fun loadData() {
        if (refreshable) {
            val json = PreferencesUtils.getStringPreferences(AppConfig.packageName, "chart", "")
            RetrofitUtil.createDeviceApi()
                .getRevRealTimeDayChart(
                    0,
                    LocalData.getInstance().userInfo.token,
                    deviceId,
                    date
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<DeviceRealStatus>>> {
                    override fun onComplete() {}

                    // The subscription is tracked in compositeDisposable. The chart is emptied and
                    // statusByDate is reset before the response arrives, so a new build starts
                    // from no groups.
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                        view?.findViewById<HorizontalBarChart>(R.id.chart_device_daily)?.setNoDataText("数据量大请耐心等待,部分机型可能会卡顿")
                        view?.findViewById<HorizontalBarChart>(R.id.chart_device_daily)?.clear()
                        statusByDate.clear()
                    }

                    override fun onNext(response: DataResult<ArrayList<DeviceRealStatus>>) {
                        when (response.rescode) {
                            "01" -> {
                                // A handled "01" or "00" clears refreshable, so later loadData
                                // calls send no request until the flag is set again.
                                refreshable = false
                                requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily).setNoDataText("数据尚未刷新")
                                requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily).clear()
                            }
                            "00" -> {
                                refreshable = false
                                // The raw list is cached before drawing, so the next view creation
                                // can draw it through loadCachedData.
                                PreferencesUtils.setStringPreferences(
                                    AppConfig.packageName,
                                    "chart",
                                    Gson().toJson(response.data)
                                )

                                val dataResult: ArrayList<DeviceRealStatus> = response.data ?: return
                                buildChartData(dataResult)
                            }
                            else -> {
                                // Any other code only shows the server message; refreshable stays
                                // set, so a later call can retry.
                                ToastCompat.show(response.msg)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A failed request shows the exception text in place of the chart.
                        view?.findViewById<HorizontalBarChart>(R.id.chart_device_daily)?.setNoDataText(e.message)
                        view?.findViewById<HorizontalBarChart>(R.id.chart_device_daily)?.clear()
                    }
                })
        }
    }

    /**
     * Missing arguments leave an empty date and id and portrait mode; the keys must match those
     * written by Factory.newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            date = it.getString("date") ?: ""
            deviceId = it.getString("id") ?: ""
            landscape = it.getBoolean("landscape")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_real_time_daily, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
        configureChart(requireView().findViewById<HorizontalBarChart>(R.id.chart_device_daily))
        loadCachedData()
        requireView().findViewById<ImageView>(R.id.iv_full).setOnClickListener {
            // The full-screen screen gets the device id and date but no landscape flag.
            val i = Intent(context, DailyChartLandAcitivity::class.java)
            i.putExtra("id", deviceId)
            i.putExtra("date", date)
            startActivity(i)
        }
        requireView().findViewById<TextView>(R.id.tv_time_sel).text = timeRange
        requireView().findViewById<TextView>(R.id.tv_time_sel).setOnClickListener {
            HourPickerDialogFragment.newInstance(
                timeRange.split("~")[0],
                timeRange.split("~")[1]
            )
                .setOnPickListener(object : HourPickerDialogFragment.OnPickListener {
                    // Recomputes the seconds the same way the field initialisers do and persists
                    // the new window. It redraws only if a chart has already been built; otherwise
                    // the next build uses the new bounds.
                    override fun onPicked(start: String, end: String) {
                        timeRange = "$start~$end"
                        rangeStart = timeRange.split("~")[0].replace(":00", "").toInt() * 3600.0f
                        rangeEnd = timeRange.split("~")[1].replace(":00", "").toInt() * 3600.0f
                        requireView().findViewById<TextView>(R.id.tv_time_sel).text = timeRange
                        PreferencesUtils.setStringPreferences(
                            AppConfig.packageName,
                            "Time",
                            timeRange
                        )
                        if (barData != null) {
                            updateChartView()
                        }
                    }

                    override fun onCancel() {
                    }

                })
                .show(fragmentManager ?: return@setOnClickListener, "time")
        }
    }

    /**
     * Cancelling stops update callbacks that would otherwise keep scrolling a chart whose view is
     * being destroyed.
     */
    override fun onDestroyView() {
        animator?.cancel()
        animator = null
        super.onDestroyView()
    }

    /**
     * Stores the three values under the keys that onCreate reads back.
     */
    companion object Factory {
        @JvmStatic
        fun newInstance(date: String, id: String, landscape: Boolean) =
            DeviceRealTimeDailyFragment().apply {
                arguments = Bundle().apply {
                    putString("date", date)
                    putString("id", id)
                    putBoolean("landscape", landscape)
                }
            }
    }
}
