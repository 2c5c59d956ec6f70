/*
 * Shows one device's detail screen. It reads the device id from an intent extra or the launch
 * URI's query, fetches statistics for the chosen year and month, and fills the status and duration
 * texts. Two chart fragments sit in a ViewPager that is kept in step with a RadioGroup, and
 * changing the page or the date makes the visible fragment reload. onCreate must call setView
 * before loadStatistics and initFragments, since both read deviceId. The year and month fields are
 * shared state, changed by the calendar dialog and by the refresh button.
 */
package hence.matrix.digital.ui.device.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dorlalin.datedialog.CalendarYMDialogFragment

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.DeviceRealTimeChartFragment
import hence.matrix.digital.ui.device.fragment.DeviceStatisticsChartFragment
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.MenuInfo
import hence.matrix.library.bean.StatisticsInfo
import hence.matrix.library.ui.view.CustomViewPager
import hence.matrix.library.utils.Arith
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import java.text.DecimalFormat
import java.util.Calendar
import io.reactivex.schedulers.Schedulers

class PlantDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in setView; if it stays unset, onCreate finishes the activity before any request is
     * made.
     */
    private lateinit var deviceId: String                     //设备id
    private val calendar = Calendar.getInstance()
    var year = calendar.get(Calendar.YEAR)                      //当前年
    /**
     * Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the form used by both the date text
     * and the request.
     */
    var month: Int = calendar.get(Calendar.MONTH) + 1                   //当前月
    /**
     * Keyed by the state string from getState(); an unknown state leaves the status text null and
     * its icon unchanged.
     */
    private val menuInfos = HashMap<String, MenuInfo>()        //机组状态和菜单map
    private val fragments = ArrayList<BaseFragment>()
    /**
     * Index i of this array pairs with page i of fragments: 0 is real-time, 1 is statistics.
     */
    private val chartModeIds = intArrayOf(R.id.rb_realtime, R.id.rb_statistics)
    private lateinit var realTimeFragment: DeviceRealTimeChartFragment
    private lateinit var statisticsFragment: DeviceStatisticsChartFragment

    /**
     * Built lazily on the first calendar tap; the callback adds 1 to the zero-based month before
     * calling updateDate.
     */
    private val calendarDialog: CalendarYMDialogFragment by lazy {
        CalendarYMDialogFragment.getInstance(-1)
            .setTitle("选择状态图表月份")
            .setVisible(true, true, false, false, false, false)
            .setCallback(object : CalendarYMDialogFragment.DateCallback {
                override fun onSelectTime(calendar: Calendar) {
                    updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)
                }
            })
    }

    // 持续时间转换小时
    @SuppressLint("SetTextI18n")
    private fun formatDuration(time: String): String {
        // Input of the form "H:MM" becomes hours plus minutes over 60, so "3:30" gives 3 + 0.5,
        // shown as "3.5h". Any other string just has "h" appended.
        return if (time.contains(":")) {
            val list = time.split(":")
            val ho = list[0].toInt() + Arith.div(list[1].toDouble(), 60.0, 2)
            return DecimalFormat("0.0").format(ho) + "h"
        } else {
            "${time}h"
        }
    }

    private fun loadStatistics() {
        // The request runs on the io scheduler, and results come back on the main thread so views
        // can be updated.
        RetrofitUtil.createApiService().GetPowerinfo2(
            "2", LocalData.getInstance().getUserInfo().token, deviceId, "$year", "$month"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<StatisticsInfo>> {
                override fun onSubscribe(d: Disposable) {
                    // Tracked in compositeDisposable together with the activity's other
                    // subscriptions.
                    compositeDisposable.add(d)
                }

                override fun onNext(response: DataResult<StatisticsInfo>) {
                    // "00" binds the data, skipped when data is null; "09" shows the message and
                    // then logs out; any other code only shows the message.
                    when (response.rescode) {
                        "00" -> response.data?.let {
                            bindStatistics(it)
                        }
                        "09" -> {
                            ToastCompat.show(response.msg)
                            BaseApplication.getInstance().logoutAndNotify(this@PlantDetailActivity)
                        }
                        else -> ToastCompat.show(response.msg)
                    }
                }

                // Errors are only toasted and the request is not retried.
                override fun onError(throwable: Throwable) = ErrorHandler.toastError(throwable)

                override fun onComplete() {}
            })
    }

    // 日期选择改变
    @SuppressLint("SetTextI18n")
    private fun updateDate(year: Int, month: Int) {
        this.year = year
        this.month = month
        // Zero-pads single-digit months: 2024 and 3 give "2024-03", while 11 gives "2024-11".
        val formatMonth = if (this.month > 9) "-" else "-0"
        findViewById<TextView>(R.id.tv_plantdt_calender).text = "${this.year}$formatMonth${this.month}"
        // Reloads the statistics and then only the visible fragment; the other fragment reloads
        // when it is paged to, through onPageSelected.
        loadStatistics()
        // Relies on initFragments having filled fragments in page order.
        val curFrg = fragments[findViewById<CustomViewPager>(R.id.viewpager_chart).currentItem]
        curFrg.loadData()
    }

    @SuppressLint("SetTextI18n")
    private fun bindStatistics(info: StatisticsInfo) {

        // 待机时间
        findViewById<TextView>(R.id.tv_plant_ontime).text = formatDuration(info.getToStandbyTime())
        findViewById<TextView>(R.id.tv_plant_worktime).text = formatDuration(info.getToWorkTime())
        // The safe call allows the view to be missing from the layout; the work time is shown raw,
        // without formatDuration.
        findViewById<TextView>(R.id.text_dt_leiji)?.text = "今日当前累计工作时间：${info.getWorkTime()}h"

        // 状态
        findViewById<TextView>(R.id.text_dt_status).text = menuInfos[info.getState()]?.title
        // The icon is set only when the state has a map entry.
        menuInfos[info.getState()]?.let {
            findViewById<TextView>(R.id.text_dt_status).setCompoundDrawablesWithIntrinsicBounds(
                it.imageId,
                0,
                0,
                0
            )
        }
    }

    private fun initFragments() {
        // After recreation the pager shows the fragments restored by the fragment manager.
        realTimeFragment = supportFragmentManager.fragments.filterIsInstance<DeviceRealTimeChartFragment>().firstOrNull()
                ?: DeviceRealTimeChartFragment.newInstance(year, month, deviceId)
        statisticsFragment = supportFragmentManager.fragments.filterIsInstance<DeviceStatisticsChartFragment>().firstOrNull()
                ?: DeviceStatisticsChartFragment.create(year, month, deviceId)
        fragments.add(realTimeFragment)
        fragments.add(statisticsFragment)
        val viewpager = findViewById<CustomViewPager>(R.id.viewpager_chart)
        // getItem hands out the list's instances, so the lookups above must reuse restored
        // fragments to keep the list and the pager in agreement.
        viewpager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(pos: Int) = fragments[pos]
            override fun getCount() = fragments.size
        }
        // Maps the checked radio id to its page index; an id not in chartModeIds leaves the page
        // as it is.
        findViewById<RadioGroup>(R.id.rg_chart_mode).setOnCheckedChangeListener { _, checkedId ->
            for (i in chartModeIds.indices) {
                if (chartModeIds[i] == checkedId) {
                    viewpager.currentItem = i
                    return@setOnCheckedChangeListener
                }
            }
        }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Keeps the radio in step with swipes; check fires the listener above, which sets
                // the same page again.
                findViewById<RadioGroup>(R.id.rg_chart_mode).check(chartModeIds[position])
                // Waits 400 ms and then reloads the newly selected fragment.
                viewpager.postDelayed({ fragments[position].loadData() }, 400)
            }
        })
        // Opens on the statistics page; moving from page 0 fires onPageSelected, which reloads
        // that fragment.
        viewpager.currentItem = 1
    }

    @SuppressLint("SetTextI18n")
    private fun setView() {
        // The keys must match the state strings returned by getState().
        menuInfos["0"] = MenuInfo("运行中", R.drawable.block_green, -1)
        menuInfos["1"] = MenuInfo("待机中", R.drawable.block_yellow, -1)
        menuInfos["2"] = MenuInfo("停机/报警/离线", R.drawable.block_red, -1)
        menuInfos["-1"] = MenuInfo("报警", R.mipmap.icon_warn, -1)

        val formatMonth = if (month > 9) "-" else "-0"
        findViewById<TextView?>(R.id.tv_plantdt_calender)?.text = "${year}$formatMonth${month}"
        // The "id" extra takes priority; a null extra returns early with deviceId unset, and a URI
        // without an id gives "0".
        deviceId = if (intent.hasExtra("id")) intent.getStringExtra("id") ?: return
        else intent.data?.getQueryParameter("id") ?: "0"
        findViewById<TextView?>(R.id.tv_title)?.text = deviceId
        findViewById<TextView?>(R.id.text_dt_num)?.text = "本机编号：$deviceId"
    }

    override fun onClick(v: View) {
        // antiShake.check drops repeated clicks on the same view id.
        if (antiShake.check(v.id)) return
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.tv_refresh -> {
                // Re-enables refreshing in both fragments and then reloads with the unchanged year
                // and month.
                realTimeFragment.setRefreshable(true)
                statisticsFragment.setRefreshable(true)
                updateDate(year, month)
            }
            R.id.layout_calender -> calendarDialog.show(supportFragmentManager, "cal")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_plant_detail)
        setView()
        // Catches the early return in setView when the extra is null.
        if (!this::deviceId.isInitialized) {
            finish()
            return
        }
        loadStatistics()
        initFragments()
    }

}
