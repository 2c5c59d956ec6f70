package testing

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Types into the field of this activity, as a user would. */
fun Activity.type(id: Int, text: String) {
    findViewById<TextView>(id).text = text
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
}

/** Lays the view out on a 1080 px wide screen, as tall as it wants (up to 1920 px). */
fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    view.layout(0, 0, 1080, view.measuredHeight)
}

/** A finger tap on the row of the list at this adapter position (on its view of this id, if given). */
fun tap(list: RecyclerView, position: Int, id: Int = 0) {
    layOut(list)
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    val target = if (id == 0) row else row.findViewById(id)
    val at = IntArray(2).also { target.getLocationOnScreen(it) }
    val origin = IntArray(2).also { list.getLocationOnScreen(it) }
    val x = at[0] - origin[0] + target.width / 2f
    val y = at[1] - origin[1] + target.height / 2f
    val time = SystemClock.uptimeMillis()
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, action, x, y, 0))
    }
    Backend.settle(50)
}
