/*
 * Shows collected and downloaded books as two tabs of a ViewPager, labelled by titles. The
 * download page has a selection mode: selecting any page ends it, and back on that page ends it
 * instead of closing the screen.
 */
package hence.matrix.manual.ui.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import hence.matrix.library.adapter.MyPagerAdapter
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.utils.TablayoutUtils
import hence.matrix.manual.R
import hence.matrix.manual.ui.fragment.BookFragment
import hence.matrix.manual.ui.fragment.DownLoadBookFragment
import kotlinx.android.synthetic.main.manual_activity_my_collection.*

/**
 * FileName: MyCollectionActivity
 */
class MyCollectionActivity : BaseActivityLight(), ViewPager.OnPageChangeListener{
    private  val titles = arrayOf("收藏的书籍","下载的书籍")
    private var bookFragment = BookFragment.newInstance()
    private var downloadFragment = DownLoadBookFragment.createFragment()
    // Order must match titles: index 0 is the book list and index 1 the download list, which
    // onBackPressed relies on.
    private val fragments = arrayListOf<BaseFragment>(bookFragment, downloadFragment)

    override fun onBackPressed() {
        // On page 1 in selection mode, back only leaves the mode; a further back press closes the
        // activity.
        if (viewpager_coll.currentItem == 1 && downloadFragment.selectMode){
            downloadFragment.exitSelectMode()
        }else{
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_my_collection)
        setBackClickListener(null)
        viewpager_coll.adapter = MyPagerAdapter(supportFragmentManager, fragments, titles)
        viewpager_coll.currentItem = 0
        tablayout_coll.setupWithViewPager(viewpager_coll)
        TablayoutUtils.setIndicator(this, tablayout_coll, 6, 6)
        viewpager_coll.addOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
       // Runs for either page, so the download list's selection is cleared on every page switch.
       downloadFragment.exitSelectMode()
    }

    fun getViewPager(): ViewPager?{
        return viewpager_coll
    }
}
