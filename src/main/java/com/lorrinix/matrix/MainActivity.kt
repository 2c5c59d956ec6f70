/*
 * Hosts the app's five main pages in a ViewPager under a RadioGroup tab bar, and keeps the two in
 * step: checking a tab moves the pager, and selecting a page checks its tab. Each tab's icon and
 * text colour come from ThemeUtils.imageMap, keyed by the button's hint, and are reapplied
 * whenever that tab's checked state changes. The back key returns to the middle page first and
 * exits only on a second press within two seconds. A LiveDataBus "Demonstration" channel drives
 * the device page at index 1 through scripted clicks and scrolls.
 */
package com.lorrinix.matrix

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.lorrinix.matrix.floatwindow.HelpFloatWindow
import com.yhao.floatwindow.FloatWindow
import hence.matrix.digital.ui.device.fragment.DeviceNewFragment
import hence.matrix.library.base.AppConfig
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.ui.BindContactActivity
import hence.matrix.library.utils.FileUtils
import hence.matrix.library.utils.LiveDataBus
import hence.matrix.library.utils.OPEN_Demonstration
import hence.matrix.library.utils.ThemeUtils
import kotlinx.android.synthetic.main.activity_main.*
import java.io.IOException

@Route(path = "/app/MainActivity")
class MainActivity : BaseActivity(), ViewPager.OnPageChangeListener,
    RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Time in ms of the last back press that showed the exit snackbar. It starts at 0, so the
     * first press on the home page always shows the snackbar.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Tab ids in page order: tabIds[i] is the tab for fragments[i]. onCheckedChanged(RadioGroup)
     * and onPageSelected rely on this to map between tab and page.
     */
    private val tabIds = intArrayOf(
        R.id.rb_main_financy,
        R.id.rb_main_service,
        R.id.rb_main,
        R.id.rb_main_credit,
        R.id.rb_main_my
    )

    /**
     * Filled once by setView. Index 1 must stay a DeviceNewFragment, because the demonstration
     * handlers cast fragments[1] to it.
     */
    private val fragments = ArrayList<BaseFragment>()


    private fun bindListeners() {
        rg_main.setOnCheckedChangeListener(this)
        // This is registered after setView has already moved to page 2, so that first selection
        // never reaches onPageSelected.
        main_viewpager.addOnPageChangeListener(this)
        // The tabs take the server's theme: their icons and label colours, now and at each change of tab.
        ThemeUtils.getInstance().getImages {
            // The listener would otherwise fire only on the next change. Calling onCheckedChanged
            // by hand with the current state applies each tab's starting icon and colour.
            for (id in tabIds) findViewById<CompoundButton>(id).apply {
                setOnCheckedChangeListener(this@MainActivity)
                onCheckedChanged(this, isChecked)
            }
        }
    }

    private fun setView() {
        // The order must match tabIds. Page 2 (MainFragment) is the home page that the pager opens
        // on and that onBackPressed returns to.
        fragments.add(FinancePlatFragment.newInstance(1))
        fragments.add(DeviceNewFragment.create())
        fragments.add(MainFragment.create())
        fragments.add(DiscoveryFragment.newInstance())
        fragments.add(MyFragment.newInstance())

        // All pages are built once and kept in fragments. instantiateItem stores the instance the
        // pager really shows, including one restored by the fragment manager, so code here can
        // cast fragments[1] directly.
        main_viewpager.setAdapter(object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(pos: Int): BaseFragment {
                return fragments[pos]
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as BaseFragment
                fragments[position] = fragment
                return fragment
            }

            override fun getCount(): Int {
                return fragments.size
            }
        })
        main_viewpager.setCurrentItem(2)
        // 预加载其余四个页面
        main_viewpager.setOffscreenPageLimit(4)
    }

    /**
     * Has the same effect as goToPage: both pass the index straight to the pager.
     */
    fun setCurrentPage(i: Int) {
        main_viewpager.setCurrentItem(i)
    }

    fun goToPage(page: Int) {
        main_viewpager.setCurrentItem(page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only this request and result code pair is handled. The returned intent keeps its extras
        // but is re-targeted to BindContactActivity and started.
        if (requestCode == 666 && resultCode == 200) {
            intent?.setClass(this, BindContactActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // On any page other than home, back just jumps to page 2.
        if (main_viewpager.currentItem != 2) {
            main_viewpager.setCurrentItem(2)
        } else {
            val nowTime = System.currentTimeMillis()
            // Example: a press at t shows the snackbar and stores t. A press at t+1500 exits,
            // since 1500 ≤ 2000. A press at t+2500 shows the snackbar again and resets the stored
            // time.
            if (nowTime - lastBackPressTime > 2000) {
                lastBackPressTime = nowTime
                val snackbar =
                    Snackbar.make(main_viewpager, "再按一次退出程序", Snackbar.LENGTH_LONG)
                val tvColor = "#FFFFFF"
                val bgColor = "#000000"
                snackbar.setActionTextColor(Color.parseColor(tvColor))
                snackbar.view.setBackgroundColor(Color.parseColor(bgColor))
                val tvMessage = snackbar.view.findViewById(R.id.snackbar_text) as TextView
                tvMessage.setTextColor(Color.parseColor(tvColor))
                // Tapping the action exits at once, the same as a second press in time.
                snackbar.setAction("退出", ExitClickListener())
                snackbar.show()
            } else {
                // The activity is finished first, then exitApp runs for the whole application.
                super.onBackPressed()
                BaseApplication.getInstance().exitApp()
            }
        }
    }

    /**
     * Searches tabIds for the checked id. An id not in the array leaves the page unchanged.
     */
    override fun onCheckedChanged(group: RadioGroup, @IdRes checkedId: Int) {
        val size = tabIds.size
        for (i in 0 until size) {
            if (tabIds[i] == checkedId) {
                main_viewpager.setCurrentItem(i)
                break
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setView()
        bindListeners()

        // The style.data asset is copied into AppConfig.documentDir. An IOException is only
        // printed, and startup continues.
        try {
            FileUtils.copyAssetsFileToSd(
                this,
                "style.data",
                AppConfig.documentDir.absolutePath + "/" + "style.data"
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }



        HelpFloatWindow.show(this)
        // 演示模式：切换到设备页并执行对应操作
        LiveDataBus.get()
            .with("Demonstration")
            .observe(this, Observer { value ->
                OPEN_Demonstration = value as Int
                // Every value from 1 to 9 first switches to the device page. The action runs 200
                // or 400 ms later on fragments[1]: 1, 4, 6, 7 and 8 click a view, 2 and 9 open the
                // first device, and 3 and 5 scroll. Any other value is only stored in
                // OPEN_Demonstration.
                if (value == 1) {
                    main_viewpager.setCurrentItem(1)
                    main_viewpager.postDelayed({
                        val mDeviceNewFragment =
                            fragments[1] as DeviceNewFragment
                        mDeviceNewFragment.findRootViewById<View>(R.id.tv_company)?.performClick()
                    }, 200)
                } else if (value == 2) {
                    main_viewpager.setCurrentItem(1)
                    main_viewpager.postDelayed({
                        val mDeviceNewFragment =
                            fragments[1] as DeviceNewFragment
                        mDeviceNewFragment.openFirstDevice()
                    }, 200)
                } else if (value == 3) {
                    main_viewpager.setCurrentItem(1)
                    main_viewpager.postDelayed({
                        val mDeviceNewFragment =
                            fragments[1] as DeviceNewFragment
                        (mDeviceNewFragment.findRootViewById<View>(R.id.scroll_device) as NestedScrollView?)?.smoothScrollTo(
                            0,
                            0
                        )
                    }, 200)
                } else if (value == 4) {
                    main_viewpager.setCurrentItem(1)
                    main_viewpager.postDelayed({
                        val mDeviceNewFragment =
                            fragments[1] as DeviceNewFragment
                        mDeviceNewFragment.findRootViewById<View>(R.id.cardview_device)?.performClick()
                    }, 200)
                } else if (value == 5) {
                    main_viewpager.setCurrentItem(1)
                    main_viewpager.postDelayed({
                        val mDeviceNewFragment =
                            fragments[1] as DeviceNewFragment
                        val nestedScrollView =
                            mDeviceNewFragment.findRootViewById<View>(R.id.scroll_device) as NestedScrollView?
                        if (nestedScrollView != null) {
                            // The target y is the scroll view's own height. For example, a height
                            // of 1800 scrolls toward y 1800, moving down by one screen of the
                            // view's size.
                            nestedScrollView.smoothScrollTo(0, nestedScrollView.getHeight())
                        }
                    }, 200)
                } else if (value == 6) {
                    main_viewpager.setCurrentItem(1)
                    main_viewpager.postDelayed({
                        val mDeviceNewFragment =
                            fragments[1] as DeviceNewFragment
                        mDeviceNewFragment.findRootViewById<View>(R.id.cardview_device)?.performClick()
                    }, 400)
                } else if (value == 7) {
                    main_viewpager.setCurrentItem(1)
                    main_viewpager.postDelayed({
                        val mDeviceNewFragment =
                            fragments[1] as DeviceNewFragment
                        mDeviceNewFragment.findRootViewById<View>(R.id.cardview_device)?.performClick()
                    }, 400)
                } else if (value == 8) {
                    main_viewpager.setCurrentItem(1)
                    main_viewpager.postDelayed({
                        val mDeviceNewFragment =
                            fragments[1] as DeviceNewFragment
                        mDeviceNewFragment.findRootViewById<View>(R.id.cardview_device)?.performClick()
                    }, 400)
                } else if (value == 9) {
                    main_viewpager.setCurrentItem(1)
                    main_viewpager.postDelayed({
                        val mDeviceNewFragment =
                            fragments[1] as DeviceNewFragment
                        mDeviceNewFragment.openFirstDevice()
                    }, 400)
                }
            })
    }

    /**
     * A Glide target that sets the loaded image as the button's top drawable at its intrinsic
     * size. Passing null for the other sides clears any left, right or bottom drawable.
     */
    class ButtonDrawableTarget(private val button: CompoundButton) :
        SimpleTarget<Drawable>() {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, resource, null, null)
        }
    }

    /**
     * Exits the whole application when tapped. The snackbar in onBackPressed uses it as its
     * action.
     */
    internal class ExitClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            BaseApplication.getInstance().exitApp()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks MQManager to close its service when this activity is destroyed.
        com.meiqia.core.MQManager.getInstance(this).closeMeiqiaService()
    }

    override fun onPageSelected(position: Int) {
        Log.e("onPageSelected", "" + position.toString())

        // RadioGroup.check does nothing for an id that is already checked. That stops a tab tap
        // from looping back into setCurrentItem.
        rg_main.check(tabIds[position])

        // Only pages 0 and 4 get a light status bar. Every page selection then reapplies the
        // transparent status bar with that flag.
        lightStatusBar = position == 0 || position == 4
        setStatusBarTransparent()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The limit is taken once, from the tab bar's top y, at the first focus change where it is
        // still 0. A nonzero value is never overwritten here.
        if (FloatWindow.bottomLimit == 0) {
            FloatWindow.bottomLimit = rg_main.y.toInt()
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The hint is the imageMap key. A checked tab appends "S", so a tab with hint "home" loads
        // "home" when unchecked and "homeS" when checked.
        var strResourceHint = buttonView.hint.toString()
        if (isChecked) {
            buttonView.setTextColor(
                Color.parseColor(
                    ThemeUtils.imageMap["ColorStyleSelect"]
                )
            )
            strResourceHint += "S"
        } else {
            buttonView.setTextColor(
                Color.parseColor(
                    ThemeUtils.imageMap["ColorStyleNoSelect"]
                )
            )
        }
        // The image loads asynchronously. The icon changes only when ButtonDrawableTarget receives
        // the drawable, while the text colour above changes at once.
        Glide.with(this).load(ThemeUtils.imageMap[strResourceHint])
            .into(ButtonDrawableTarget(buttonView))
    }


}
