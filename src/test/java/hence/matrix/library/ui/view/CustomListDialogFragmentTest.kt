/*
 * Checks that the list dialog shows its title and items and reports a tapped row's position to its
 * listener. It also checks that, once dismissed, the dialog shows the hidden "help" floating
 * window again.
 */
package hence.matrix.library.ui.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yhao.floatwindow.FloatWindow
import hence.matrix.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CustomListDialogFragmentTest {

    @Test
    fun thePickedItemIsCalledBackAndTheHelpButtonComesBackAfterwards() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // the floating help button that the app's main screen puts up
        if (FloatWindow.get("help") == null) FloatWindow.with(host).setView(View(host)).setTag("help").build()
        // Hiding the window first lets the final isShowing assertion prove that dismissing the
        // dialog brought it back.
        FloatWindow.get("help").hide()
        val picked = mutableListOf<Int>()
        val dialog = CustomListDialogFragment.newInstance()
            .setItems(listOf("一号车间_11", "二号车间_12"))
            .setTitle("将设备 A3 移动到组")
            .setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position -> picked.add(position) })
        dialog.show(host.supportFragmentManager, "group")
        ShadowLooper.idleMainLooper()

        val view = dialog.requireView()
        assertEquals("将设备 A3 移动到组", view.findViewById<TextView>(R.id.tv_customlist_title).text.toString())
        val row = view.findViewById<RecyclerView>(R.id.rcv_custom_list_df).findViewHolderForAdapterPosition(1)!!.itemView
        // Row 1 comes from "二号车间_12" but shows only the part before the underscore.
        assertEquals("二号车间", row.findViewById<TextView>(R.id.tv_bdf).text.toString())

        row.performClick()
        dialog.dismiss()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(1), picked)
        assertTrue(FloatWindow.get("help").isShowing)
    }
}
