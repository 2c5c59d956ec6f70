/*
 * Hosts three data-collection pages in a tabbed ViewPager and keeps page index, page style and two
 * counts in companion-object state that lives as long as the process and is shared by every
 * instance. The first two fragments are built when the activity is constructed and the third in
 * onCreate. After recreation, the copies restored by the fragment manager replace them before the
 * list and tab titles go to one adapter. Selecting a page tells the second fragment to update its
 * progress, and a page that reports itself refreshable gets onRefresh after a short delay.
 */
package hence.matrix.digital.ui.device.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.DataCollectionFragment1
import hence.matrix.digital.ui.device.fragment.DataCollectionFragment2
import hence.matrix.digital.ui.device.fragment.DataCollectionFragment3
import hence.matrix.digital.ui.device.fragment.DataCollectionFragmentBase
import hence.matrix.library.adapter.MyPagerAdapter
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseFragment
import kotlinx.android.synthetic.main.activity_data_collection.*

/**
 * 数据采集 activity 3 个 fragment
 */
class DataCollectionActivity : BaseActivity() {

    companion object {
            /**
             * These are plain static fields, so their values outlive activity recreation within a
             * process but start again from zero when the process restarts.
             */
            private var pageStyle = 0
            private var pageIndex :Int = 0

        fun getPageIndex(): Int {
            return pageIndex
        }

        fun getPageStyle(): Int {
            return pageStyle
        }

        fun setPageIndex(index: Int) {
            pageIndex = index
        }

        fun setPageStyle(style: Int) {
            pageStyle = style
        }

        /** The counts of the collected data (page 1) and of the extended data (page 2), for the share of the first. */
        var firstCount = 0
        var secondCount = 0

        /**
         * This writes only firstCount; secondCount keeps whatever value it had.
         */
        fun setTotalCount(count: Int) {
            firstCount = count
        }
    }

    // This is a var so onCreate can swap in the instance the fragment manager restored; the page
    // listener reads this field, not the first-built object.
    private var fragment1: DataCollectionFragment1
    private var fragment2: DataCollectionFragment2
    // Titles map by index to fragments 1, 2 and 3, so this array and the fragments list must keep
    // the same length and order.
    private val tabTitles: Array<String> = arrayOf("  数据采集  ", "  设备可扩展数据  ", "此类设备不适用数据")
    private val fragments = ArrayList<BaseFragment>()

    init {
        fragment1 = DataCollectionFragment1.newInstance()
        fragment2 = DataCollectionFragment2.create()
    }

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_collection)
        setBackClickListener(null)

        // A fresh instance is made every time and is replaced only if a restored
        // DataCollectionFragment3 is found below.
        var fragment3: BaseFragment = DataCollectionFragment3.create()
        if (savedInstanceState != null) {
            // After recreation the pager shows the fragments restored by the fragment manager.
            supportFragmentManager.fragments.forEach {
                when (it) {
                    is DataCollectionFragment1 -> fragment1 = it
                    is DataCollectionFragment2 -> fragment2 = it
                    is DataCollectionFragment3 -> fragment3 = it
                }
            }
        }
        // Adding order sets pager positions, and onPageSelected relies on position 1 being
        // fragment2.
        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)
        viewpager_data_collection.adapter = MyPagerAdapter(supportFragmentManager, fragments, tabTitles)
        // With three pages, a limit of 2 keeps every page attached, so switching tabs does not
        // destroy views and refreshing is driven by onPageSelected instead.
        viewpager_data_collection.offscreenPageLimit = 2
        tab_data_collection.setupWithViewPager(viewpager_data_collection)



        viewpager_data_collection.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                if (position == 1){
                    fragment2.updateProgress()
                }

                if (fragments[position].getRefreshable()) {
                    // The 300 ms delay lets the page switch settle before refreshing, and the cast
                    // requires every refreshable page to extend DataCollectionFragmentBase.
                    viewpager_data_collection.postDelayed({
                        (fragments[position] as DataCollectionFragmentBase).onRefresh()
                    }, 300)
                }

            }
        })

    }
}
