/*
 * Shows a device's latest position on an embedded map with its looked-up address, and a bar chart
 * of one value per day for a chosen month. Both come from Retrofit calls run with RxJava. The
 * device key stored under "modx" by newInstance is sent with the user token in both requests. Once
 * the view exists, the last-position request places the map and starts an AMap address lookup, and
 * the month request fills the chart. Choosing a month in the calendar dialog updates year, month
 * and calendar, then runs the month request again.
 */
package hence.matrix.digital.ui.device.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.dorlalin.datedialog.CalendarYMDialogFragment

import io.reactivex.Observer

import hence.matrix.digital.R
import hence.matrix.digital.bean.ChartInfo
import hence.matrix.digital.bean.PosInfo
import hence.matrix.digital.retrofit.ErrorHandler
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.digital.ui.chart.DayTimeValueFormatter
import hence.matrix.digital.ui.chart.DistanceMarkerView
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.MapUtils
import hence.matrix.library.utils.StringUtils
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.plantdt_include2.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class DeviceStatusLocationFragment : BaseFragment(), OnChartValueSelectedListener,
    View.OnClickListener {

    /**
     * Kept after showMapLocation creates it so the address lookup callback can later pass the
     * resolved address to it.
     */
    private var mapFragment: DevicePosMapFragment? = null
    private var activity: BaseActivity? = null
    /**
     * Filled from the "modx" argument in onCreate; stays null if the fragment was built without
     * newInstance, and is then sent as null in both requests.
     */
    var modNo: String? = null
    /**
     * Starts at the current time and is replaced by the dialog's selection; renderBarChart reads
     * its day of month to pick which bar's value to show as text.
     */
    private var calendar: Calendar = Calendar.getInstance()

    private var year = calendar.get(Calendar.YEAR)
    /**
     * Calendar.MONTH is zero-based, so one is added to get a month from 1 to 12.
     */
    private var month = calendar.get(Calendar.MONTH) + 1
    /**
     * Built on first access, so one dialog instance is reused for every click.
     */
    private val calendarDialog: CalendarYMDialogFragment by lazy {
        CalendarYMDialogFragment.getInstance(-1)
            .setTitle("选择位置偏移图表月份")
            .setVisible(true, true, false, false, false, false)
            .setCallback(object : CalendarYMDialogFragment.DateCallback {
                override fun onSelectTime(cal: Calendar) {
                    // year, month and calendar are set before loadMonthChart because the request
                    // reads year and month, and the later render reads the calendar's day.
                    year = cal[Calendar.YEAR]
                    month = cal[Calendar.MONTH] + 1
                    calendar = cal
                    loadMonthChart()
                    val simpleDateFormat = SimpleDateFormat("yyyy 年MM 月份")
                    tv_show_calendar1.text = simpleDateFormat.format(cal.time)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Reads the key written by newInstance; bundle is null when no arguments were set, which
        // leaves modNo null.
        modNo = bundle?.getString("modx")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.plantdt_include2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setView must run first because it assigns activity, which showMapLocation needs for the
        // intent and initChart needs for the marker view.
        setView()
        loadLastPosition()
        initChart()
        loadMonthChart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setView() {
        // The first label pads nothing, so month 3 shows as 3, while the dialog's SimpleDateFormat
        // pattern later shows two digits.
        tv_show_calendar1.text = year.toString() + "年" + month + "月份"
        activity = getActivity() as BaseActivity?
        tv_show_calendar1.setOnClickListener(this)
    }

    private fun showMapLocation(latlng: LatLng) {
        layout_location.visibility = View.VISIBLE
        activity?.intent?.let {
            // The device id is read from the host activity's intent, defaulting to 0 when absent;
            // the fragment is created again on each call.
            mapFragment = DevicePosMapFragment.newInstance(it.getIntExtra("deviceId", 0), latlng, 8, true)
            fragmentManager?.beginTransaction()?.let {
                // If the cast fails, the whole method returns here, so no commit happens and
                // neither the coordinates text nor the address lookup is updated.
                it.replace(R.id.mapView_small, mapFragment as? Fragment ?: return)
            }?.commit()
            tv_warndt_location.text = MapUtils.formatLocation(latlng.latitude, latlng.longitude)
            // Runs after mapFragment is assigned so the async callback can hand the address to the
            // new map fragment.
            loadAddress(latlng)
        }
    }

    //load pos address info
    private fun loadAddress(latLng: LatLng) {
        //use AmapSDK
        val point = LatLonPoint(latLng.latitude, latLng.longitude)
        // Asks for an address within 200 metres of the point; the lookup runs asynchronously and
        // answers through the listener below.
        val query = RegeocodeQuery(point, 200f, "autonavi")
        val geocodeSearch = GeocodeSearch(activity)
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result1: RegeocodeResult, rCode: Int) {
                // On a failed lookup or a result without an address, the address text is left as
                // it was.
                if (rCode != AMapException.CODE_AMAP_SUCCESS || result1.regeocodeAddress == null) return
                tv_warndt_adrs.text = result1.regeocodeAddress.formatAddress
                // Passes the text just shown, so the map fragment receives the same string as the
                // label.
                mapFragment?.setAddress(tv_warndt_adrs.text.toString())
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {

            }

        })
        geocodeSearch.getFromLocationAsyn(query)
    }

    override fun onNothingSelected() {
    }

    override fun onValueSelected(e: Entry, h: Highlight) {
    }

    private fun initChart() {
        bar_chart.setOnChartValueSelectedListener(this)
        bar_chart.setDrawBarShadow(false)
        bar_chart.setDrawValueAboveBar(false)
        bar_chart.description.isEnabled = false
        // if more than 10 entries are displayed in the chart, no values will be drawn
        bar_chart.setMaxVisibleValueCount(10)
        // scaling can now only be done on x- and y-axis separately
        bar_chart.setPinchZoom(false)
        bar_chart.setScaleEnabled(false)
        bar_chart.setDrawGridBackground(false)
        bar_chart.let {
            val xAxis = it.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            // A granularity of 1 keeps x labels on whole steps, one per entry.
            xAxis.granularity = 1f

            val leftAxis = it.axisLeft
            leftAxis.valueFormatter = DayTimeValueFormatter(false)
            leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            leftAxis.gridColor = resources.getColor(R.color.divider_light)
            leftAxis.spaceTop = 5f
            // Forces exactly 4 evenly spaced labels, starting from the zero minimum set next.
            leftAxis.setLabelCount(4, true)
            leftAxis.axisMinimum = 0f

            val rightAxis = it.axisRight
            rightAxis.isEnabled = false

            val l = it.legend
            l.isEnabled = false

            val mv = DistanceMarkerView(activity)
            mv.chartView = bar_chart
            bar_chart.marker = mv

        }
    }

    private fun renderBarChart(chartList: ArrayList<ChartInfo>) {
        // Shows the value for the calendar's day; on day 15 that is index 14. getOrNull gives
        // null, so the text is not changed, when the list is shorter than that day number.
        chartList.getOrNull(calendar[Calendar.DAY_OF_MONTH] - 1)?.let { tv_warndt_dis.text = "${it.y}KM" }
        val yValues = ArrayList<BarEntry>()
        val colors = IntArray(chartList.size)
        for (i in 0 until chartList.size) {
            val value = chartList[i].y.toFloat()
            yValues.add(BarEntry(chartList[i].x.toFloat(), value))
            // Bars above 4 are red and the rest use chart_line2; for example 5 is red and 4 is
            // not. colors has one slot per entry, so indexes match yValues.
            if (value > 4) colors[i] = resources.getColor(R.color.red)
            else colors[i] = resources.getColor(R.color.chart_line2)
        }

        lateinit var set1: BarDataSet
        // After the first load the existing data set is reused and its values replaced, so the
        // chart settings and bar width set at creation are kept.
        if (bar_chart.data != null && bar_chart.data.dataSetCount > 0) {
            set1 = bar_chart.data.getDataSetByIndex(0) as BarDataSet
            set1.values = yValues
            bar_chart.data.notifyDataChanged()
            bar_chart.notifyDataSetChanged()
            set1.setColors(*colors)
        } else {
            set1 = BarDataSet(yValues, "地理位置偏移")
            set1.setDrawIcons(false)
            val dataSets = ArrayList<IBarDataSet>()
            set1.setColors(*colors)
            dataSets.add(set1)
            val data = BarData(dataSets)
            data.setDrawValues(false)
            data.barWidth = 0.3f
            bar_chart.data = data
        }
        // Sets the minimum x zoom so about 7 bars fill the width; with 31 entries s is about 4.43.
        // moveViewToX then scrolls back to the first bar.
        val s = (chartList.size / 7.toFloat())
        bar_chart.setScaleMinima(s, 1f)
        Log.d("scale", s.toString())
        bar_chart.moveViewToX(0f)
        bar_chart.animateY(1000)
    }

    fun loadMonthChart() {
        // The spinner is hidden in onComplete or onError, whichever ends the stream.
        progressbar.visibility = View.VISIBLE
        // The month is left-padded to two digits, so month 3 is sent as "03" after the year and a
        // dash.
        RetrofitUtil.createDeviceApi().getLocationChart(LocalData.getInstance().getUserInfo().token, modNo,
                "$year-${StringUtils.padLeft(month.toString(), 2, '0')}")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<ChartInfo>>> {
                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onComplete() {
                        progressbar.visibility = View.GONE
                    }

                    override fun onNext(result1: DataResult<ArrayList<ChartInfo>>) {
                        // Only rescode "00" is drawn; any other code shows the server's msg as a
                        // toast, and null data with "00" draws nothing.
                        if (result1.rescode == "00") {
                            result1.data?.let {
                                renderBarChart(it)
                            }
                        } else {
                            ToastCompat.show(result1.msg)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                        progressbar.visibility = View.GONE
                    }

                })
    }

    override fun onClick(v: View?) {
        // Only tv_show_calendar1 registers this listener, so any click opens the month dialog
        // under the tag "cal1".
        val dialog: DialogFragment = calendarDialog
        fragmentManager?.let { dialog.show(it, "cal1") }
    }

    fun loadLastPosition() {
        RetrofitUtil.createDeviceApi().getLastMonthPos(LocalData.getInstance().getUserInfo().token, modNo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<PosInfo>>> {
                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(result1: DataResult<ArrayList<PosInfo>>) {
                        if (result1.rescode == "00") {
                            // An empty or missing list leaves the map layout in whatever state it
                            // already had.
                            if ((result1.data?.size ?: 0) > 0) {
                                result1.data?.let {
                                    // position is stored as "longitude,latitude"
                                    val position = it[it.size - 1].position
                                    if (position != null && position.isNotEmpty() && position.contains(",")) {
                                        val latLng = LatLng(position.split(",")[1].toDouble(), position.split(",")[0].toDouble())
                                        showMapLocation(latLng)
                                    }
                                }
                            }
                        } else {
                            ToastCompat.show(result1.msg)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                    }

                })
    }

    companion object {
        /**
         * Stores the key under "modx", the same key onCreate reads back.
         */
        fun newInstance(modXNo: String): DeviceStatusLocationFragment {
            val fragment = DeviceStatusLocationFragment()
            val bundle = Bundle()
            bundle.putString("modx", modXNo)
            fragment.arguments = bundle
            return fragment
        }
    }

}
