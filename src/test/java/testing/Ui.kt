package testing

import android.app.Activity
import android.widget.TextView

/** Types into the field of this activity, as a user would. */
fun Activity.type(id: Int, text: String) {
    findViewById<TextView>(id).text = text
}

fun Activity.click(id: Int) {
    findViewById<android.view.View>(id).performClick()
}
