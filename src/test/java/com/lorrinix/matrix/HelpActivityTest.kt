/*
 * Tests the floating help button and HelpActivity. The first test picks help rows while signed out
 * and signed in. A members-only row asks for login and leaves help open, and one row closes help
 * and moves the main pager to the device tab. Reopening help then scrolls to that row. The second
 * test drags the button past the screen's edge and checks where it lands on release, then checks
 * that a plain tap still opens help.
 */
package com.lorrinix.matrix

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.yhao.floatwindow.FloatWindow
import hence.matrix.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.Backend
import testing.follow
import testing.launchToMain
import testing.layOut
import testing.tap

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class HelpActivityTest {

    init {
        Backend.fresh()
    }

    /** The help page, from the floating button on the main screen. */
    private fun help(main: MainActivity): HelpActivity {
        // The floating button lives in the main window's decor view, not in the activity's
        // content. follow() returns the activity this click started.
        main.window.decorView.findViewById<View>(R.id.tv_float_help).performClick()
        return follow() as HelpActivity
    }

    @Test
    fun aHelpPagePickedOnceSignedInDrivesTheDeviceTabAndTheListComesBackThere() {
        Backend.logout()
        val main = launchToMain() as MainActivity
        var help = help(main)
        // The help screen shows no floating button of its own.
        assertNull(help.window.decorView.findViewById<View>(R.id.tv_float_help))
        // Signed out, row 5 opens login and help stays open.
        tap(help.findViewById(R.id.rcv_help), 5)
        assertFalse(help.isFinishing)
        assertEquals(LoginActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        Backend.loginAs("13800000001")
        tap(help.findViewById(R.id.rcv_help), 0)
        assertFalse(help.isFinishing)
        // Row 0 keeps help open, while row 3 finishes it.
        tap(help.findViewById(R.id.rcv_help), 3)
        assertTrue(help.isFinishing)
        // Robolectric does not bring main back to the front by itself, so it is resumed by hand.
        // settle() then lets the app's work finish before the pager is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        Backend.settle()
        assertEquals(1, main.findViewById<ViewPager>(R.id.main_viewpager).currentItem)

        help = help(main)
        val list = help.findViewById<RecyclerView>(R.id.rcv_help)
        layOut(list)
        // Reopened help lays out its list starting at row 3, the row picked last.
        assertEquals(3, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals(0, AppState.value)
    }

    @Test
    fun theHelpButtonIsDraggedPastTheEdgeAboveTheTabsSlidesWholeToTheNearerSideOnReleaseAndATapStillOpensHelp() {
        val main = launchToMain() as MainActivity
        Backend.settle()
        // The lower limit starts at 0. The focus change is what the test relies on to move it to
        // the top of the tab bar, whose y must be above 0.
        FloatWindow.bottomLimit = 0 // as at the app's start
        main.onWindowFocusChanged(true)
        val tabs = main.findViewById<View>(R.id.rg_main).y.toInt()
        assertTrue(tabs > 0)
        val button = main.window.decorView.findViewById<View>(R.id.tv_float_help)
        val place = button.layoutParams as FrameLayout.LayoutParams
        // Sends a touch at view-local x and y, with down time and event time both 0, straight to
        // the button.
        val touch = { action: Int, x: Float, y: Float -> button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)) }
        val width = button.width
        // Presses 10 pixels inside the button's top-left corner, then moves far past the
        // bottom-right of the screen.
        touch(MotionEvent.ACTION_DOWN, place.leftMargin + 10f, place.topMargin + 10f)
        touch(MotionEvent.ACTION_MOVE, 5000f, 5000f)
        Backend.settle() // laid out where the finger is, past the right edge
        touch(MotionEvent.ACTION_UP, 5000f, 5000f)
        Backend.settle()
        // On release the button sits flush with the right edge and just above the tabs, keeping
        // its full width. For example, a 48-pixel button in a 360-pixel window ends with
        // leftMargin 312, and with the tabs at y 580 its topMargin is 532.
        assertEquals(listOf(main.window.decorView.width - width, tabs - button.height, width),
            listOf(place.leftMargin, place.topMargin, button.width))

        // A press and release at the same point, with no move between, counts as a tap and must
        // still open help.
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 10f)
        assertTrue(follow() is HelpActivity)
    }
}
