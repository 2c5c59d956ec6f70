/*
 * Checks that the heat map screen draws every stored fire warning as one heatmap tile layer and
 * centres the camera on the chosen city. The warnings are read from a freshly reset backend store
 * before the screen opens, so the expected points are the ones it will fetch. The activity is then
 * set up for 杭州 and the main looper is idled. The test waits for the overlay and compares the
 * points with the warnings pairwise, then checks the camera target.
 */
package hence.matrix.map.ui

import com.amap.api.maps.MapView
import com.amap.api.maps.model.HeatmapTileProvider
import hence.matrix.library.bean.LocationInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.map.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testing.Backend
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class HeatMapActivityTest {

    @Test
    fun theFireWarningsAreDrawnAsAHeatLayerOverTheChosenCity() {
        val warnings = Backend.fresh().store().table("fireWarnings").map { it.asJsonObject }
        LocalData.getInstance().location = LocationInfo("", "杭州", "", 0.0, 0.0)
        val screen = Robolectric.buildActivity(HeatMapActivity::class.java).setup()
        val activity = screen.get()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        val map = activity.findViewById<MapView>(R.id.heat_map).map

        Backend.await { map.tileOverlays.isNotEmpty() }
        // single() fails if the screen added more than one overlay, so exactly one heat layer must
        // exist.
        val heat = map.tileOverlays.single().options.tileProvider as HeatmapTileProvider
        assertEquals(warnings.size, heat.points.size)
        // zip pairs points with warnings by index, so the layer must keep the store's order. Each
        // point may differ from its warning by up to 0.2 degrees on either axis.
        heat.points.zip(warnings).forEach { (point, warning) ->
            assertTrue(abs(point.latitude - warning["latitude"].asDouble) <= 0.2)
            assertTrue(abs(point.longitude - warning["longitude"].asDouble) <= 0.2)
        }
        assertEquals(30.27, map.cameraPosition.target.latitude, 0.01)
        assertEquals(120.16, map.cameraPosition.target.longitude, 0.01)
        // The controller is destroyed so the map view is torn down before the next test runs.
        screen.destroy()
    }
}
