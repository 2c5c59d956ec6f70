/*
 * Shows items with maintenance coming due, split into four tabs. Each tab is a
 * BaoyangExpiresFragment created with its tab index, and the tabs are joined to a ViewPager
 * through MyPagerAdapter.
 */
package hence.matrix.digital.ui.device.activity

import android.os.Bundle

import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.BaoyangExpiresFragment
import hence.matrix.library.adapter.MyPagerAdapter
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_baoyang_expires.*

class BaoyangExpiresActivity : BaseActivity() {
    private val fragments: MutableList<BaseFragment> = ArrayList()
    private val tabTitles = arrayOf("到期", "≤60H", "≤180H", "其他")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baoyang_expires)
        setTitleBarName("保养到期")
        setBackClickListener(null)

        // Indices 0 to 3 follow the order of tabTitles, so each fragment's index matches the title
        // shown on its tab.
        fragments.add(BaoyangExpiresFragment.create(0))
        fragments.add(BaoyangExpiresFragment.create(1))
        fragments.add(BaoyangExpiresFragment.create(2))
        fragments.add(BaoyangExpiresFragment.create(3))
        viewpager_baoyang.adapter = MyPagerAdapter(supportFragmentManager, fragments, tabTitles)
        viewpager_baoyang.currentItem = 0
        // With four pages, a limit of 4 keeps every fragment alive, so switching tabs does not
        // rebuild them.
        viewpager_baoyang.offscreenPageLimit = 4
        tab_baoyang.setupWithViewPager(viewpager_baoyang)

    }
}
