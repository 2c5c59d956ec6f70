/*
 * Slides a container view up or down with a 300 ms animation when the soft keyboard opens, and
 * slides it back to zero when the keyboard closes. A subclass first calls one of the two bind
 * methods, which stores the container and registers this activity with a new KeyboardWatcher. The
 * offset is either fixed at bind time or recomputed on every keyboard opening from the bottom edge
 * of a chosen view.
 */
package hence.matrix.user.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.utils.KeyboardWatcher
import hence.matrix.library.utils.ScreenUtils

open class BaseLoginActivity : BaseActivityLight(), KeyboardWatcher.SoftKeyboardStateListener {

    /**
     * Translation used when the keyboard opens; negative values move the container up. If
     * focusedView is set, this value is overwritten on each opening.
     */
    private var moveOffset: Int = 0
    private lateinit var scrollContainer: ViewGroup
    private var focusedView: View? = null

    protected fun bindKeyboardWatcher(viewGroup: ViewGroup, move: Int) {
        scrollContainer = viewGroup
        moveOffset = move
        KeyboardWatcher(scrollContainer).addSoftKeyboardStateListener(this)
    }

    /**
     * 键盘弹出时根据 view 的底部位置计算位移
     */
    protected fun bindKeyboardWatcherForView(viewGroup: ViewGroup, view: View) {
        scrollContainer = viewGroup
        this.focusedView = view
        KeyboardWatcher(scrollContainer).addSoftKeyboardStateListener(this)
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun onSoftKeyboardClosed() {
        // Animates from the current translation rather than from moveOffset, so the container
        // returns to 0 from wherever it stopped.
        ObjectAnimator.ofFloat(scrollContainer, "translationY", scrollContainer.translationY, 0f)
            .apply {
                duration = 300; interpolator =
                AccelerateDecelerateInterpolator()
            }
            .start()
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        focusedView?.apply {
            val screenHeight = ScreenUtils.getScreenSize(this@BaseLoginActivity)[1]
            val statusBarHeight = ScreenUtils.dip2px(this@BaseLoginActivity, 30f)
            // The view's bottom is in its parent's coordinates. Example: screen 1920,
            // statusBarHeight 90, bottom 1200, keyboard 800 gives 1920 - 90 - 1200 - 800 = -170,
            // so the container moves up 170 px.
            moveOffset = screenHeight - statusBarHeight - this.bottom - keyboardHeightInPx
        }
        // Always starts from 0, not from the current translation.
        ObjectAnimator.ofFloat(scrollContainer, "translationY", 0f, moveOffset.toFloat()).apply {
            duration = 300; interpolator =
            AccelerateDecelerateInterpolator()
        }.start()
    }

}
