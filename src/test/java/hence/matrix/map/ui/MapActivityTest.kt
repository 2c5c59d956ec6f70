/*
 * Covers the company map in three cases: which companies are marked around the chosen city or a
 * tapped point, what a company's info window does for signed-in and signed-out users, and what
 * happens when no city is set. Each test opens the screen through open(), which stores the city in
 * LocalData before setup and then idles the main looper. close() destroys that controller after
 * each test. Company markers are told apart from the tapped-point pin because companies carry a
 * snippet, while the pin has no title.
 */
package hence.matrix.map.ui

import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import hence.matrix.digital.ui.company.CompanyDetailActivity
import hence.matrix.library.bean.LocationInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.map.R
import hence.matrix.user.ui.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.tap
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {

    /**
     * JUnit builds a new instance for every test method, so each test starts against a freshly
     * reset backend.
     */
    init {
        Backend.fresh()
    }

    /**
     * Only open() sets this field, so every test must call open() or close() throws on the
     * uninitialised property.
     */
    private lateinit var screen: ActivityController<MapActivity>

    /** The map leaves the city bus when it is destroyed, as later tests need. */
    @After
    fun close() {
        screen.destroy()
    }

    private fun open(city: String): MapActivity {
        LocalData.getInstance().location = LocationInfo("", city, "", 0.0, 0.0)
        screen = Robolectric.buildActivity(MapActivity::class.java).setup()
        // Idling for 200 ms lets work posted during setup run before the test inspects the map.
        return screen.get().also { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) }
    }

    private val MapActivity.map get() = findViewById<MapView>(R.id.main_map)

    /**
     * The snippet holds the company id, for example "1" near 杭州 and "2" after the switch to 武汉
     * below.
     */
    private fun MapActivity.companies() = map.map.mapScreenMarkers.filter { it.snippet != null }

    @Test
    fun theCompaniesNearTheChosenCityOrATappedPointAreMarkedAndOneOpensItsPage() {
        Backend.loginAs("13800000001")
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.28; longitude = 120.16 }
        // The GPS fix at 30.28, 120.16 is simulated before open(), so the screen can already see
        // it when it starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(here)
        val activity = open("杭州")
        Backend.await { activity.companies().isNotEmpty() }
        assertEquals(listOf("1"), activity.companies().map { it.snippet })
        assertEquals("杭州****公司", activity.companies()[0].title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fb_mylocation).visibility)

        // The string has the same city- prefix that the city picker posts when a city is chosen.
        RxBus.getIntanceBus().post("city-武汉")
        // The wait needs the snippets to be exactly ["2"], so company 1's marker must be removed,
        // not merely joined by company 2.
        Backend.await { activity.companies().map { it.snippet } == listOf("2") }
        assertEquals("武汉", activity.findViewById<TextView>(R.id.titlebar_right).text)
        assertEquals(30.59, activity.map.map.cameraPosition.target.latitude, 0.01)

        // After the city switch the camera sits near latitude 30.59. Waiting for a latitude below
        // 30.56 shows it has moved to the tapped point at 30.55.
        tap(activity.map, LatLng(30.55, 114.35))
        Backend.await { activity.map.map.cameraPosition.target.latitude < 30.56 }
        // Exactly one untitled marker, the tapped-point pin, must exist. It has been moved to the
        // tap.
        val pin = activity.map.map.mapScreenMarkers.single { it.title == null }.position
        assertEquals(30.55, pin.latitude, 0.01)
        assertEquals(114.35, pin.longitude, 0.01)

        val company = activity.companies()[0]
        tap(activity.map, company.position)
        // The last child of the MapView is taken to be the open info window. Clicking it starts
        // the company page with the company id "2" in the id extra.
        activity.map.getChildAt(activity.map.childCount - 1).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CompanyDetailActivity::class.java.name, started.component!!.className)
        assertEquals("2", started.getStringExtra("id"))
    }

    @Test
    fun aCompanysWindowAsksTheLoggedOutToLogInAndTheTappedPointOpensNone() {
        Backend.logout()
        val activity = open("杭州")
        Backend.await { activity.companies().isNotEmpty() }
        // With no tap yet, the untitled pin is the only marker without a title. single() fails if
        // there are none or several.
        val pin = activity.map.map.mapScreenMarkers.single { it.title == null }
        tap(activity.map, pin.position)
        // Tapping the pin opens no info window, unlike tapping a company marker.
        assertFalse(pin.isInfoWindowShown)

        tap(activity.map, activity.companies()[0].position)
        activity.map.getChildAt(activity.map.childCount - 1).performClick()
        // When signed out, the window's click toasts a login prompt and starts LoginActivity
        // instead of the company page.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun withNoCityThePickerOpensAndLeavingItWithoutOneClosesTheMap() {
        val activity = open("")
        // With an empty city, the map starts the city picker by itself during setup.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CityChooseActivity::class.java.name, started.component!!.className)
        // The picker is built from the very intent the map sent and is left with back, so no city
        // is chosen. Idling the looper then lets the map react by finishing.
        Robolectric.buildActivity(CityChooseActivity::class.java, started).setup().get().onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
