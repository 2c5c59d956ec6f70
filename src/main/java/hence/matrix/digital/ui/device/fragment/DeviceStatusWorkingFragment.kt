/*
 * Shows one device's daily working, standby and remaining hours for a selected month as a
 * horizontal stacked bar chart. The factory puts the device number in the arguments, `onCreate`
 * reads it back, and `onViewCreated` calls `setView`, which labels the month, configures the chart
 * and starts the first load. `loadPowerInfo` fetches the month's records off the main thread and
 * hands a successful list to `bindChartVdata`. Clicking the month label opens a month picker,
 * whose callback rewrites the shared `year` and `month` and reloads. `mActivity` must be set in
 * `setView` before any binding, because `bindChartVdata` uses it to convert sizes.
 */
package hence.matrix.digital.ui.device.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.dorlalin.datedialog.CalendarYMDialogFragment

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import hence.matrix.digital.R
import hence.matrix.digital.retrofit.ErrorHandler
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.DeviceChartInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.library.utils.toast.ToastCompat

import java.text.SimpleDateFormat
import java.util.Calendar

class DeviceStatusWorkingFragment : BaseFragment(), View.OnClickListener {
    /**
     * Built on the first click only. The callback stores the picked year and month, refetches,
     * then relabels with a zero-padded pattern, so a label first shown with month "5" later reads
     * "05".
     */
    private val calendarDialog by lazy {
        CalendarYMDialogFragment.getInstance(-1)
                .setTitle("选择开工率图表月份")
                .setVisible(true, true, false, false, false, false)
                .setCallback(object : CalendarYMDialogFragment.DateCallback {
                    override fun onSelectTime(calendar: Calendar) {
                        year = calendar.get(Calendar.YEAR)
                        // `Calendar.MONTH` counts from zero, so picking the third month gives 2 +
                        // 1 = 3, matching the 1-based `month` sent to the request.
                        month = calendar.get(Calendar.MONTH) + 1
                        loadPowerInfo()
                        val dateMonthFormat = SimpleDateFormat("yyyy 年MM 月份")
                        val tv = requireView().findViewById<TextView>(R.id.tv_show_calendar3)
                        tv.text = dateMonthFormat.format(calendar.time)
                    }
                })
    }

    /**
     * Captured once when the fragment is constructed, so the first chart shows the month that was
     * current at that time.
     */
    private val now = Calendar.getInstance()
    var deviceNumber: String? = null
    private var year = now[Calendar.YEAR]
    /**
     * Kept 1-based; `bindChartVdata` subtracts 1 again before writing it into a `Calendar`.
     */
    private var month = now[Calendar.MONTH] + 1

    private lateinit var mActivity: BaseActivity

    /**
     * Assigns `mActivity` first, because the load started below can reach `bindChartVdata`, which
     * needs it.
     */
    private fun setView() {
        mActivity = activity as BaseActivity
        val tv = requireView().findViewById<TextView>(R.id.tv_show_calendar3)
        tv.text = "$year" + " 年" + "$month" + " 月份"
        initChart()
        loadPowerInfo()
        tv.setOnClickListener(this)
    }

    /**
     * Sets only the chart's fixed appearance; data is attached later by `bindChartVdata`. Touch,
     * drag and scaling are all off, so the chart is display-only.
     */
    private fun initChart() {
        val chart = requireView().findViewById<HorizontalBarChart>(R.id.horizontal_barchart)
        /**
         * 图表设置
         */
        chart.description.isEnabled = false
        chart.setTouchEnabled(false)
        chart.setDrawGridBackground(false)

        chart.isDragEnabled = false
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)            //缩放
        val yValue = chart.axisLeft
        yValue.removeAllLimitLines() // reset all limit lines

        // With a maximum of 24 hours, a step of 4 and 7 labels, an axis starting at zero shows 0,
        // 4, 8 … 24.
        yValue.granularity = 4f // 坐标之间间隔
        yValue.textSize = 8f
        yValue.textColor = Color.DKGRAY
        yValue.enableGridDashedLine(10f, 10f, 0f) //显示网格线
        yValue.spaceTop = 2f
        yValue.setLabelCount(7)
        yValue.axisMaximum = 24f                  //Y轴最大值
        yValue.spaceBottom = 0f               //离底部空出位置

        val xValue = chart.xAxis
        xValue.position = XAxis.XAxisPosition.BOTTOM
        xValue.textSize = 8f
        // Thirty-one labels at a granularity of 1 allow one label per day, even in the longest
        // month.
        xValue.setLabelCount(31)
        xValue.gridLineWidth = 9f
        xValue.gridColor = resources.getColor(R.color.chart_grey)
        xValue.granularity = 1f
        xValue.textColor = Color.DKGRAY

        // Despite the variable name, this is the right axis, and it is hidden so that only one
        // value axis is drawn.
        val leftAxis = chart.axisRight
        leftAxis.isEnabled = false
        val legend = chart.legend
        legend.isEnabled = false
    }

    /**
     * Mutates the list it is given. When the list is empty, it adds one placeholder record per day
     * of the selected month, for example 28 records for the second month of a non-leap year.
     */
    private fun bindChartVdata(listen: ArrayList<DeviceChartInfo>) {
        val cal = Calendar.getInstance()
        if (listen.size == 0) {
            //赋值每月的初始值
            cal[Calendar.DAY_OF_MONTH] = 1
            cal[Calendar.YEAR] = year
            cal[Calendar.MONTH] = month - 1
            for (i in 1..cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                listen.add(DeviceChartInfo(i.toString(), "0", "0", "24"))
            }
        }

        val chart = requireView().findViewById<HorizontalBarChart>(R.id.horizontal_barchart)
        val mParams = chart.layoutParams
        // Grows the chart with the number of rows: 31 days give 31 × 20dp plus 25dp, so 645dp
        // converted to pixels.
        val num = listen.size * ScreenUtils.dip2px(mActivity, 20f)
        mParams.height = num + ScreenUtils.dip2px(mActivity, 25f)
        val chart2 = requireView().findViewById<HorizontalBarChart>(R.id.horizontal_barchart)
        chart2.layoutParams = mParams

        val values = ArrayList<BarEntry>()
        //颜色集合
        val colors = ArrayList<Int>()
        // Walks the list from last to first, adding one bar entry and one green, yellow, red
        // colour triple per record. The colour order therefore lines up with the three stacked
        // segments of every bar.
        for (i in listen.indices.reversed()) {
            val workbean = listen[i]
            // The third segment is whatever remains of 24 hours; for example, 10 working and 6
            // standby leave 8. A value that is not a number throws while parsing.
            val vals = floatArrayOf(
                workbean.workTime.toFloat(),
                workbean.standbyTime.toFloat(),
                24 - workbean.workTime.toFloat() - workbean.standbyTime.toFloat()
            )
            colors.add(resources.getColor(R.color.green))            //工作状态
            colors.add(resources.getColor(R.color.yellow))           //待机状态
            colors.add(resources.getColor(R.color.red))              //掉线状态
            // `dtime` becomes the bar's position on the day axis, and the whole record is attached
            // as the entry's data.
            values.add(BarEntry(workbean.dtime.toFloat(), vals, workbean))
        }

        val chart3 = requireView().findViewById<HorizontalBarChart>(R.id.horizontal_barchart)
        // When the chart already has a data set, only its entries are replaced; otherwise a new
        // set is built with the colours and a bar width of half a day slot.
        if (chart3.data != null && chart3.data.dataSetCount > 0) {
            val set = chart3.data.getDataSetByIndex(0) as BarDataSet
            set.values = values
            chart3.data.notifyDataChanged()
            chart3.notifyDataSetChanged()
            chart3.animateY(1000)
        } else {
            val set1 = BarDataSet(values, "工作状态")
            set1.colors = colors
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add((set1))
            val data = BarData(dataSets)
            data.setDrawValues(false)
            data.barWidth = 0.5f
            chart3.data = data
            chart3.animateY(1000)
        }
    }

    /**
     * Uses the fragment's own `fragmentManager`, despite the variable name. The dialog is shown
     * only while that manager is non-null.
     */
    override fun onClick(v: View?) {
        val childFragmentManager = this.fragmentManager
        if (childFragmentManager != null) {
            calendarDialog.show(childFragmentManager, "cal3")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the key written by `create`; if it is absent, `deviceNumber` stays null and is
        // sent as null.
        deviceNumber = arguments?.getString("modx")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.plantdt_include4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }

    /**
     * Shows the progress bar, which is hidden again only in `onError` or `onComplete`. The year
     * and month are sent as plain decimal strings.
     */
    fun loadPowerInfo() {
        val probar = requireView().findViewById<ProgressBar>(R.id.progressbar)
        probar.visibility = View.VISIBLE

        val deviceService = RetrofitUtil.createDeviceApi()
        val localData = LocalData.getInstance()
        val userInfo = localData.userInfo
        deviceService.GetPowerinfo("1", userInfo.token, deviceNumber, year.toString() + "", month.toString() + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<DeviceChartInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        // Registers the subscription in the base class's `compositeDisposable`.
                        compositeDisposable.add(d)
                    }

                    override fun onNext(result: DataResult<ArrayList<DeviceChartInfo>>) {
                        // `"00"` binds the list, leaving the chart unchanged when `data` is null.
                        // `"09"` shows the message and logs out through the application, but only
                        // while a context is still attached. Any other code just shows the
                        // message.
                        when (result.rescode) {
                            "00" -> {         //有数据
                                result.data?.let {
                                    bindChartVdata(it)
                                }
                            }
                            "09" -> {
                                ToastCompat.show(result.msg)
                                val application = BaseApplication.getInstance()
                                context?.let {
                                    application.logoutAndNotify(it)
                                }
                            }
                            else -> {
                                ToastCompat.show(result.msg)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                        requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                    }

                    override fun onComplete() {
                        requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object Factory {
        /**
         * The number is stored under `"modx"`, the same key `onCreate` reads back.
         */
        fun create(number: String): DeviceStatusWorkingFragment {
            val args = Bundle()
            args.putString("modx", number)
            return DeviceStatusWorkingFragment().apply {
                arguments = args
            }
        }
    }
}
