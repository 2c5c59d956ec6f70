/*
 * Builds one PopupWindow from a layout and shows it either below an anchor view or at a gravity
 * position, dimming the host activity's window while it is open. createPopup must run first: it
 * stores the activity, inflates the layout once and hands the content view to the caller for
 * wiring. Until then popupWindow is null, so the show and dismiss methods do nothing. Both show
 * methods toggle, closing an open popup instead of reopening it. The dismiss listener sets alpha
 * back to 1 however the popup closes.
 */
package app.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

class PopupHelper {


    /**
     * Window to dim; set by createPopup, and while it is null setBackgroundAlpha changes nothing.
     */
    var activity: Activity? = null


    private var popupWindow: PopupWindow? = null


    /*加遮照层 设置屏幕透明度
        @param bgAlpha 屏幕透明度0.0-1.0 1表示不透明*/
    fun setBackgroundAlpha(bgAlpha: Float) {

        activity?.let { mactivity ->

            val window = mactivity.window ?: return
            // Writing the attributes back is what makes the window apply the new alpha; for
            // example, 0.4 leaves the activity 40% opaque behind the popup.
            val attributes = window.attributes
            attributes.alpha = bgAlpha;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.attributes = attributes;
        }

    }


    fun <T> createPopup(
        activity: Activity,
        resId: Int,
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        viewListener: (
        view: View,
        popup: PopupHelper) -> Unit): PopupHelper {

        this.activity = activity

        // On later calls resId, width, height and viewListener are ignored and the first popup is
        // reused; only the activity and the dismiss listener are refreshed.
        if (popupWindow == null) {
            val contentView = View.inflate(activity, resId, null);
            popupWindow = PopupWindow(contentView, width, height)
            // Together with outside-touchable and focusable, a non-null background lets a tap
            // outside close the popup.
            popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            popupWindow?.setOutsideTouchable(true);
            popupWindow?.setFocusable(true);
            viewListener.invoke(contentView, this)

        }

        // Runs on every dismissal, including the toggle in the show methods, so the dimming never
        // outlasts the popup.
        popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setBackgroundAlpha(1f)
            }
        })
        return this
    }


    fun dismiss() {
        popupWindow?.dismiss()
    }


    /*显示在父控件下方
        @param anchor：依附的View
        @param xoff、yoff：相对于依附View横坐标、纵坐标的偏移
        @param alpha： 背景不透明值 1 完全不透明
         */
    fun showAsDropDown(
        anchor: View?,
        xoff: Int = 0,
        yoff: Int = 0, alpha: Float = 0.4f) {

        popupWindow?.let {
            // A second call while the popup is open closes it, so one button can both open and
            // close it.
            if (it.isShowing) {
                it.dismiss();
            } else {
                // A null anchor shows nothing and leaves the alpha unchanged.
                if (anchor != null) {
                    it.showAsDropDown(anchor, xoff, yoff)
                    setBackgroundAlpha(alpha)
                }
            }
        }
    }


    /*显示在v的gravity方向中
     @param v： 点击的触摸事件view
     @param xoff、yoff：显示在相对于v的位置,横坐标、纵坐标的偏移
     @param alpha： 背景不透明值 1 完全不透明
     @param gravity:显示在父类的gravity方向
    gravity centerHorizontal center centerVertical */
    fun showAtLocation(
        v: View?,
        gravity: Int = Gravity.BOTTOM,
        xoff: Int = 0,
        yoff: Int = 0,
        alpha: Float = 0.4f) {

        popupWindow?.let {
            if (it.isShowing) {
                it.dismiss();
            } else {
                if (v != null) {
                    it.showAtLocation(v, gravity, xoff, yoff)
                    setBackgroundAlpha(alpha)
                }
            }
        }
    }


}
