/*
 * Tests SettingActivity, reached from the settings row of the My tab. The first test checks that
 * each row starts the right intent and that clearing the cache deletes a cached file. The second
 * makes the update check report first no new version and then a newer one, and checks that
 * confirmed logout signs the user out. The third checks that the help-button and image-loading
 * switches take effect and are still off when settings is reopened. follow() returns the activity
 * the last click started, and started() takes the next start the application recorded.
 */
package com.lorrinix.matrix

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.yhao.floatwindow.FloatWindow
import hence.matrix.library.utils.LocalData
import hence.matrix.manual.ui.activity.AboutUsActivity
import hence.matrix.manual.ui.activity.FeedBackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.follow
import testing.launchToMain
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class SettingActivityTest {

    private val server = Backend.fresh()

    /**
     * Turns the floating help button back on after each test, so a switch turned off here does not
     * carry into the next test.
     */
    @After
    fun helpBackOn() {
        FloatWindow.enabled = true
    }

    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The settings, from the row of the "my" tab. */
    private fun settings(): SettingActivity {
        // Page 4 is the My tab, which holds the settings row.
        val main = (launchToMain() as MainActivity).apply { setCurrentPage(4) }
        main.click(R.id.tv_my_setting)
        return follow() as SettingActivity
    }

    private fun text(screen: SettingActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun theRowsOpenPushSettingsFeedbackCallUsAboutUsAndTheTestPageAndClearTheCache() {
        Backend.loginAs("13800000001")
        val app = RuntimeEnvironment.getApplication()
        // Writes a 4096-byte file under the cache's pictures folder, so the cache label shows a
        // size in KB before clearing.
        val cached = File(app.cacheDir, "pictures/a.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val screen = settings()
        // The update check runs as settings opens, so the test waits for its result before reading
        // the labels.
        Backend.await { text(screen, R.id.tv_newversion) == "没有新版本" }
        assertEquals("V1.0.0", text(screen, R.id.tv_version))
        assertTrue(text(screen, R.id.tv_cache).endsWith("KB"))
        // Clearing deletes the cached file and resets the label to "0K".
        screen.click(R.id.tv_set_clear)
        assertFalse(cached.exists())
        assertEquals("0K", text(screen, R.id.tv_cache))

        val rows = listOf(R.id.tv_set_pushset, R.id.tv_set_feedback, R.id.tv_set_contackus, R.id.tv_set_aboutus)
        // Each click takes its own start, so opened lines up with rows: app details settings,
        // feedback, a dial intent, and about us.
        val opened = rows.map { screen.click(it); started() }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened[0].action)
        assertEquals(FeedBackActivity::class.java.name, opened[1].component!!.className)
        assertEquals(Intent.ACTION_DIAL, opened[2].action)
        assertEquals(AboutUsActivity::class.java.name, opened[3].component!!.className)

        screen.findViewById<TextView>(R.id.tv_version).performLongClick()
        val page = follow()
        val loaded = shadowOf(page.findViewById<WebView>(R.id.webview_test)).lastLoadDataWithBaseURL
        assertEquals("http://localhost", loaded.baseUrl)
        assertTrue(loaded.data.contains("<canvas id=\"pie\""))
    }

    @Test
    fun checkingForUpdatesShowsANewerVersionAndLoggingOutSignsTheUserOut() {
        Backend.loginAs("13800000001")
        var screen = settings()
        Backend.await { text(screen, R.id.tv_newversion) == "没有新版本" }
        // With no update available, a manual check reports this as a toast.
        screen.click(R.id.tv_set_checkupdate)
        Backend.await { ShadowToast.getTextOfLatestToast() == "没有新版本" }
        // After the backend starts offering a newer version, the next check is made a second later
        // so it is not taken as a double tap.
        Backend.newerVersion()
        Thread.sleep(1000)
        screen.click(R.id.tv_set_checkupdate)
        // The label then shows V1.1.0, and a fragment tagged "update" is added.
        Backend.await { text(screen, R.id.tv_newversion) == "新版本：V1.1.0" }
        Backend.await { screen.supportFragmentManager.findFragmentByTag("update") != null }

        // Logout asks for confirmation first, and the user is signed out only after the dialog's
        // positive button.
        screen.click(R.id.btn_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.await { !LocalData.getInstance().isLogin }
        screen = settings()
        // Reopened settings hides the logout button once signed out.
        assertFalse(screen.findViewById<TextView>(R.id.btn_logout).isShown)
    }

    @Test
    fun theSwitchesTurnTheHelpButtonAndImageLoadingOffAndAreKept() {
        // Without overlay permission the help switch starts off, snaps back when turned on, and
        // shows a dialog instead.
        ShadowSettings.setCanDrawOverlays(false)
        var screen = settings()
        val help = screen.findViewById<SwitchCompat>(R.id.switch_float)
        assertFalse(help.isChecked)
        help.isChecked = true
        assertFalse(help.isChecked)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // With the permission granted the switch starts on, and turning it off hides the help
        // window.
        ShadowSettings.setCanDrawOverlays(true)
        screen = settings()
        screen.findViewById<SwitchCompat>(R.id.switch_float).apply { assertTrue(isChecked); isChecked = false }
        assertFalse(FloatWindow.get("help").isShowing)
        screen.findViewById<SwitchCompat>(R.id.switch_dl).isChecked = false
        screen.finish()

        // Reopened settings keeps both switches off, and turning help back on shows the help
        // window again.
        screen = settings()
        assertFalse(screen.findViewById<SwitchCompat>(R.id.switch_float).isChecked)
        assertFalse(screen.findViewById<SwitchCompat>(R.id.switch_dl).isChecked)
        screen.findViewById<SwitchCompat>(R.id.switch_float).isChecked = true
        assertTrue(FloatWindow.get("help").isShowing)
    }
}
