/*
 * Shows one device's working-state breakdown for a single day: a pie chart, a three-row list of
 * run, standby and stop times, and a real-time daily fragment added below. Device id, date and a
 * DeviceChartInfo arrive as intent extras. setView reads them after onCreate returns, and the
 * fragment is inserted one second later only if both strings were read. In any orientation other
 * than portrait, a back press posts an event to LiveDataBus instead of leaving.
 */
package hence.matrix.digital.ui.device.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.DeviceRealTimeDailyFragment
import hence.matrix.digital.ui.device.view.pieChart.PieChartDrawer
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.bean.DeviceChartInfo
import hence.matrix.library.bean.MenuInfo
import hence.matrix.library.utils.LiveDataBus
import hence.matrix.library.utils.PreferencesUtils
import kotlinx.android.synthetic.main.activity_device_detail_daily.*
import kotlinx.android.synthetic.main.digital_item_daily.view.*

class DeviceDetailDailyActivity : BaseActivity() {

    // These may never be set, because setView returns early when an extra is missing, so any
    // reader must check isInitialized as onCreate does.
    lateinit var deviceId: String
    lateinit var date: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_detail_daily)
        // Posting defers the view setup to a later main-loop pass, after onCreate has returned.
        Handler().post { setView() }
        // This runs after 1000 ms; isFinishing skips the transaction if the screen is already
        // closing, and the initialized checks skip it when the extras were absent.
        Handler().postDelayed({
            if (!isFinishing && ::date.isInitialized && ::deviceId.isInitialized)
                supportFragmentManager.beginTransaction().replace(R.id.frame_real_daily, DeviceRealTimeDailyFragment.newInstance(date,deviceId,false)).commit()
        }, 1000)
    }

    private fun setView() {
        setBackClickListener(null)
        // A missing id stops setup here, leaving the title, pie chart and list unset.
        deviceId = intent.getStringExtra("id") ?: return
        date = intent.getStringExtra("date") ?: return
        setTitleBarName(deviceId)
        tv_pie_title.text = "${date}设备工作状态占比图"
        // Without the parcel, the title and pie heading are already set but the chart and list
        // stay empty.
        val chart: DeviceChartInfo = intent.getParcelableExtra("info") ?: return
        Log.e("okhttp:时间占比", "${chart.workTime}:${chart.standbyTime}:${chart.shutdownTime}")
        PieChartDrawer(pie_chart_daily)
            .setData(chart.workTime.toFloat(), chart.standbyTime.toFloat(), chart.shutdownTime.toFloat())
        setupMenuList(chart)
    }

    private fun setupMenuList(info: DeviceChartInfo) {
        val list = ArrayList<MenuInfo>()
        // Rows follow the same run, standby, stop order as the pie data, each carrying its time
        // value as given and an icon.
        list.add(MenuInfo("运行", info.workTime, R.drawable.icon_work))
        list.add(MenuInfo("待机", info.standbyTime, R.drawable.icon_stand))
        list.add(MenuInfo("停机/报警/离线", info.shutdownTime, R.drawable.icon_shutup))
        rcv_daily.layoutManager = LinearLayoutManager(this)
        rcv_daily.adapter = object : BaseQuickAdapter<MenuInfo, BaseViewHolder>(R.layout.digital_item_daily, list) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: MenuInfo) {
                helper.itemView.let {
                    it.tv_daily_status.text = item.title
                    it.tv_daily_status.setCompoundDrawablesWithIntrinsicBounds(item.imageId, 0, 0, 0)
                    // sub holds hours with a decimal part, so "2.5" shows as 2小时30分钟 because 0.5 ×
                    // 60 rounds to 30. A value with no "." shows as whole hours.
                    if (item.sub.contains(".")){
                        val split = item.sub.split(".")
                        // Minutes come from the fraction of the whole parsed number, not from
                        // split[1]; for example "1.25" gives 0.25 × 60 = 15, shown as 1小时15分钟.
                        val min = Math.round((item.sub.toFloat() - item.sub.toFloat().toInt()) * 60)
                        it.tv_daily_time.text = "${split[0]}小时$min" + "分钟"
                    } else {
                        it.tv_daily_time.text = "${item.sub}小时0" + "分钟"
                    }
                }

            }
        }
    }

    override fun onBackPressed() {
        // Any non-portrait orientation takes this branch, so back posts 1 on the "Daily_Ui_Change"
        // channel and the activity stays open.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            LiveDataBus.get().with("Daily_Ui_Change").value = 1
        } else {
            super.onBackPressed()
            // The "chart" preference, stored under the package name, is cleared only on this path,
            // when the activity is actually leaving.
            PreferencesUtils.setStringPreferences(packageName,"chart","")
        }

    }

}
