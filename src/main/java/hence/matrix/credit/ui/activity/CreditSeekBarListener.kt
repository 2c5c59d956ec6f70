/*
 * Reacts to a credit seek bar that cannot settle below its initial progress. While the bar is
 * dragged, it moves the arrow and shows the content once the progress passes the initial value.
 * When the drag settles, it either snaps the bar back, or turns the pager to that grade and, after
 * a 2 s wait, animates the bar back to the initial value over 500 ms. The shared animator field
 * lets a new drag cancel that pending return.
 */
package hence.matrix.credit.ui.activity

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.xw.repo.BubbleSeekBar
import hence.matrix.credit.R
import hence.matrix.credit.ui.view.VerticalViewPager
import hence.matrix.library.bean.MyCreditInfo
import hence.matrix.library.utils.ScreenUtils

/**
 * 拖动信用指数，所对应的利息变化
 */
class CreditSeekBarListener(val itemView: View, val defaultProgress: Int, val adapter: CreditItemAdapter, val helper:BaseViewHolder, val info: MyCreditInfo): BubbleSeekBar.OnProgressChangedListener {

    /**
     * Starts as an unstarted animator so the isStarted check in onProgressChanged has an object
     * before getProgressOnFinally first creates a real one.
     */
    var animator = ValueAnimator()

    /**
     * 拖动时移动箭头，并判断拖动的进度是否大于默认的进度
     */
    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        val arrow = itemView.findViewById<ImageView>(R.id.iv_credit_arrow)
        val seekbar = itemView.findViewById<BubbleSeekBar>(R.id.seekbar_item_credit)
        // Maps progress onto the bar's width less 30 dp. For example, progress 2, width 630 px and
        // 30 dp = 90 px give 2/4 × 540 = 270, and the arrow's width is then added.
        val x = progressFloat / 4 * (seekbar.width - ScreenUtils.dip2px(adapter.activity, 30.0f))
        arrow.x = x + itemView.findViewById<ImageView>(R.id.iv_credit_arrow).width
        //  当进度大于默认的进度时显示内容
        if (progress > defaultProgress) {
            adapter.activity.showItemContent(itemView.findViewById<ImageView>(R.id.iv_credit_arrow), itemView.findViewById<TextView>(R.id.tv_credit_content))
        }
        // 只有用户拖动滑动条的时候才判断
        if(fromUser && animator.isStarted)
            animator.cancel()
    }

    /**
     * 具体的利息动画
     */
    override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
        if(progressFloat < defaultProgress){
            itemView.findViewById<BubbleSeekBar>(R.id.seekbar_item_credit).setProgress(defaultProgress.toFloat())
            adapter.activity.hideItemContent(itemView.findViewById<ImageView>(R.id.iv_credit_arrow), itemView.findViewById<TextView>(R.id.tv_credit_content))
        }else {
            // Turning the page fires the adapter's page listener, which shows that page's
            // interest.
            itemView.findViewById<VerticalViewPager>(R.id.pager).currentItem = progress
            //  用户拖动超过初始值时，延迟后以动画回到初始值
            if (progressFloat > defaultProgress && fromUser) {
                // Stored in the field so a later drag in onProgressChanged can cancel it.
                animator = ValueAnimator.ofFloat(progressFloat, defaultProgress.toFloat())
                animator.apply {
                    duration = 500
                    repeatCount = 0
                    startDelay = 2000
                    addUpdateListener {valueAnimator ->
                        itemView.findViewById<BubbleSeekBar>(R.id.seekbar_item_credit).setProgress(valueAnimator.animatedValue as Float);

                        // Content is hidden only when the animated value equals the initial value
                        // exactly.
                        if (valueAnimator.animatedValue as Float == defaultProgress.toFloat()) {
                            adapter.activity.hideItemContent(itemView.findViewById<ImageView>(R.id.iv_credit_arrow), itemView.findViewById<TextView>(R.id.tv_credit_content))
                        }

                    }
                    start()
                }
            }
        }
    }

    override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
    }
}
