/*
 * Builds a credit report screen: one scroll view of charts plus a tabbed pager of per-device
 * pages. onCreate requests a best score, the device list and one chart for each mode 1 to 7, all
 * at once, so chart responses can arrive in any order. insertSortIndex keeps sortKeys ascending
 * and returns the child position, so ll_chart shows the charts ordered by mode. loadCount counts
 * finished chart requests and hides the loading view at seven. Scrolling animates charts as they
 * come into view. Device radio-button tabs and the ViewPager each update the other when the
 * selection changes.
 */
package hence.matrix.credit.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.umeng.socialize.UMShareAPI

import hence.matrix.credit.R
import hence.matrix.credit.bean.CreditModelChart
import hence.matrix.credit.bean.DeviceInfo
import hence.matrix.credit.retrofit.ErrorHandler
import hence.matrix.credit.retrofit.RetrofitUtil
import hence.matrix.credit.ui.fragment.DeviceCreditFragment
import hence.matrix.credit.ui.fragment.PictureShareFragment
import hence.matrix.credit.ui.view.ChartUtil
import hence.matrix.credit.ui.view.MyScrollView
import hence.matrix.library.adapter.MyPagerAdapter
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.library.utils.dip2px
import hence.matrix.library.utils.toast.ToastCompat

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.credit_activity_company_detail.*

class CreditCompanyDetailActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    // Reassigned on each addChartView call to two colors, chart_line2 then orange, used for the
    // two data series.
    lateinit var chartColors: IntArray
    private var chartUtil = ChartUtil()
    // Holds i at index i; each tab button carries the same value as its tag, so
    // findViewWithTag(rbTags[i]) finds tab i.
    private lateinit var rbTags: IntArray
    // Modes whose charts have been inserted, kept ascending; the index a mode takes here is the
    // position its view is given in ll_chart.
    private val sortKeys = ArrayList<Int>()
    private var devicesExpanded = false
    // Raised once per chart request, on either completion or error, so it reaches 7 when all seven
    // modes in onCreate have finished.
    private var loadCount = 0

    // Inserts sort so the list stays ascending and returns its index. Example: [2,5] with 3 gives
    // index 1 and [2,3,5]; with 6 it gives index 2. A value equal to an existing key matches no
    // branch and falls to the final return 0 without being added. Each mode is requested only
    // once, so this does not occur here.
    private fun insertSortIndex(sort: Int): Int {
        if (sortKeys.size == 0 || sort < sortKeys[0]) {
            sortKeys.add(0, sort)
            Log.e("addView", "$sort->0")
            return 0
        }

        for (i in sortKeys.indices) {
            val sortKey = sortKeys[i]

            // Matches the first key strictly below sort whose next key is not below it, or which
            // is the last key.
            if (sort > sortKey && (i == sortKeys.size - 1 || sort <= sortKeys[i + 1])) {
                val idx = i + 1
                sortKeys.add(idx, sort)
                Log.e("addView", "$sort->$idx")
                return idx
            }
        }

        return 0
    }

    // Animates each chart once, when it enters from the bottom of the screen. bottomPosition is
    // the screen height minus the chart's top. A chart qualifies when more than half but not all
    // of its height is on screen. Example: screen 2000, chart 600 tall, top at 1600 gives 400,
    // which is above 300 and below 600, so it animates. A top at 1000 gives 1000 and is skipped. A
    // non-null tag marks a chart as done.
    private fun animateVisibleCharts(llChart: LinearLayout) {
        try {
            // 获取子View个数，判断可见范围。加动画
            val childCount = llChart.childCount
            (0 until childCount).forEach {
                // Children are the ConstraintLayouts inflated in addChartView. Any other child
                // type throws and ends this pass through the catch.
                val chartL = llChart.getChildAt(it) as ConstraintLayout
                val location = IntArray(2)
                chartL.getLocationOnScreen(location)
                val bottomPosition = ScreenUtils.getHeight() - location[1]
                if (chartL.tag == null && bottomPosition > chartL.height / 2 && bottomPosition < chartL.height) {
                    val chart = chartL.findViewById<BarLineChartBase<*>>(R.id.chart_c)
                    // Bar charts grow along Y and line charts along X, each over 1000 ms.
                    if (chart is BarChart) {
                        chart.animateY(1000)// 数据显示动画
                    } else {
                        chart.animateX(1000)// 数据显示动画
                    }
                    chartL.tag = "visible"
                    // The listener is dropped only once all seven responses are in and every child
                    // has animated; until then every scroll re-walks all children.
                    if (loadCount == 7 && (0 until llChart.childCount).all { llChart.getChildAt(it).tag != null }) {
                        // 展示完毕之後 解綁 listener
                        scrollview.setScrollViewListener(null)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception stops the pass over the remaining children for this scroll event. The
            // next scroll starts again from the first child.
            e.printStackTrace()
        }
    }

    private fun loadBestScore() {
        // The result is passed to CreditDataObserver. The request runs on the io scheduler and is
        // delivered on the main thread.
        RetrofitUtil.createCreditApi().getBestScore(LocalData.getInstance().userInfo.token, LocalData.getInstance().userInfo.tel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(CreditDataObserver(this))
    }

    // Fetches the chart for one mode and inserts it at its sorted position.
    private fun loadChartByMode(mode: Int) {
        RetrofitUtil.createCreditApi().getChartByMode(LocalData.getInstance().userInfo.token, LocalData.getInstance().userInfo.tel, mode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<CreditModelChart>>> {
                    override fun onSubscribe(d: Disposable) {
                        // Added to the shared compositeDisposable with the other requests.
                        compositeDisposable.add(d)
                    }

                    override fun onComplete() {
                        // Rx ends a stream with onComplete or onError, so each request raises the
                        // count once through one of the two paths.
                        loadCount++
                        if (loadCount == 7) {
                            findViewById<View>(R.id.loading).visibility = View.INVISIBLE
                        }
                    }

                    override fun onNext(result: DataResult<ArrayList<CreditModelChart>>) {
                        val devices = result.data
                        if (devices != null && devices.size > 0) {
                            try {
                                val deviceChart = devices[0]
                                // insertSortIndex runs before addChartView, so the mode is already
                                // in sortKeys if building the view throws. Only the first chart in
                                // data is used.
                                addChartView(deviceChart, insertSortIndex(mode))
                            } catch (e: Exception) {
                                // Removes the value mode, not an index, so later inserts still
                                // line up with ll_chart's children. addChartView adds the view as
                                // its last step, so no view was added in this case.
                                sortKeys.remove(mode)
                                e.printStackTrace()
                            }

                        }
                    }

                    override fun onError(e: Throwable) {
                        loadCount++
                        if (loadCount == 7) {
                            findViewById<View>(R.id.loading).visibility = View.INVISIBLE
                        }
                        // Errors are also counted toward 7 above, so the loading view still hides
                        // when some modes fail.
                        ErrorHandler.toastError(e)
                    }
                })
    }

    private fun loadEquipmentInfo() {
        // Dismissed on completion or error. The error path shows no message.
        loadingDialog.show()
        RetrofitUtil.createCreditApi().getEquipmentInfo(LocalData.getInstance().userInfo.token, LocalData.getInstance().userInfo.tel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<DataResult<ArrayList<DeviceInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onComplete() {
                        loadingDialog.dismiss()
                    }

                    override fun onNext(result: DataResult<ArrayList<DeviceInfo>>) {
                        // Only rescode "00" builds tabs, and only for a non-empty list. Any other
                        // code shows the server's msg.
                        when (result.rescode) {
                            "00" -> {
                                result.data?.let {
                                    if (it.size > 0) {
                                        layout_show.visibility = View.VISIBLE
                                        setupDeviceTabs(it)
                                    }
                                }
                            }
                            else -> {
                                ToastCompat.show(result.msg)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                    }
                })
    }

    // Inflates a line layout for type "1" and a bar layout for anything else. It fills the chart
    // from deviceChart and inserts it into ll_chart at pos.
    private fun addChartView(deviceChart: CreditModelChart, pos: Int) {
        chartColors = intArrayOf(
                resources.getColor(R.color.chart_line2),
                resources.getColor(R.color.orange))
        val view = if (deviceChart.type == "1") {
            // 折线图
            View.inflate(this, R.layout.chartline1, null)
        } else {
            //柱形图
            View.inflate(this, R.layout.chartbar1, null)
        }
        (view as ConstraintLayout).apply {
            val chart = findViewById<Chart<*>>(R.id.chart_c)

            val description = Description()
            description.text = deviceChart.title
            description.textSize = 10f
            // Places the description 40dp from the right edge of the screen and 5dp from the top.
            description.setPosition((ScreenUtils.getWidth() - this@CreditCompanyDetailActivity.dip2px(40f)).toFloat(), this@CreditCompanyDetailActivity.dip2px(5f).toFloat())
            description.textColor = Color.BLACK
            findViewById<TextView>(R.id.chart_title).text = deviceChart.name

            val xValues: Array<String> = deviceChart.x.toTypedArray()
            val selfDeps: Array<String> = deviceChart.selfDev.toTypedArray()
            val rangDeps: Array<String> = deviceChart.rangDev.toTypedArray()
            val lineDesc = deviceChart.lineName.split(",")
            // Points sit at index positions and the formatter maps each index back to its label.
            // Example: three x labels give [0f, 1f, 2f].
            val xArray = (0 until deviceChart.x.size).map { it.toFloat() }.toTypedArray()

            if (chart is LineChart) {
                chartUtil.setLineChart(this@CreditCompanyDetailActivity, chart)

                chartUtil.setLineData(chart, chartColors, false, xArray, selfDeps, rangDeps)

                val xAxis = chart.xAxis
                xAxis.valueFormatter = ArrayValueFormatter(xValues)

                chart.description = description
                // With one or two comma-separated names in lineName, one checkbox per series is
                // shown. Unchecking box i removes series i from the chart and checking it adds the
                // series back.
                if (lineDesc.size in 1..2) {
                    val rgTagIds = intArrayOf(R.id.cb1, R.id.cb2)
                    findViewById<View>(R.id.ll_rg).visibility = View.VISIBLE
                    for (i in lineDesc.indices) {
                        val rb = findViewById<CheckBox>(rgTagIds[i]).apply {
                            visibility = View.VISIBLE
                            text = lineDesc[i]
                        }
                        rb.setOnCheckedChangeListener { _, isChecked ->
                            if (!isChecked) {
                                chartUtil.remove(i, chart as BarLineChartBase<*>)
                            } else {
                                chartUtil.add(i, chart as BarLineChartBase<*>)
                            }
                        }
                    }
                }

                // A clear task is made for this chart and handed to the selection listener
                // together with the chart.
                var clearTask = LineChartHighlightClearTask(chart)
                chart.setOnChartValueSelectedListener(ChartSelectionDelayListener(chart, clearTask))
            } else if (chart is BarChart) {
                chartUtil.setBarChart(this@CreditCompanyDetailActivity, chart)
                chartUtil.setBarData(chart, chartColors, xArray, selfDeps, rangDeps)
                chart.description = description
                println("" + xArray.size + "************")
                val xAxis = chart.xAxis
                xAxis.valueFormatter = SafeArrayValueFormatter(xValues)

                // Bar charts take the series names from lineName through setLabels instead of
                // checkboxes.
                chartUtil.setLabels(chart as BarLineChartBase<*>, lineDesc.toTypedArray())

                var clearTask = BarChartHighlightClearTask(chart)
                chart.setOnChartValueSelectedListener(ChartHighlightDelayListener(chart, clearTask))
            }
        }
        // pos comes from insertSortIndex, which keeps ll_chart's children in ascending mode order
        // whatever the response order.
        ll_chart.addView(view, pos)
    }

    // Builds one fragment and one tab button per device, labelled 设备1, 设备2 and so on. Tabs and
    // pages share index i.
    private fun setupDeviceTabs(list: ArrayList<DeviceInfo>) {
        val fragments = arrayListOf<BaseFragment>()
        val titles = Array<String>(list.size) { "" }
        rbTags = IntArray(list.size)

        (0 until list.size).forEach { i ->
            val index = i + 1
            fragments.add(DeviceCreditFragment.newInstance(list[i]))

            titles[i] = "设备${index}"
            val rbtn = RadioButton(this).apply {
                setBackgroundResource(R.drawable.selector_radio_info)
                buttonDrawable = null
                text = "设备$index"
                gravity = Gravity.CENTER
                textSize = 13f
                setTextColor(resources.getColor(R.color.text_grey_light))
            }

            // Each button is added at index 0, so later buttons lie beneath earlier ones. Each is
            // 120dp wide and offset by 90dp per index, so neighbours overlap by 30dp. Example: tab
            // 2 spans 180 to 300dp and tab 1 spans 90 to 210dp. bringChildToFront lifts the
            // selected tab on top.
            tablayout_device.addView(rbtn, 0, FrameLayout.LayoutParams(dip2px(120f), ViewGroup.LayoutParams.WRAP_CONTENT))
            if (i > 0) {
                val param = (rbtn.layoutParams as FrameLayout.LayoutParams).apply {
                    marginStart = (this@CreditCompanyDetailActivity.dip2px(90f)) * i
                    Log.e("margin", marginStart.toString())
                }
                rbtn.layoutParams = param
            } else {
                // The first tab is checked before its listener is attached at the end of the loop,
                // so this does not trigger onCheckedChanged.
                rbtn.isChecked = true
            }
            rbtn.tag = i
            rbTags[i] = i
            rbtn.setOnCheckedChangeListener(this)
        }

        viewpager_device.apply {
            adapter = MyPagerAdapter(supportFragmentManager, fragments, titles)
            // Keeps up to 20 pages on each side alive, so a fragment that is revisited is not
            // recreated.
            offscreenPageLimit = 20
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Checks the tab for the new page and unchecks the rest. It also brings the tab to
                // the front, scrolls the tab strip to it and asks the page's fragment to load.
                // loadData runs on every selection, including returns to a page.
                override fun onPageSelected(position: Int) {
                    var rb: RadioButton
                    for (i in rbTags.indices) {
                        rb = tablayout_device.findViewWithTag(rbTags[i])
                        if (i == position) {
                            rb.isChecked = true
                            tablayout_device.bringChildToFront(rb)
                            horizontalScrollview.smoothScrollTo(rb.x.toInt(), 0)
                        } else {
                            rb.isChecked = false
                        }
                    }
                    viewpager_device.requestLayout()
                    fragments[position].loadData()
                }
            })
        }
        // The page listener only runs when the page changes, so the first page is loaded here.
        if (fragments.isNotEmpty()) {
            fragments[0].loadData()
        }
    }

    // Flips devicesExpanded, shows or hides layout_devices and swaps the label. It rotates the
    // arrow 180 degrees and back, and fillAfter keeps the final angle. A null imageView still
    // toggles the state, with no animation.
    private fun toggleDeviceList(imageView: ImageView?) {
        devicesExpanded = !devicesExpanded
        val animation: RotateAnimation
        if (devicesExpanded) {
            layout_devices.visibility = View.VISIBLE
            tv_show_devices.text = "收起所有设备"
            animation = RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        } else {
            layout_devices.visibility = View.GONE
            tv_show_devices.text = "查看所有设备"
            animation = RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        }
        animation.duration = 300
        animation.fillAfter = true
        imageView?.startAnimation(animation)
    }

    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("征信报告")
        setTitleBarRightText(0, "分享", View.OnClickListener {
            // The share sheet receives the whole scroll view.
            PictureShareFragment.create().setScrollView(scrollview).show(supportFragmentManager, "picshare")
        })

        // Runs on every scroll until animateVisibleCharts clears this listener.
        scrollview.setScrollViewListener(object : MyScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollX: Int, scrollY: Int, oldx: Int, oldy: Int) {
                val chartL = ll_chart
                animateVisibleCharts(chartL)
            }
        })

        layout_show.setOnClickListener {
            // When antiShake.check() returns true the click is dropped.
            if (antiShake.check()) {
                return@setOnClickListener
            }
            toggleDeviceList(iv_show_devices)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to UMShareAPI so the share flow receives them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    // Acts only on a check. It moves the pager to the checked tab's index and unchecks every other
    // tab. Those unchecks re-enter this method with isChecked false and are ignored.
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            for (i in rbTags.indices) {
                if (rbTags[i] == buttonView.tag as Int) {
                    tablayout_device.bringChildToFront(buttonView)
                    viewpager_device.currentItem = i
                } else {
                    val rb = tablayout_device.findViewWithTag<RadioButton>(rbTags[i])
                    rb.isChecked = false
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before setView, which uses the synthetic view references.
        setContentView(R.layout.credit_activity_company_detail)
        setView()
        // The nine requests start at the same time. The charts rely on insertSortIndex for their
        // order, not on the order they were sent.
        loadBestScore()
        loadEquipmentInfo()
        (1..7).forEach { mode ->
            loadChartByMode(mode)
        }
    }

}
