package testing

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.lorrinix.matrix.AppApplication
import com.lorrinix.matrix.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.ui.MatisseActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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

/** A finger tap on the row of the list at this adapter position (on its view of this id, if given); held, a long press. */
fun tap(list: RecyclerView, position: Int, id: Int = 0, hold: Boolean = false) {
    layOut(list)
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    val target = if (id == 0) row else row.findViewById(id)
    val at = IntArray(2).also { target.getLocationOnScreen(it) }
    val x = at[0] + target.width / 2f
    val y = at[1] + target.height / 2f
    val origin = IntArray(2).also { list.getLocationOnScreen(it) }
    val time = SystemClock.uptimeMillis()
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        // raw coordinates on the screen, x and y within the list
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, action, x, y, 0)
            .apply { offsetLocation(-origin[0].toFloat(), -origin[1].toFloat()) })
        if (hold && action == MotionEvent.ACTION_DOWN) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 1L))
        }
    }
    // the clock moves on, so that the next tap is not taken for the second of a double tap
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1L))
    Backend.settle(50)
}

/** A finger tap on the map's view at this point, found through the map's camera. */
fun tap(map: MapView, at: LatLng) {
    val origin = map.map.fromScreen(0, 0)
    val step = map.map.fromScreen(1, 1)
    val x = ((at.longitude - origin.longitude) / (step.longitude - origin.longitude)).toFloat()
    val y = ((at.latitude - origin.latitude) / (step.latitude - origin.latitude)).toFloat()
    val time = SystemClock.uptimeMillis()
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        map.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, action, x, y, 0))
    }
}

/** A small picture in the device's camera folder. */
fun photo(name: String) =
    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name)
        .apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(-1, -40, -1, -32) + name.toByteArray()) }

/** Picks the photo in the picking screen that the activity started, as a person would. */
fun pick(activity: Activity, photo: File) {
    val picker = shadowOf(activity).nextStartedActivityForResult
    assertEquals(MatisseActivity::class.java.name, picker.intent.component!!.className)
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
        .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(photo.path))
        .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, arrayListOf(Uri.fromFile(photo))))
    Backend.settle()
}
/**
 * Opens the app as its host does: the manifest's launcher screen, once the system has given the network's state (a
 * sticky broadcast).
 */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}

/** Opens the screen that the app asked for last, as the host does. */
fun follow(): Activity = open(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

/** Launches the app and skips the start screen's countdown: the main screen. */
fun launchToMain(): Activity {
    launch().click(R.id.btn_start)
    return follow()
}

private fun open(intent: Intent): Activity = Robolectric.buildActivity(
    Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

/** The app, but leaving it is counted instead of ending the test's JVM (@Config(application = ExitCounting::class)). */
class ExitCounting : AppApplication() {
    var exits = 0

    override fun exitApp() {
        exits++
        finishAllActivities()
    }
}
