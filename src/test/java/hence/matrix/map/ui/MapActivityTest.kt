package hence.matrix.map.ui

import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.amap.api.maps.MapView
import hence.matrix.library.bean.LocationInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.map.R
import hence.matrix.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.tap
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {

    init {
        Backend.fresh()
    }

    private fun open(city: String): MapActivity {
        LocalData.getInstance().location = LocationInfo("", city, "", 0.0, 0.0)
        return Robolectric.buildActivity(MapActivity::class.java).setup().get()
            .also { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) }
    }

    private val MapActivity.map get() = findViewById<MapView>(R.id.main_map)

    private fun MapActivity.companies() = map.map.mapScreenMarkers.filter { it.snippet != null }

    @Test
    fun theCompaniesNearTheChosenCityAreMarkedAndFollowTheCityPicker() {
        Backend.loginAs("13800000001")
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.28; longitude = 120.16 }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(here)
        val activity = open("杭州")
        Backend.await { activity.companies().isNotEmpty() }
        assertEquals(listOf("1"), activity.companies().map { it.snippet })
        assertEquals("杭州****公司", activity.companies()[0].title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fb_mylocation).visibility)

        RxBus.getIntanceBus().post("city-武汉")
        Backend.await { activity.companies().map { it.snippet } == listOf("2") }
        assertEquals("武汉", activity.findViewById<TextView>(R.id.titlebar_right).text)
        assertEquals(30.59, activity.map.map.cameraPosition.target.latitude, 0.01)

        val company = activity.companies()[0]
        tap(activity.map, company.position)
        assertTrue(company.isInfoWindowShown)
    }

    @Test
    fun aCompanysWindowAsksTheLoggedOutToLogInAndTheTappedPointOpensNone() {
        Backend.logout()
        val activity = open("杭州")
        Backend.await { activity.companies().isNotEmpty() }
        val pin = activity.map.map.mapScreenMarkers.single { it.title == null }
        tap(activity.map, pin.position)
        assertFalse(pin.isInfoWindowShown)

        tap(activity.map, activity.companies()[0].position)
        activity.map.getChildAt(activity.map.childCount - 1).performClick()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun withNoCityThePickerOpensAndLeavingItWithoutOneClosesTheMap() {
        val activity = open("")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CityChooseActivity::class.java.name, started.component!!.className)
        Robolectric.buildActivity(CityChooseActivity::class.java, started).setup().get().onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
