/*
 * Builds a floating help button with the FloatWindow library that opens HelpActivity when tapped.
 * show inflates the view, attaches a listener that keeps only the application context, and places
 * the button near the top-right corner.
 */
package com.lorrinix.matrix.floatwindow

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lorrinix.matrix.AppApplication
import com.lorrinix.matrix.HelpActivity
import com.lorrinix.matrix.R
import com.dorlalin.imageSelector.ui.PhotoActivity
import com.yhao.floatwindow.FloatWindow
import hence.matrix.digital.ui.device.activity.DailyChartLandAcitivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.user.ui.ForgetPswActivity
import hence.matrix.user.ui.LoginActivity
import hence.matrix.user.ui.RegisterActivity

object HelpFloatWindow {

    private fun createFloatView(context: Activity): View =
        View.inflate(
            context.applicationContext, R.layout.float_window, null
        ).apply {
            setOnClickListener(HelpClickListener(context))
        }

    /**
     * Shows the floating help button, hidden on the listed activities.
     */
    fun show(activity: Activity) {
        // x is the screen width minus dip2px(activity, 60f) and y is dip2px(activity, 30f). For
        // example, if dip2px gives 180 on a screen 1080 pixels wide, x is 900.
        FloatWindow.with(AppApplication.getInstance().applicationContext)
            .setView(createFloatView(activity))
            .setX(ScreenUtils.getWidth() - ScreenUtils.dip2px(activity, 60f))
            .setY(ScreenUtils.dip2px(activity, 30f))
            .setMoveType(3)
            .setTag("help")
            .setFilter(
                false,
                HelpActivity::class.java,
                LoginActivity::class.java,
                ForgetPswActivity::class.java,
                PhotoActivity::class.java,
                RegisterActivity::class.java,
                DailyChartLandAcitivity::class.java
            )
            .setDesktopShow(false)
            .build()

    }

    private class HelpClickListener(activity: Activity) : View.OnClickListener {

        /**
         * Only the application context is kept, so the view holds no reference to the Activity.
         */
        private val appContext = activity.applicationContext

        override fun onClick(v: View) {

            BaseApplication.getInstance().finishOtherActivities()
            // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK. It
            // runs after finishOtherActivities.
            val intent = Intent(appContext, HelpActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appContext.startActivity(intent)

        }
    }

}
