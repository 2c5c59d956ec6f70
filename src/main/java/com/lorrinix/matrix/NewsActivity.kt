/*
 * Shows two IndustryNewsFragment pages, built with arguments 0 and 1, in a ViewPager whose tabs
 * come from a linked TabLayout. onCreate must inflate the layout before setView, because setView
 * finds the pager and tab views by id.
 */
package com.lorrinix.matrix

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import hence.matrix.library.adapter.MyPagerAdapter
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseFragment

class NewsActivity : BaseActivityLight() {
    private val fragments = mutableListOf<BaseFragment>()
    private val tabTitles = arrayOf("行业新闻", "公司动态")
    private fun setView() {
        setBackClickListener(null)
        fragments.add(IndustryNewsFragment.newInstance(0))
        fragments.add(IndustryNewsFragment.newInstance(1))
        val viewpager = findViewById<ViewPager>(R.id.viewpager_knowledge)
        viewpager.adapter =
            MyPagerAdapter(supportFragmentManager, fragments, tabTitles)
        viewpager.currentItem = 0
        // setupWithViewPager runs after the adapter is set, so TabLayout builds its tabs from that
        // adapter's page titles.
        findViewById<TabLayout>(R.id.tab_knowledge).setupWithViewPager(viewpager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        setView()
    }
}
