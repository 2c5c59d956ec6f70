/*
 * Shows a monthly capacity line chart for one device, identified by modX, with a tab bar that
 * picks which comparison series is drawn against the device's own series. onViewCreated adds the
 * tabs, styles the chart, then calls loadChartData for the current year and month. On a successful
 * response, the text views and line2tabValue are filled, and drawChartData parses the
 * semicolon-separated series into chart entries. The three comparison series are kept in
 * entriesByTab so a tab switch only swaps the second dataset's values. Picking a month in the
 * calendar dialog rewrites year and month and reloads.
 */
package hence.matrix.digital.ui.device.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.android.material.tabs.TabLayout
import com.dorlalin.datedialog.CalendarYMDialogFragment
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import hence.matrix.digital.R
import hence.matrix.digital.bean.CapacityChartInfo
import hence.matrix.digital.retrofit.ErrorHandler
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.StringUtils
import hence.matrix.library.utils.toast.ToastCompat
import kotlinx.android.synthetic.main.plantdt_include3.*
import java.text.SimpleDateFormat
import java.util.Calendar

class DeviceStatusProduceFragment : BaseFragment(), View.OnClickListener {
    /**
     * Keys are tab positions 0, 1 and 2, holding the y2, y3 and y4 series. The map stays empty
     * until the first successful draw, so a lookup before then returns null.
     */
    private val entriesByTab: HashMap<Int, ArrayList<Entry>> = HashMap()
    private var year = 0
    /**
     * Month is 1-based (1..12), because every writer adds 1 to Calendar.MONTH.
     */
    private var month = 0
    /**
     * Indexed by tab position, in the same order as the tabs added in setView.
     */
    private val tabLabels = arrayOf(
        "上月产能",
        "整体产能",
        "周边50公里产能"
    )
    /**
     * Filled only in onNext, so the tab listener checks isInitialized before reading it.
     */
    private lateinit var line2tabValue: Array<String>
    private var modX: String? = null
    private var chartInfo: CapacityChartInfo? = null

    /**
     * Lazy, so one dialog instance is built on first click and reused for every later click.
     */
    private val calendarDialog: CalendarYMDialogFragment by lazy {
        CalendarYMDialogFragment.getInstance(-1)
            .setTitle("选择产能图表月份")
            .setVisible(true, true, false, false, false, false)
            .setCallback(object : CalendarYMDialogFragment.DateCallback {
                //选择完回调事件
                override fun onSelectTime(calendar: Calendar) {
                    year = calendar.get(Calendar.YEAR)
                    // Calendar.MONTH is 0-based, so January (0) becomes 1 to match the request
                    // format.
                    month = calendar.get(Calendar.MONTH) + 1
                    // The reload reads the year and month fields set just above, so these
                    // assignments must come first.
                    loadChartData()
                    val sdf = SimpleDateFormat("yyyy 年MM 月份")
                    tv_show_calendar2.text = sdf.format(
                        calendar.time
                    )
                }
            })
    }

    /**
     * The second dataset, whose values are replaced on each tab change. It stays null until
     * drawChartData first runs.
     */
    private var lineDataSet: LineDataSet? = null

    /**
     * 曲线图初始化
     */
    private fun initChart() {
        linechart.description.isEnabled = false

        linechart.setTouchEnabled(true)

        linechart.dragDecelerationFrictionCoef = 0.9f

        linechart.setScaleEnabled(false)

        linechart.isDragEnabled = true

        linechart.setDrawGridBackground(false)
        linechart.isHighlightPerDragEnabled = true

        linechart.setPinchZoom(false)

        val l = linechart.legend
        // The built-in legend is off; tv_line2_legen carries the label of the second line instead.
        l.isEnabled = false

        val xAxis = linechart.xAxis
        xAxis.textSize = 8f
        xAxis.setTextColor(Color.BLACK)
        xAxis.setDrawGridLines(true)
        // A granularity of 1 keeps x labels on whole steps even when zoomed.
        xAxis.granularity = 1f
        xAxis.gridColor = resources.getColor(R.color.divider_light)
        xAxis.setDrawAxisLine(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        val leftAxis = linechart.axisLeft
        leftAxis.setTextColor(Color.BLACK)
        leftAxis.axisMinimum = 0f
        leftAxis.textSize = 8f
        // Forces exactly five evenly spaced labels starting from the 0 minimum set above.
        leftAxis.setLabelCount(5, true)
        leftAxis.setDrawGridLines(true)
        leftAxis.gridColor = resources.getColor(R.color.divider_light)
        leftAxis.isGranularityEnabled = true

        val rightAxis = linechart.axisRight
        rightAxis.isEnabled = false

    }

    /**
     * Each argument is a semicolon-separated list of numbers, and x sets the point count. Every y
     * list needs at least as many items as x, and every item must parse as a float. y1 is always
     * the first line, while y2..y4 become the tab-selected second line.
     */
    private fun drawChartData(
        xStr: String,
        y1Str: String,
        y2Str: String,
        y3Str: String,
        y4Str: String
    ) {
        // Trailing empties are dropped, so "1;2;3;" gives three items, not four.
        val xArray =
            xStr.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val y1Array =
            y1Str.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val y2Array =
            y2Str.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val y3Array =
            y3Str.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val y4Array =
            y4Str.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val y1Value = ArrayList<Entry>()
        val y2Value = ArrayList<Entry>()
        val y3Value = ArrayList<Entry>()
        val y4Value = ArrayList<Entry>()
        for (i in xArray.indices) {
            y1Value.add(Entry(xArray[i].toFloat(), y1Array[i].toFloat()))
            y2Value.add(Entry(xArray[i].toFloat(), y2Array[i].toFloat()))
            y3Value.add(Entry(xArray[i].toFloat(), y3Array[i].toFloat()))
            y4Value.add(Entry(xArray[i].toFloat(), y4Array[i].toFloat()))
        }

        entriesByTab[0] = y2Value
        entriesByTab[1] = y3Value
        entriesByTab[2] = y4Value

        // A chart that already has data from an earlier load is updated in place. This assumes
        // dataset 0 is the y1 line and dataset 1 is the comparison line, as built in the else
        // branch.
        if (linechart.getData() != null && (linechart.getData() as LineData).dataSetCount > 0) {
            val set1 = linechart.data.getDataSetByIndex(0) as LineDataSet
            lineDataSet = linechart.data.getDataSetByIndex(1) as LineDataSet
            set1.values = y1Value
            lineDataSet?.values = entriesByTab[tablayout.selectedTabPosition]

            (linechart.data as LineData).notifyDataChanged()
            linechart.notifyDataSetChanged()

            // With scaling disabled for the user, this fixes the zoom so about eight points fit
            // the width. For example, 31 points gives a minimum x scale of 3.875, and the rest is
            // reached by dragging.
            linechart.setScaleMinima(xArray.size / 8f, 1f)
            // Scrolls back to the first point after new data arrives.
            linechart.moveViewToX(0f)
            linechart.animateY(1000)
        } else {
            val set1: LineDataSet
            set1 = LineDataSet(y1Value, "本月产能")
            set1.axisDependency = YAxis.AxisDependency.LEFT
            set1.color = resources.getColor(R.color.chart_line1)
            set1.setCircleColor(resources.getColor(R.color.chart_line1))
            set1.lineWidth = 2f
            set1.fillColor = resources.getColor(R.color.chart_line1)
            set1.circleRadius = 3f
            set1.fillAlpha = 80
            set1.fillColor = ColorTemplate.getHoloBlue()
            set1.highLightColor = Color.rgb(244, 117, 117)
            set1.setDrawCircleHole(false)
            set1.setDrawFilled(true)
            set1.setDrawValues(false)

            // create a dataset and give it a type
            val set2: LineDataSet
            // Starts with the series of whichever tab is selected when the chart is first built.
            set2 = LineDataSet(entriesByTab[tablayout.selectedTabPosition], "上月产能")
            set2.axisDependency = YAxis.AxisDependency.LEFT
            set2.color = resources.getColor(R.color.chart_line2)
            set2.setCircleColor(resources.getColor(R.color.chart_line2))
            set2.lineWidth = 2f
            set2.circleRadius = 3f
            set2.fillAlpha = 40
            set2.fillColor = resources.getColor(R.color.chart_line2)
            set2.setDrawCircleHole(false)
            set2.highLightColor = Color.rgb(244, 117, 117)
            set2.setDrawFilled(true)
            set2.setDrawValues(false)
            // Kept so the tab listener and later loads can replace this line's values.
            lineDataSet = set2

            // create a data object with the data sets
            val data = LineData(set1, set2)
            data.setValueTextColor(Color.GREEN)
            data.setValueTextSize(9f)

            // set data
            linechart.setData(data)
            linechart.setScaleMinima(xArray.size / 8f, 1f)
            linechart.moveViewToX(0f)
            linechart.animateY(1000)
        }
    }

    private fun setView() {
        // The initial label uses the year and month from init, with no zero padding.
        tv_show_calendar2.text = year.toString() + " 年" + month + " 月份"
        // Tab order must match tabLabels, line2tabValue and the entriesByTab keys.
        tablayout.addTab(tablayout.newTab().setText("对比上个月"))
        tablayout.addTab(tablayout.newTab().setText("对比整体"))
        tablayout.addTab(tablayout.newTab().setText("对比周边50公里"))
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tv_line2_legen.text = tabLabels[tablayout.selectedTabPosition]
                if (::line2tabValue.isInitialized) tv_line2_hour.text =
                    line2tabValue[tablayout.selectedTabPosition]
                // Before the first load both lineDataSet and the chart data can be null, so both
                // are guarded here.
                if (lineDataSet != null) {
                    lineDataSet?.values = entriesByTab[tablayout.selectedTabPosition]
                }
                (linechart.data as LineData?)?.notifyDataChanged()
                linechart.notifyDataSetChanged()
                linechart.animateY(700)
                linechart.moveViewToX(0f)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        tv_show_calendar2.setOnClickListener(this)
    }

    /**
     * The month is left-padded to two digits, so year plus month 3 is sent as "<year>-03".
     */
    fun loadChartData() {
        progressbar.visibility = View.VISIBLE
        val apiService = RetrofitUtil.createDeviceApi()
        apiService.getCapacityChart(
            LocalData.getInstance().userInfo.token,
            modX,
            "$year-${StringUtils.padLeft(month.toString(), 2, '0')}"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<CapacityChartInfo>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(dataResult: DataResult<CapacityChartInfo>) {
                    // "00" marks success; any other code only shows the server message. The
                    // progress bar is hidden in onComplete or onError, not here.
                    if (dataResult.rescode == "00") {
                        tablayout.visibility = View.VISIBLE

                        // This local shadows the chartInfo field, which is assigned after the
                        // block.
                        val chartInfo = dataResult.data
                        chartInfo?.let {
                            tv_current_month.text = month.toString()
                            tv_current_totalopen.text = it.standByTime

                            tv_current_totalwork.text = it.workTime

                            tv_line1_hour.text = "${chartInfo.selfCapacity}"

                            // The order matches the tab positions, so index 0 pairs with the first
                            // tab.
                            line2tabValue = arrayOf(
                                "${chartInfo.lastMonthCapacity}",
                                "${chartInfo.avgCapacity}",
                                "${chartInfo.areaAvgCapacity}"
                            )
                            tv_line2_hour.text = line2tabValue[tablayout.selectedTabPosition]
                            drawChartData(
                                chartInfo.x,
                                chartInfo.y1,
                                chartInfo.y2,
                                chartInfo.y3,
                                chartInfo.y4
                            )
                        }
                        // Assigned even when the response carried no data, leaving the field null.
                        this@DeviceStatusProduceFragment.chartInfo = chartInfo
                    } else {
                        ToastCompat.show(dataResult.msg)
                    }
                }

                override fun onError(throwable: Throwable) {
                    // Under the RxJava contract, onComplete does not follow onError, so the
                    // progress bar must be hidden here as well.
                    ErrorHandler.toastError(throwable)
                    progressbar.visibility = View.GONE
                }

                override fun onComplete() {
                    progressbar.visibility = View.GONE
                }

            })
    }


    fun getModX(): String? {
        return modX
    }

    fun setModX(modX: String?) {
        this.modX = modX
    }

    private val calendar = Calendar.getInstance()

    /**
     * Defaults the chart to the current month when the fragment is constructed. This works because
     * calendar is declared above, so it is initialized before this block runs.
     */
    init {
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH] + 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // The key matches the one written by newInstance.
        modX = bundle?.getString("modx")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.plantdt_include3,
            container,
            false
        )
    }

    /**
     * setView must run before loadChartData, because onNext indexes arrays by selectedTabPosition,
     * which is -1 while no tabs exist.
     */
    override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
        initChart()
        loadChartData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        val dialog = calendarDialog
        // When the fragment has no manager, the click does nothing.
        fragmentManager?.let { dialog.show(it, "cal2") }
    }

    companion object {
        /**
         * @return A new instance of fragment DeviceStatusProduceFragment.
         */
        fun newInstance(modXNo: String): DeviceStatusProduceFragment {
            val fragment = DeviceStatusProduceFragment()
            val args = Bundle()
            args.putString("modx", modXNo)
            fragment.arguments = args
            return fragment
        }
    }
}
