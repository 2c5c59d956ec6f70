/*
 * Opens CustomBDFragment with a title and three menu entries, then checks the shown title, the
 * position passed to the item listener and the text colour of the delete entry.
 */
package com.dorlalin.datedialog

import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorlalin.library.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Backend

@RunWith(RobolectricTestRunner::class)
class CustomBDFragmentTest {

    @Test
    fun callsBackWithTheChosenActionAndShowsDeletesInRed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var chosen = -1
        CustomBDFragment.newInstance()
            .setMenuList(mutableListOf("在线报修", "电话报修", "删除设备"))
            .setTitle("报修方式")
            .setOnItemClickListener { _, _, position -> chosen = position }
            .show(activity.supportFragmentManager, "bd")
        Backend.settle(50)
        val view = activity.supportFragmentManager.findFragmentByTag("bd")!!.requireView()
        assertEquals("报修方式", view.findViewById<TextView>(R.id.tv_title).text.toString())
        val list = view.findViewById<RecyclerView>(R.id.rcv_custom_dbf)
        // An unsized RecyclerView binds no rows and findViewHolderForAdapterPosition would return
        // null, so the list is measured and laid out to 1080 × 600 by hand.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 600)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1, chosen)
        val delete = list.findViewHolderForAdapterPosition(2)!!.itemView as TextView
        // The delete entry at position 2 is expected in #FE9191.
        assertEquals(Color.parseColor("#FE9191"), delete.currentTextColor)
    }
}
