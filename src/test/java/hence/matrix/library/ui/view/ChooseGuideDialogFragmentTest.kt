/*
 * Checks the navigation-choice dialog. choose() shows it for latitude "31.23", longitude "121.47"
 * and a place name, taps the TextView with the given id and returns the next activity the host
 * started, or null. With the matching app installed, that app's package gets a navigation URI
 * built from the place's coordinates. Without it, a confirm dialog leads to a web map that starts
 * from the user's stored location.
 */
package hence.matrix.library.ui.view

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import hence.matrix.library.R
import hence.matrix.library.bean.LocationInfo
import hence.matrix.library.utils.LocalData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChooseGuideDialogFragmentTest {

    /**
     * JUnit makes a fresh instance for each test method, so each test gets its own host activity.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        .setup().get()

    private fun choose(app: Int): Intent? {
        ChooseGuideDialogFragment.newInstance("31.23", "121.47", "外滩").show(host.supportFragmentManager, "guide")
        // Idling the main looper lets the fragment transaction finish and the dialog appear before
        // the click.
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<TextView>(app).performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun anInstalledMapAppIsAskedToNavigateToThePlace() {
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })

        val intent = choose(R.id.tv_gaode)!!

        assertEquals("com.autonavi.minimap", intent.`package`)
        assertEquals("androidamap://navi?sourceApplication=数字工场&lat=31.23&lon=121.47&dev=0", intent.dataString)
    }

    @Test
    fun withoutTheAppTheWebMapNavigatesFromWhereTheUserIs() {
        LocalData.getInstance().location = LocationInfo().apply { lat = 31.3; lng = 120.6 }

        // No map app is installed here, so the tap starts nothing and a confirm dialog appears.
        // Its positive button starts the web route from the stored 31.3,120.6 to the place's
        // 31.23,121.47.
        assertEquals(null, choose(R.id.tv_baidu))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("http://m.amap.com/?from=31.3,120.6(from)&to=31.23,121.47(to)",
            shadowOf(host).nextStartedActivity.dataString)
    }
}
