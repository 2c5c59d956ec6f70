/*
 * Tests the main screen. It checks the order of the five tabs and the colours the server's theme
 * gives them, and the home page's banners, news and company flippers. It checks that the scan icon
 * leads to binding a referrer, what the home menu rows open, and that the push alias follows
 * sign-in and sign-out. started() takes the next start the application recorded, so each check
 * reads only the start its own tap caused.
 */
package com.lorrinix.matrix

import android.content.Intent
import android.graphics.Color
import android.widget.RadioButton
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.yyydjk.library.BannerLayout
import hence.matrix.digital.ui.device.activity.AfterSaleActivity
import hence.matrix.digital.ui.device.fragment.DeviceNewFragment
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.ui.BindContactActivity
import hence.matrix.library.ui.ScanActivity
import hence.matrix.library.ui.WebViewActivity
import hence.matrix.library.utils.LocalData
import hence.matrix.manual.ui.activity.MyMessageActivity
import hence.matrix.manual.ui.activity.NewsDetailActivity
import hence.matrix.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.Backend
import testing.click
import testing.follow
import testing.launchToMain
import testing.tap

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MainActivityTest {

    private val server = Backend.fresh()

    private fun MainActivity.pager() = findViewById<ViewPager>(R.id.main_viewpager)

    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun theFiveTabsComeInTheirOrderOnHomeAndTakeTheServersTheme() {
        val main = launchToMain() as MainActivity
        // The main screen opens on page 2, the middle of the five tabs.
        assertEquals(2, main.pager().currentItem)
        val tabs = listOf(R.id.rb_main_financy, R.id.rb_main_service, R.id.rb_main, R.id.rb_main_credit, R.id.rb_main_my)
        val pages = listOf(FinancePlatFragment::class, DeviceNewFragment::class, MainFragment::class,
            DiscoveryFragment::class, MyFragment::class)
        // Each tab's radio button must select page i, and the pager's adapter must give the listed
        // fragment type for that page.
        tabs.forEachIndexed { i, tab ->
            main.click(tab)
            assertEquals(i, main.pager().currentItem)
            assertTrue(pages[i].isInstance((main.pager().adapter as FragmentPagerAdapter).getItem(i)))
        }
        // Moving the pager directly also checks the matching radio button, so the sync works in
        // both directions.
        main.pager().currentItem = 1
        assertTrue(main.findViewById<RadioButton>(R.id.rb_main_service).isChecked)

        val chosen = main.findViewById<RadioButton>(R.id.rb_main_service)
        // The theme arrives from the server, so the test waits for the chosen tab's colour and its
        // top drawable; index 1 of compoundDrawables is the top one. An unchosen tab keeps
        // #757575.
        Backend.await { chosen.currentTextColor == Color.parseColor("#FF8F00") && chosen.compoundDrawables[1] != null }
        assertEquals(Color.parseColor("#757575"), main.findViewById<RadioButton>(R.id.rb_main).currentTextColor)
    }

    @Test
    fun homeShowsTheBannersTheNewsAndTheJoinedCompaniesAndTheNewsOpenOnAnArticle() {
        val main = launchToMain()
        // The banner, the news flipper and the companies flipper all fill in asynchronously, so
        // the test waits for 2 pages, 3 news items and at least one company.
        Backend.await { main.findViewById<BannerLayout>(R.id.main_banner).pager?.adapter?.count == 2 }
        val news = main.findViewById<ViewFlipper>(R.id.main_flipper)
        Backend.await { news.childCount == 3 && main.findViewById<ViewFlipper>(R.id.main_he).childCount > 0 }
        assertEquals("工程机械三月销量同比增长两成", news.getChildAt(0).findViewById<TextView>(R.id.tv_message_title).text)
        assertTrue(main.findViewById<ViewFlipper>(R.id.main_he).getChildAt(0)
            .findViewById<TextView>(R.id.tv_message_title).text.endsWith("入驻工业矩阵平台"))

        // Clicking the news flipper opens the news list, and tapping its row 1 once four rows are
        // loaded opens the article.
        news.performClick()
        val list = follow()
        val rows = list.findViewById<RecyclerView>(R.id.rlv_knowledge)
        Backend.await { (rows.adapter?.itemCount ?: 0) >= 4 }
        tap(rows, 1)
        assertEquals(NewsDetailActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun theScanIconBindsAReferrerOnceSignedIn() {
        Backend.logout()
        val main = launchToMain() as MainActivity
        // Signed out, the scan icon only leads to login.
        main.click(R.id.iv_main_scan)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)

        Backend.loginAs("13800000001")
        // Leaves a second since the earlier tap, so this one is not dropped as a double tap.
        Thread.sleep(1000)
        main.click(R.id.iv_main_scan)
        // Signed in, the scanner is started for result with request code 666 and the "ewm" flag
        // set.
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component!!.className)
        assertEquals(666, scan.requestCode)
        assertTrue(scan.intent.getBooleanExtra("ewm", false))
        // Returns result code 200 with the scanned text "R1002", which the main screen passes on
        // to BindContactActivity in the same "result" extra.
        shadowOf(main).receiveResult(scan.intent, 200, Intent().putExtra("result", "R1002"))
        val bind = started()
        assertEquals(BindContactActivity::class.java.name, bind.component!!.className)
        assertEquals("R1002", bind.getStringExtra("result"))
    }

    @Test
    fun theHomeMenuOpensTheDeviceTabAfterSalesMessagesAndHelp() {
        Backend.logout()
        val main = launchToMain() as MainActivity
        val menu = main.findViewById<RecyclerView>(R.id.recycle_main_menu)
        // Signed out, menu row 1 asks for login.
        tap(menu, 1)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        Backend.loginAs("13800000001")
        // the menu's rows share one guard against double taps: a second tap within a second is dropped
        tap(menu, 0)
        // This tap comes within a second of the tap on row 1, so it is dropped and the pager stays
        // on page 2. After a one-second pause the same tap moves it to page 1.
        assertEquals(2, main.pager().currentItem)
        Thread.sleep(1000)
        tap(menu, 0)
        assertEquals(1, main.pager().currentItem)
        // Rows 1 to 3 are tapped a second apart, and the intent each one starts is collected in
        // order.
        val opened = listOf(1, 2, 3).map { Thread.sleep(1000); tap(menu, it); started() }
        assertEquals(listOf(AfterSaleActivity::class.java.name, MyMessageActivity::class.java.name,
            WebViewActivity::class.java.name), opened.map { it.component!!.className })
        // The help row opens the web page at the address the backend supplies.
        assertEquals("http://help.example", opened[2].getStringExtra("url"))
    }

    @Test
    fun thePushAliasFollowsTheSignedInUser() {
        // The push alias is read straight from the "jpush" shared preferences.
        val jpush = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0)
        Backend.loginAs("13800000001")
        val main = launchToMain() as MainActivity
        // After launch the alias equals the signed-in user's id.
        assertEquals(LocalData.getInstance().userInfo.id, jpush.getString("alias", null))
        main.pager().currentItem = 4
        // Logging out from page 4 clears the alias once pending work settles, and returns the
        // pager to home, page 2.
        BaseApplication.getInstance().logoutAndNotify(main)
        Backend.settle()
        assertNull(jpush.getString("alias", null))
        assertEquals(2, main.pager().currentItem)
    }
}
