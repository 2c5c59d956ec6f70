/*
 * Shows one device's details in three parts: a three-column grid of label/value cells, a line
 * chart comparing two index series, and a ranking panel. newInstance stores the DeviceInfo under
 * the "info" argument key, and onCreate reads it back. onViewCreated then builds the grid from it
 * and styles the empty chart. loadData starts three independent requests, whose results arrive on
 * the main thread in any order and fill the last three grid cells, the chart and the ranking
 * panel. Every subscription is added to compositeDisposable inherited from BaseFragment, and the
 * callbacks write into items and the synthetic views, so setView must have run before loadData.
 */
package hence.matrix.credit.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import hence.matrix.credit.R
import hence.matrix.credit.bean.DeviceInfo
import hence.matrix.credit.retrofit.RetrofitUtil
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.AnalysisChartInfo
import hence.matrix.library.bean.AnalysisInfo
import hence.matrix.library.bean.CreditDetailInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.toast.ToastCompat

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.credit_fragment_device.*

class DeviceCreditFragment : BaseFragment() {

    // Copied from info.Number in onCreate and sent as the device identifier in all three requests.
    private var deviceNumber: String? = null
    // Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var info: DeviceInfo
    companion object Factory {
        /**
         * The "info" key here must match the key read in onCreate, or the fragment falls back to
         * an empty DeviceInfo.
         */
        fun newInstance(info: DeviceInfo)= DeviceCreditFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable("info", info)
            arguments = bundle
        }
    }
    // setView overwrites this with the fragment's own context, so a value passed to setHostContext
    // before the view is built does not survive.
    private var hostContext: Context? = null

    // Each item is one "title,value" string; for example "品牌,X" shows title 品牌 and value X.
    private val analysisAdapter: BaseQuickAdapter<String, BaseViewHolder> = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.digital_item_analysis, ArrayList()) {
        override fun convert(holder: BaseViewHolder, item: String) {
            // Trailing empty pieces are dropped, so a placeholder such as "…平均开工率," yields one
            // element and its value shows "-". Text after a second comma is never shown.
            val s = item.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            holder.setText(R.id.tv_analysis_title, s[0])
            holder.setText(R.id.tv_analysis_value, if (s.size > 1) s[1] else "-")
            val tvValue = holder.getView<TextView>(R.id.tv_analysis_value) as TextView
            val tvTitle = holder.getView<TextView>(R.id.tv_analysis_title) as TextView
            // Positions 0–5 are the fixed device facts, with small grey values; positions 6–8 are
            // comparison cells with a large value.
            if (holder.adapterPosition < 6) {
                tvValue.textSize = 12f
                tvTitle.textSize = 14f
                tvValue.setTextColor(resources.getColor(R.color.text_grey_light))
            } else {
                tvValue.textSize = 16f
                tvTitle.textSize = 10f
                // The sign test runs on the whole item string and checks "+" before "-". A value
                // of "-3.5 %" therefore turns red, and one with neither sign stays grey.
                when {
                    item.contains("+") -> tvValue.setTextColor(resources.getColor(R.color.colorAccent))
                    item.contains("-") -> tvValue.setTextColor(resources.getColor(android.R.color.holo_red_light))
                    else -> tvValue.setTextColor(resources.getColor(R.color.text_grey))
                }
            }
        }
    }

    // Nine entries in a fixed order; loadDeviceAnalysis overwrites indices 6–8 by position, so
    // reordering or inserting entries here breaks that update.
    private lateinit var items: ArrayList<String>

    private fun setView() {
        hostContext = context
        items = ArrayList()
        items.add("设备编号,${info.Number}")
        items.add("设备型号,${info.DevieModel}")
        items.add("设备类型,${info.TypeName}")
        items.add("品牌,${info.Brand}")
        items.add("功率,${info.Power}")
        // Keeps only the text before the first "T" of CreateTime; the space after the comma stays
        // part of the value.
        items.add("入网时间, ${info.CreateTime.split("T")[0]}")
        // These three value-less entries are placeholders until the analysis request answers.
        items.add("高于/低于行业\n平均开工率,")
        items.add("高于/低于区域\n平均开工率,")
        items.add("设备高于\n平均工作天数,")
        analysisAdapter.setNewData(items)
        // Three columns over nine items gives three rows.
        rcv_analysis.layoutManager = GridLayoutManager(hostContext, 3)
        rcv_analysis.addItemDecoration(RecycleViewDivider(hostContext, 2, true))
        rcv_analysis.adapter = analysisAdapter
    }

    // Starts true so the first loadData fetches; setNeedsLoad(true) makes the next loadData fetch
    // again.
    private var needsLoad = true
    fun setHostContext(hostContext: Context?) {
        this.hostContext = hostContext
    }

    fun getHostContext(): Context? = hostContext

    fun setNeedsLoad(needsLoad: Boolean) {
        this.needsLoad = needsLoad
    }

    fun isNeedsLoad(): Boolean = needsLoad

    // The flag is cleared before the requests start, so repeated calls while they are pending do
    // not issue duplicates.
    override fun loadData() {
        if (needsLoad) {
            needsLoad = false
            loadDeviceAnalysis()
            loadWorkChart()
            loadRankingDetails()
        }
    }

    private fun loadDeviceAnalysis() {
        // rescode "00" applies the data, "09" is ignored without a message, and any other code
        // shows t.msg as a toast.
        RetrofitUtil.createCreditApi().getDeviceDataAnalysis(LocalData.getInstance().userInfo.token, deviceNumber, "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<AnalysisInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: DataResult<ArrayList<AnalysisInfo>>) {
                        when (t.rescode) {
                            "00" -> {
                                // Only the first element is used; null or empty data returns early
                                // and the three cells keep showing "-".
                                val info = t.data?.firstOrNull() ?: return
                                // The value is appended after the comma so the adapter's split
                                // separates it again; "1.2" becomes "…平均开工率,1.2 %".
                                items[6] = "高于/低于行业\n平均开工率,${info.CompareToAvg} %"
                                items[7] = "高于/低于区域\n平均开工率,${info.CompareToAreaAvg} %"
                                items[8] = "设备高于\n平均工作天数, ${info.OverAvgDays} 天"
                                analysisAdapter.notifyDataSetChanged()
                            }
                            "09" -> {
                            }
                            else -> ToastCompat.show(t.msg)
                        }
                    }

                    override fun onError(t: Throwable) {
                        ErrorHandler.toastError(t)
                    }

                    override fun onComplete() {
                    }
                })
    }

    // Each record becomes one point per series, with x from ID and y from SelfIndices or
    // SectorIndices; a null becomes 0, so ID 4 with SelfIndices 82 gives (4, 82). Points keep the
    // server's order, and MPAndroidChart expects x values in ascending order.
    private fun drawChart(list: ArrayList<AnalysisChartInfo>) {
        val entry1 = ArrayList<Entry>()
        val entry2 = ArrayList<Entry>()
        for (i in 0 until list.size) {
            entry1.add(Entry(list[i].ID?.toFloat() ?: 0F, list[i].SelfIndices?.toFloat() ?: 0F))
            entry2.add(Entry(list[i].ID?.toFloat() ?: 0F, list[i].SectorIndices?.toFloat() ?: 0F))
        }

        // create the datasets
        val set1 = LineDataSet(entry1, "独立样本偏差")
        val set2 = LineDataSet(entry2, "对照样本偏差")

        // Both series use the left axis because setupChart disables the right one.
        set1.axisDependency = YAxis.AxisDependency.LEFT
        set1.color = resources.getColor(R.color.orange)
        set1.setCircleColor(resources.getColor(R.color.orange))
        set1.lineWidth = 2f
        set1.circleRadius = 3f
        set1.setDrawCircleHole(true)
        set1.setDrawFilled(false)
        set1.setDrawValues(false)

        set2.axisDependency = YAxis.AxisDependency.LEFT
        set2.color = resources.getColor(R.color.colorAccent)
        set2.setCircleColor(resources.getColor(R.color.colorAccent))
        set2.lineWidth = 2f
        set2.circleRadius = 3f
        set2.setDrawCircleHole(true)
        set2.setDrawFilled(false)
        set2.setDrawValues(false)

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set1) // add the datasets
        dataSets.add(set2)
        // create a data object with the datasets
        val data = LineData(dataSets)

        data.setValueTextColor(Color.GREEN)
        data.setValueTextSize(9f)

        // Assigning data replaces the placeholder text set in setupChart; animateX draws the lines
        // in over one second.
        linechart.data = data
        linechart.setScaleMinima(1f, 1f)
        linechart.animateX(1000)
    }

    private fun loadWorkChart() {
        // Hidden again by onComplete or, on failure, by onError.
        progressbar.visibility = View.VISIBLE
        RetrofitUtil.createCreditApi().deviceWorkChart(LocalData.getInstance().userInfo.token, deviceNumber, "", 50, 50)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<AnalysisChartInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: DataResult<ArrayList<AnalysisChartInfo>>) {
                        when (t.rescode) {
                            "00" -> {
                                // Null data leaves the placeholder from setupChart in place. Empty
                                // data swaps in another no-data text, and invalidate redraws the
                                // chart so it appears.
                                t.data?.let {
                                    if (it.isNotEmpty()) {
                                        drawChart(it)
                                    } else {
                                        linechart.setNoDataText("暂无数据")
                                        linechart.invalidate()
                                    }
                                }
                            }
                            else -> linechart.setNoDataText(t.msg)
                        }
                    }

                    // RxJava calls either onError or onComplete, never both, so the progress bar
                    // has to be hidden here as well.
                    override fun onError(t: Throwable) {
                        ErrorHandler.toastError(t)
                        linechart.setNoDataText(t.message)
                        progressbar.visibility = View.GONE
                    }

                    override fun onComplete() {
                        progressbar.visibility = View.GONE
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to a default DeviceInfo, so info is always assigned after
        // onCreate.
        info = arguments?.getParcelable("info") ?: DeviceInfo()
        deviceNumber = info.Number
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.credit_fragment_device, container, false)
    }

    // setView and setupChart both reach views through synthetic properties, so they can only run
    // once the layout is inflated.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
        setupChart()
    }

    private fun loadRankingDetails() {
        RetrofitUtil.createCreditApi().deviceRankingDetails(LocalData.getInstance().userInfo.token, deviceNumber, "0")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<CreditDetailInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: DataResult<ArrayList<CreditDetailInfo>>) {
                        when (t.rescode) {
                            "00" -> {
                                // Only the first ranking record is shown; null or empty data
                                // leaves layout_rank in whatever visibility the layout gives it.
                                t.data?.let {
                                    if (it.isNotEmpty())
                                    bindRankDetail(it[0])
                                }
                            }
                            "09" -> {
                            }
                            else -> ToastCompat.show(t.msg)
                        }
                    }

                    override fun onError(t: Throwable) {
                        ErrorHandler.toastError(t)
                    }

                    override fun onComplete() {

                    }
                })
    }

    // Makes the ranking panel visible and fills it from one record.
    private fun bindRankDetail(info: CreditDetailInfo) {
        layout_rank.visibility = View.VISIBLE

        // rankingPercent is a string; it is parsed and truncated for the animation, so "87.6"
        // animates to 87 while the label reads "87.6%".
        progress.startProgressAnimation(info.rankingPercent.toDouble().toInt(), 1000)
        tv_progress_percent.text = info.rankingPercent + "%"
        if (info.elevatedRanking.contains("+")) {

        }
        tv_progress_tab.text = "上月击败了全国"

        // The font tag colours only the ranking number; Html.fromHtml below turns it into styled
        // text.
        val rankText = "上月排名为第 <font color=#3369E1>${info.ranking}</font> 名"

        tv_rank_h.text = "上月工作时长"
        // A "+" change uses the accent colour and a "-" change red; any other value keeps the
        // colour from the layout.
        if (info.elevatedRanking.contains("+")) {
            tv_credit_rank.setTextColor(resources.getColor(R.color.colorAccent))
        } else {
            if (info.elevatedRanking.contains("-")) {
                tv_credit_rank.setTextColor(resources.getColor(android.R.color.holo_red_light))
            }
        }

        tv_credit_rank.text = "${info.elevatedRanking} 名"
        tv_credit_info.text = Html.fromHtml(rankText)
        tv_rank_hour.text = info.workTime
        tv_credit_total.text = info.totalWorkTime
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Runs before any data arrives; the no-data text set here stays visible until drawChart
    // succeeds or a request reports a failure.
    private fun setupChart() {
        // no description text
        linechart.setNoDataText("数据拉取中")
        linechart.description.isEnabled = false

        // enable touch gestures
        linechart.setTouchEnabled(true)

        // disable scaling, enable dragging
        linechart.dragDecelerationFrictionCoef = 0.9f

        // Zoom is off but dragging works, so a wide chart can only be panned.
        linechart.setScaleEnabled(false)
        linechart.isDragEnabled = true
        linechart.setDrawGridBackground(false)
        linechart.isHighlightPerDragEnabled = true

        // if disabled, scaling can be done on x- and y-axis separately
        linechart.setPinchZoom(false)

        linechart.setExtraBottomOffset(10f)

        val l = linechart.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.form = Legend.LegendForm.SQUARE
        l.formSize = 9f
        l.textSize = 11f

        val xAxis = linechart.xAxis
        xAxis.textSize = 8f
        xAxis.textColor = Color.BLACK
        xAxis.setDrawGridLines(true)
        // Granularity 1 keeps x labels at whole steps, matching integer IDs.
        xAxis.granularity = 1f
        xAxis.gridColor = resources.getColor(R.color.divider_grey)
        xAxis.setDrawAxisLine(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        val leftAxis = linechart.axisLeft
        leftAxis.textColor = Color.BLACK
        // The lower bound is fixed at 30, so values below 30, including nulls mapped to 0, fall
        // outside the plot.
        leftAxis.axisMinimum = 30f
        leftAxis.textSize = 8f
        leftAxis.setDrawGridLines(true)
        leftAxis.gridColor = resources.getColor(R.color.divider_grey)
        leftAxis.isGranularityEnabled = true

        val rightAxis = linechart.axisRight
        // With the right axis off, the left axis is the only scale for both series.
        rightAxis.isEnabled = false
    }

}
