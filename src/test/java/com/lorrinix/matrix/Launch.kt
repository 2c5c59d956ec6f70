package com.lorrinix.matrix

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.Backend
import testing.follow
import testing.launch
import java.io.File
import java.time.Duration

/**
 * Starts the app as its host does, for a person to look at (README): with the backend stand-in running on this
 * machine, the manifest's launcher screen opens in the app's Application, its countdown runs into the main screen, and
 * a picture of each screen reached is written to target/screens/. Its class name is not a test's, so `mvn test` leaves
 * it out; run alone, its native-graphics sandbox is the one that starts the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class Launch {

    @Test
    fun start() {
        Backend.fresh()
        val start = launch()
        run(1000)
        save(start, "1-start")
        while (!start.isFinishing) run(100)
        val main = follow()
        run(3000)
        save(main, "2-main")
    }

    /** The host's clock and main thread run on for this long, in step with the app's background threads. */
    private fun run(millis: Long) {
        repeat((millis / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun save(screen: Activity, name: String) {
        val view = screen.window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // a first frame starts the fades that a host's frames would have run, the second shows them done
        view.draw(Canvas(picture))
        run(400)
        view.draw(Canvas(picture))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
