/*
 * Binds each credit entry: fills its text fields, builds five pages of amount and interest for a
 * vertical pager, and sets a seek bar to the entry's grade. The pager gets a fixed-duration
 * scroller through reflection, and its page listener copies the selected page's interest into the
 * interest text. CreditSeekBarListener then drives the pager and the arrow as the user drags.
 */
package hence.matrix.credit.ui.activity

import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xw.repo.BubbleSeekBar
import hence.matrix.credit.R
import hence.matrix.credit.adapter.CreditPagerAdatper
import hence.matrix.credit.adapter.PagerItem
import hence.matrix.credit.ui.view.FixedSpeedScroller
import hence.matrix.credit.ui.view.VerticalViewPager
import hence.matrix.library.bean.MyCreditInfo
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.setLeftImage

/**
 * 信用条目适配器：实现相关的数据处理、滑动条的滑动监听等
 */
open class CreditItemAdapter (val activity: MyCreditActivity, layoutResId: Int, data:MutableList< MyCreditInfo>) :
    BaseQuickAdapter<MyCreditInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MyCreditInfo) {
        val itemView = helper.itemView
        // Clicks on the apply button are delivered through the adapter's child-click listener
        // rather than handled here.
        helper.addOnClickListener(R.id.btn_credit_applyfor)

        // The block colour is picked by adapter position, so activity.colorHexes needs an entry
        // for every position shown.
        itemView.findViewById<View>(R.id.view_credit_block).setBackgroundColor(Color.parseColor(activity.colorHexes[helper.adapterPosition]))
        helper.setText(R.id.tv_credit_maxmoney, CommonUtils.commaFormat2(item.money))
        helper.setText(R.id.tv_credit_title, item.title)
        helper.setText(R.id.tv_credit_sub, item.sub)
        helper.setText(R.id.tv_credit_interest, item.insert)
        helper.setText(R.id.tv_credit_yj, item.content)

        itemView.findViewById<TextView>(R.id.tv_credit_title).setLeftImage(item.imageId)

        // gradeNum is both the pager's start page and the seek bar's progress, so it is expected
        // to lie in 0 to 4, the indices of the five pages built below.
        val gradeNum =item.grade
        val list:ArrayList<PagerItem> = arrayListOf()
        // Only layout positions 0 to 3 get page data. Each of them gets five pages whose amounts
        // are fractions of item.money, truncated by toInt. For example, money 10000 at position 0
        // gives 5000, 5000, 6000, 8000 and 10000 before comma formatting.
        when (helper.layoutPosition) {
            0 -> {
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.5).toInt()), "7%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.5).toInt()), "7%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.6).toInt()), "7%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.8).toInt()), "6%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money).toInt()), "4.2%"))
            }
            1->{
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.3).toInt()), "1.2%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.3).toInt()), "1.2%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.5).toInt()), "1.2%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.7).toInt()), "1.0%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money).toInt()), "0.8%"))
            }
            2->{
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.3).toInt()), "1.2%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.3).toInt()), "1.2%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.5).toInt()), "1.2%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.7).toInt()), "1.0%"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money).toInt()), "0.8%"))
            }
            3->{
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.2).toInt()), "4元"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.2).toInt()), "4元"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.3).toInt()), "4元"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.5).toInt()), "3元"))
                list.add(PagerItem(CommonUtils.commaFormat((item.money*0.7).toInt()), "2.2元"))
            }

        }
        try {
            // mScroller is ViewPager's private scroller field. It is replaced here so that page
            // changes animate over 500 ms with an accelerating interpolator.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val interpolator = AccelerateInterpolator()
            val scroller = FixedSpeedScroller(activity,interpolator)
            scroller.setmDuration(500)
            scrollerField.set(itemView.findViewById<VerticalViewPager>(R.id.pager), scroller)
        } catch (e: Exception) {
            // 反射失败时保留默认的滚动速度
        }

        // Bound views are reused, so listeners from an earlier bind, which still hold that bind's
        // list, are cleared before this one is added.
        itemView.findViewById<VerticalViewPager>(R.id.pager).clearOnPageChangeListeners()
        // This listener is added before the adapter and setCurrentItem below. Selecting the grade
        // page can therefore replace the interest text set from item.insert with that page's
        // interest.
        itemView.findViewById<VerticalViewPager>(R.id.pager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                itemView.findViewById<TextView>(R.id.tv_credit_interest).text = list[position].interest
            }
        })

        itemView.findViewById<VerticalViewPager>(R.id.pager).adapter = CreditPagerAdatper(activity, list)
        itemView.findViewById<VerticalViewPager>(R.id.pager).setCurrentItem(gradeNum)
        // The old listener is detached first, so setting the progress for this item does not run a
        // listener left over from an earlier bind of this view.
        itemView.findViewById<BubbleSeekBar>(R.id.seekbar_item_credit).setOnProgressChangedListener(null)
        itemView.findViewById<BubbleSeekBar>(R.id.seekbar_item_credit).setProgress(gradeNum.toFloat())
        itemView.findViewById<BubbleSeekBar>(R.id.seekbar_item_credit).setOnProgressChangedListener(CreditSeekBarListener(itemView,gradeNum, this@CreditItemAdapter, helper, item))
        itemView.findViewById<BubbleSeekBar>(R.id.seekbar_item_credit).setCustomSectionTextArray(CreditSectionTextProvider(gradeNum))

    }

}
