/*
 * Hosts DeviceRealTimeDailyFragment for the device and date from the "id" and "date" extras, with
 * the date in the title. Two radio buttons make the fragment animate to different ranges.
 */
package hence.matrix.digital.ui.device.activity

import android.os.Bundle

import com.yhao.floatwindow.FloatWindow

import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.DeviceRealTimeDailyFragment
import hence.matrix.library.base.BaseActivity

import kotlinx.android.synthetic.main.activity_daily_chart_land_acitivity.*

class DailyChartLandAcitivity : BaseActivity() {
    lateinit var deviceId: String
    lateinit var date: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_chart_land_acitivity)
        // Without an "id" extra, onCreate stops here, so no fragment is added and deviceId stays
        // uninitialised.
        val id = intent.getStringExtra("id") ?: return
        deviceId = id
        date = intent.getStringExtra("date") ?: ""
        setTitleBarName("${date}设备工作状态")
        setBackClickListener(null)
        val fragment = DeviceRealTimeDailyFragment.newInstance(date, deviceId, true)
        supportFragmentManager.beginTransaction().replace(R.id.frame_real_daily, fragment).commit()
        // The range values are 12 * 60 * 60 = 43200 for the hour button and 12 * 60 = 720 for the
        // minute button.
        rb_daily_hour.setOnClickListener { fragment.animateToRange(12 * 60 * 60f) }
        rb_daily_minite.setOnClickListener { fragment.animateToRange(12 * 60f) }
        // Hides the "help" float window 300 ms after setup.
        rg_daily.postDelayed({ FloatWindow.get("help").hide() }, 300)
    }
}
