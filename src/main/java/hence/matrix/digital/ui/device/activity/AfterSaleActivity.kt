/*
 * Shows after-sales records in two tabs, each a SalesAfterFragment created with a different
 * argument, in a view pager linked to a tab layout. The title fades in as the app bar collapses.
 */
package hence.matrix.digital.ui.device.activity

import android.os.Bundle
import android.view.View

import com.google.android.material.appbar.AppBarLayout

import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.SalesAfterFragment
import hence.matrix.library.adapter.MyPagerAdapter
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.utils.ScreenUtils

import kotlinx.android.synthetic.main.digital_activity_after_sale.*

import kotlin.math.abs

class AfterSaleActivity : BaseActivity() {

    private val fragments = mutableListOf<BaseFragment>()

    private fun setupAppBarListener() {
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            val abs = abs(offset)
            // Alpha is the collapsed share of the scroll range: an offset of -150 with a range of
            // 300 gives 0.5, fully expanded gives 0 and fully collapsed gives 1.
            tv_after_title.alpha = abs.toFloat() / layout.totalScrollRange
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_after_sale)
        setBackClickListener(null)
        // Pads the toolbar by the status bar height so its content sits below the status bar.
        findViewById<View>(R.id.toolbar).setPadding(0, ScreenUtils.getStatusHeight(this), 0, 0)

        // The order of the fragments must match the order of the tab titles passed to
        // MyPagerAdapter.
        fragments.add(SalesAfterFragment.newInstance(1))
        fragments.add(SalesAfterFragment.newInstance(0))

        viewpager_after.adapter = MyPagerAdapter(supportFragmentManager, fragments, arrayOf("维修中", "已完成"))
        viewpager_after.currentItem = 0

        tabLayout_after_sale.setupWithViewPager(viewpager_after)

        setupAppBarListener()
    }
}
