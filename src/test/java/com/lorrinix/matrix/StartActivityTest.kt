/*
 * Drives the start screen under Robolectric against a fresh fake backend, checking the skip
 * countdown, the update dialog and both ways that back leaves the app. Each test gets a new
 * Backend from its field initializer, opens the start screen with launch or launchToMain, and gets
 * the screen that follows with follow. Exits are counted on the ExitCounting application rather
 * than by ending the process, so tests assert app.exits step by step. The qualifiers fix a 360 by
 * 640 dp screen for every test.
 */
package com.lorrinix.matrix

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.Backend
import testing.ExitCounting
import testing.click
import testing.follow
import testing.launch
import testing.launchToMain

@RunWith(RobolectricTestRunner::class)
@Config(application = ExitCounting::class, qualifiers = "w360dp-h640dp")
class StartActivityTest {

    private val server = Backend.fresh()
    /**
     * A getter, so each read returns the application Robolectric set up for the running test
     * instead of one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ExitCounting

    @Test
    fun theStartImageShowsWhileTheCountdownRunsIntoTheMainScreen() {
        val start = launch()
        val skip = start.findViewById<TextView>(R.id.btn_start)
        assertEquals(View.VISIBLE, skip.visibility)
        // Matched by pattern rather than exact text because the countdown may already have ticked
        // when it is read; the actual label is passed as the failure message.
        assertTrue(skip.text.toString(), skip.text.matches(Regex("跳过 [0-4]s")))
        Backend.await { start.findViewById<ImageView>(R.id.iv_start).visibility == View.VISIBLE }

        Backend.await { start.isFinishing }
        // Once the screen is finishing, the countdown has run out, so the label must read exactly
        // "跳过 0s".
        assertEquals("跳过 0s", skip.text)
        assertTrue(follow() is MainActivity)
    }

    private fun updateDialog(start: Activity): View {
        val fragments = (start as AppCompatActivity).supportFragmentManager
        // The dialog fragment's view is created later than the fragment itself, so this waits for
        // the view before requireView can succeed.
        Backend.await { fragments.findFragmentByTag("update")?.view != null }
        return fragments.findFragmentByTag("update")!!.requireView()
    }

    @Test
    fun aNewerVersionHaltsTheCountdownUntilItIsPutOffAndAForcedOneClosesTheApp() {
        Backend.newerVersion()
        var start = launch()
        val halted = start.findViewById<TextView>(R.id.btn_start).text
        // Lets 1.2 seconds pass with a newer version pending; an unchanged label shows the
        // countdown is held while the dialog is up.
        Backend.settle(1200)
        assertEquals(halted, start.findViewById<TextView>(R.id.btn_start).text)
        updateDialog(start).findViewById<View>(R.id.tv_update_cancle).performClick()
        Backend.await { start.isFinishing }
        assertTrue(follow() is MainActivity)

        // Sets installState to 2 on the stored build "2" record, so on the next launch the cancel
        // button reads "退出程序" and one click counts one exit.
        server.store().find("appVersions", "build", "2").addProperty("installState", 2)
        val cancel = updateDialog(launch()).findViewById<TextView>(R.id.tv_update_cancle)
        assertEquals("退出程序", cancel.text.toString())
        cancel.performClick()
        assertEquals(1, app.exits)
    }

    @Test
    fun skippingOpensTheMainScreenAtOnceAndBackOnTheStartScreenLeavesTheApp() {
        val main = launchToMain()
        assertTrue(main is MainActivity)
        launch().onBackPressed()
        assertEquals(1, app.exits)
    }

    @Test
    fun backOnTheMainScreenGoesHomeFirstThenLeavesOnASecondPressWithinTwoSeconds() {
        val main = launchToMain() as MainActivity
        main.setCurrentPage(4)
        main.onBackPressed()
        // From page 4, the first back press moves the pager to item 2 instead of leaving.
        assertEquals(2, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.main_viewpager).currentItem)
        main.onBackPressed()
        Backend.await { main.findViewById<TextView?>(R.id.snackbar_text) != null }
        assertEquals("再按一次退出程序", main.findViewById<TextView>(R.id.snackbar_text).text.toString())
        // Sleeps past two seconds so the first prompt's window lapses; the next press only prompts
        // again, and only the press right after it counts an exit.
        Thread.sleep(2100)
        main.onBackPressed()
        assertEquals(0, app.exits)
        main.onBackPressed()
        assertEquals(1, app.exits)

        val again = launchToMain()
        again.onBackPressed()
        Backend.await { again.findViewById<View?>(R.id.snackbar_action) != null }
        // The snackbar action also leaves, taking the count to 2 because the same application
        // keeps counting across launches within this test.
        again.click(R.id.snackbar_action)
        assertEquals(2, app.exits)
    }
}
