/*
 * Drives PopupHelper under Robolectric through one whole round: a popup is inflated from a layout
 * and bound by the caller, shown below an anchor, then tapped. The checks cover which view it is
 * anchored to, the activity window dimmed to alpha 0.4 while it shows, and the full alpha that
 * returns once the binder's click handler dismisses it through the helper.
 */
package app.popup

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorlalin.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopupHelperTest {

    @Test
    fun showsThePopupAtTheAnchorDimsTheScreenAndReportsTheChoice() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val anchor = TextView(activity).also { activity.setContentView(it) }
        var chosen: String? = null
        val popup = PopupHelper().createPopup<Unit>(activity, R.layout.custom_bdfragment_item) { view, helper ->
            (view as TextView).text = "按时间排序"
            view.setOnClickListener {
                chosen = view.text.toString()
                helper.dismiss()
            }
        }

        popup.showAsDropDown(anchor, yoff = 8)
        val window = shadowOf(activity.application).latestPopupWindow
        // PopupWindow keeps its anchor only in a private WeakReference field, so reflection reads
        // it to compare identity with the TextView.
        assertSame(anchor, ReflectionHelpers.getField<java.lang.ref.WeakReference<View>>(window, "mAnchor").get())
        assertEquals(0.4f, activity.window.attributes.alpha)

        window.contentView.performClick()
        assertEquals("按时间排序", chosen)
        assertFalse(window.isShowing)
        assertEquals(1f, activity.window.attributes.alpha)
    }
}
