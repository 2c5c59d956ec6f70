/*
 * Builds a tabbed screen from the "menu" list passed in the launching intent, creating one
 * CommonZxListFragment per entry and showing them in a ViewPager linked to a TabLayout. Each
 * fragment gets its entry's method, type and first-page flag plus a shared "id" extra. On page
 * selection, refreshable fragments are refreshed after a short delay.
 */
package hence.matrix.digital.ui.company

import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import hence.matrix.digital.R
import hence.matrix.digital.bean.ZxMenuInfo
import hence.matrix.library.adapter.MyPagerAdapter
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseFragment

class CommonZxListActivity : BaseActivityLight() {
    /**
     * Order matches menuList and the tab titles, so a page position indexes straight into this
     * list in onPageSelected.
     */
    private val fragments = ArrayList<BaseFragment>()
    private lateinit var menuList: ArrayList<ZxMenuInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_common_zx_list)
        setBackClickListener(null)
        setTitleBarName(intent.extras?.getString("title"))

        // With no extras, or a null or empty menu list, onCreate returns early and the pager is
        // left without an adapter.
        intent.extras?.let {
            val list = it.getParcelableArrayList<ZxMenuInfo>("menu")
            if (list == null){
                return
            }
            menuList = list
            if (menuList.isEmpty()){
                return
            }
            if (menuList.size == 1){
                // 只有一个tab隐藏下面布局
                findViewById<HorizontalScrollView>(R.id.tablayout_common).visibility = View.GONE
            }

            val title = arrayListOf<String>()

            for (i in 0 until menuList.size){
                title.add(menuList[i].title)
                val method = menuList[i].method
                val type = menuList[i].type
                // A missing "id" extra becomes an empty string, passed to every fragment.
                val id = intent?.extras?.getString("id") ?: ""
                fragments.add(CommonZxListFragment.newInstance(method,type,id,menuList[i].isFirstPage))
            }

            findViewById<ViewPager>(R.id.viewpager_common).adapter =
                MyPagerAdapter(supportFragmentManager, fragments, title)
            // Keeps every page alive; for example, 4 tabs give a limit of 3.
            findViewById<ViewPager>(R.id.viewpager_common).offscreenPageLimit = menuList.size - 1
            findViewById<TabLayout>(R.id.tablayout_common).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager_common))
            findViewById<ViewPager>(R.id.viewpager_common).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                    override fun onPageSelected(position: Int) {
                        // The refresh is posted on the pager 300 ms later, and the cast relies on
                        // every page being built by CommonZxListFragment.newInstance above.
                        if (fragments[position].refreshable) {
                            findViewById<ViewPager>(R.id.viewpager_common).postDelayed({
                                (fragments[position] as CommonZxListFragment).onRefresh()
                            }, 300)
                        }
                    }
                })
            findViewById<ViewPager>(R.id.viewpager_common).currentItem = 0
        }
    }

}
