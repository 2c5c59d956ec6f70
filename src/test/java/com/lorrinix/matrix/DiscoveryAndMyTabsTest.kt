/*
 * Checks where each row of MainActivity's page 3 (Discover) and page 4 (My) leads, first signed
 * out and then signed in as a test user. opened() clicks the given ids in order and returns the
 * class name of each activity the application recorded as started, so its list lines up with the
 * id list. A row that starts nothing fails on a null component. The loan rows are checked
 * separately because their start only comes after a server reply.
 */
package com.lorrinix.matrix

import android.widget.TextView
import hence.matrix.credit.ui.activity.CreditCompanyDetailActivity
import hence.matrix.credit.ui.activity.MyCreditActivity
import hence.matrix.digital.ui.PeopleListActivity
import hence.matrix.digital.ui.device.activity.MyDeviceActivity
import hence.matrix.lease.ui.activity.MyMenbersActivity
import hence.matrix.lease.ui.fengshudai.FsdLimitActivity
import hence.matrix.lease.ui.fengshudai.MyLoanProductListActivity
import hence.matrix.library.base.AppConfig
import hence.matrix.library.ui.WebViewActivity
import hence.matrix.manual.ui.activity.MainActivityMaual
import hence.matrix.manual.ui.activity.MyCenterActivity
import hence.matrix.manual.ui.activity.MyCollectionActivity
import hence.matrix.manual.ui.activity.MyMessageActivity
import hence.matrix.manual.ui.activity.ShareActivity
import hence.matrix.map.ui.HeatMapActivity
import hence.matrix.map.ui.MapActivity
import hence.matrix.map.ui.MapSelectPointActivity
import hence.matrix.user.ui.LoginActivity
import hence.matrix.user.ui.MyInfoActivity
import hence.matrix.user.ui.PerformanceActivity
import hence.matrix.user.ui.RealNameActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.Backend
import testing.click
import testing.launchToMain

/**
 * Fixes a 360 by 640 dp screen so the tab layouts measure the same in every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class DiscoveryAndMyTabsTest {

    /**
     * JUnit builds a new instance for each test, so every test starts from a fresh backend.
     */
    init {
        Backend.fresh()
    }

    private fun opened(main: MainActivity, ids: List<Int>) = ids.map {
        main.click(it)
        // nextStartedActivity removes the entry it returns, so each click reads only its own
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className
    }

    @Test
    fun eachDiscoverEntryOpensItsScreenAndTheOnesForMembersAskForLoginFirst() {
        Backend.logout()
        var main = (launchToMain() as MainActivity).apply { setCurrentPage(3) }
        // Signed out, both the credit and the plant rows send the user to login instead of their
        // screens.
        assertEquals(listOf(LoginActivity::class.java.name, LoginActivity::class.java.name),
            opened(main, listOf(R.id.tv_dis_credit, R.id.tv_dis_plant)))

        Backend.loginAs("13800000001")
        // A new main screen is launched after signing in, and the Discover page is checked on it.
        main = (launchToMain() as MainActivity).apply { setCurrentPage(3) }
        // The ten expected screens match the ten ids below, position by position.
        assertEquals(listOf(CreditCompanyDetailActivity::class, MyCreditActivity::class, NewsActivity::class,
            MainActivityMaual::class, PeopleListActivity::class, MyDeviceActivity::class, WebViewActivity::class,
            MapActivity::class, HeatMapActivity::class, MapSelectPointActivity::class).map { it.java.name },
            opened(main, listOf(R.id.tv_dis_credit, R.id.tv_dis_shouxin, R.id.tv_dis_news, R.id.tv_dis_book,
                R.id.tv_dis_people, R.id.tv_dis_plant, R.id.tv_dis_knowledge, R.id.tv_dis_map, R.id.tv_dis_heatmap,
                R.id.tv_dis_point)))
    }

    @Test
    fun theMyTabShowsWhoIsSignedInAndOpensThePersonalScreens() {
        Backend.logout()
        var main = (launchToMain() as MainActivity).apply { setCurrentPage(4) }
        // Signed out, the name label shows the login/register prompt.
        assertEquals("登录 / 注册", main.findViewById<TextView>(R.id.tv_my_name).text)
        assertEquals(listOf(LoginActivity::class.java.name, SettingActivity::class.java.name),
            opened(main, listOf(R.id.tv_my_info, R.id.tv_my_setting)))

        Backend.loginAs("13800000002")
        AppConfig.tempString = null
        main = (launchToMain() as MainActivity).apply { setCurrentPage(4) }
        // The label shows the name the backend holds for the second test user.
        assertEquals("李经理", main.findViewById<TextView>(R.id.tv_my_name).text)
        assertEquals(listOf(MyInfoActivity::class, MyCenterActivity::class, RealNameActivity::class,
            PerformanceActivity::class, MyDeviceActivity::class, MyMenbersActivity::class, MyMessageActivity::class,
            MyCollectionActivity::class, ShareActivity::class).map { it.java.name },
            opened(main, listOf(R.id.layout_my_head, R.id.tv_my_center, R.id.tv_my_realname, R.id.tv_my_performance,
                R.id.tv_my_device, R.id.tv_my_members, R.id.tv_my_message, R.id.tv_my_collection, R.id.tv_my_share)))

        // the loan rows sign in to the loan server first; the limit screen gets the granted credit
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // This start comes only after a server round trip, so the test waits with peek, which
        // leaves the entry in place, and then takes it with nextStartedActivity.
        main.click(R.id.tv_my_limit)
        Backend.await { app.peekNextStartedActivity() != null }
        val limit = app.nextStartedActivity
        assertEquals(FsdLimitActivity::class.java.name, limit.component!!.className)
        // The limit extra must carry 50000; the default of 0 would show that it was missing.
        assertEquals(50000, limit.getIntExtra("limit", 0))
        main.click(R.id.tv_my_loan)
        Backend.await { app.peekNextStartedActivity() != null }
        assertEquals(MyLoanProductListActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
