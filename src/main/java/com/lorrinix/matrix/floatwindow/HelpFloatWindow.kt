package com.lorrinix.matrix.floatwindow

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lorrinix.matrix.AppApplication
import com.lorrinix.matrix.HelpActivity
import com.lorrinix.matrix.R
import com.dorlalin.imageSelector.ui.PhotoActivity
import com.yhao.floatwindow.e_2
import hence.matrix.digital.ui.device.activity.DailyChartLandAcitivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.user.ui.ForgetPswActivity
import hence.matrix.user.ui.LoginActivity
import hence.matrix.user.ui.RegisterActivity

object HelpFloatWindow {

    private fun createFloatView(context: Activity): View =
        context.layoutInflater.inflate(
            R.layout.float_window, null
        ).apply {
            setOnClickListener(HelpClickListener(context))
        }

    /**
     * Shows the floating help button, hidden on the listed activities.
     */
    fun show(activity: Activity) {
        e_2.g(AppApplication.getInstance().applicationContext)
            .l(createFloatView(activity))
            .p(ScreenUtils.getWidth() - ScreenUtils.dip2px(activity, 60f))
            .r(ScreenUtils.dip2px(activity, 30f))
            .g(3)
            .j("help")
            .c(
                false,
                HelpActivity::class.java,
                LoginActivity::class.java,
                ForgetPswActivity::class.java,
                PhotoActivity::class.java,
                RegisterActivity::class.java,
                DailyChartLandAcitivity::class.java
            )
            .b(false)
            .a()

    }

    private class HelpClickListener(private val activity: Activity) : View.OnClickListener {

        override fun onClick(v: View) {

            BaseApplication.getInstance().finishOtherActivities()
            val intent = Intent(activity, HelpActivity::class.java)
            activity.startActivity(intent)

        }
    }

}
