/*
 * Checks the chooser activity, which loads a list according to the title it is opened with and
 * hands the tapped row back as a result. One test picks a device type. The other seeds 25 extra
 * manufacturers and scrolls to the end twice, so the list must load a second page and then stop.
 */
package hence.matrix.digital.ui.device.activity

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import hence.matrix.digital.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Backend
import testing.layOut
import testing.tap

@RunWith(RobolectricTestRunner::class)
class ChooseCompanyActivityTest {

    private val server = Backend.fresh()

    @Before
    fun signIn() = Backend.loginAs("13800000001")

    private fun open(title: String) =
        Robolectric.buildActivity(ChooseCompanyActivity::class.java, Intent().putExtra("title", title)).setup().get()

    @Test
    fun aDeviceTypeIsChosenAndHandedBack() {
        val choose = open("选择设备类型")
        val types = choose.findViewById<RecyclerView>(R.id.rlv_myplant)
        Backend.await { types.adapter!!.itemCount == 3 }
        tap(types, 1)
        // The tapped row comes back with result code 200, and its ID arrives as a string extra.
        assertEquals(200, shadowOf(choose).resultCode)
        assertEquals("2", shadowOf(choose).resultIntent.getStringExtra("id"))
        assertEquals("折弯机", shadowOf(choose).resultIntent.getStringExtra("name"))
    }

    @Test
    fun theManufacturersLoadPageByPageToTheirEnd() {
        // The 25 added companies join those already seeded, 28 in all, so the first page brings 25
        // and the second page brings 3.
        repeat(25) { i ->
            server.store().table("companies").add(JsonObject().apply { addProperty("ID", 100 + i); addProperty("Company", "厂家$i") })
        }
        val choose = open("选择厂家")
        val list = choose.findViewById<RecyclerView>(R.id.rlv_myplant)
        Backend.await { (list.adapter as CompanyAdapter).data.size == 25 }
        layOut(list)
        // Scrolling to the last row after a layout asks for the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        layOut(list)
        Backend.await { (list.adapter as CompanyAdapter).data.size == 28 }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        layOut(list)
        Backend.settle()
        // After the second, shorter page, scrolling to the end again makes no further request,
        // leaving two calls in all.
        assertEquals(2, server.calls().count { it.endsWith("/GetCompanyList") })
    }
}
