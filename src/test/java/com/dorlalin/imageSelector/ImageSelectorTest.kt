/*
 * Runs ImageSelector end to end under Robolectric. Each test writes media files, calls
 * openSelector, then plays the screens it starts (the Matisse picker, the uCrop screen, the
 * LFilePicker list) and hands their results back through ImageSelector.onActivityResult. The
 * answers land in picked as paths. The tests cover compression of a large picture, cropping to a
 * fixed size, video and file picking, and a mixed pick.
 */
package com.dorlalin.imageSelector

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.dorlalin.imageSelector.bean.PictureInfo
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.ui.MatisseActivity
import hence.matrix.library.utils.Permission
import java.io.File
import java.util.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testing.Backend

/**
 * Native graphics make Bitmap encoding and decoding real, so the file sizes and decoded bounds
 * checked below are measured.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageSelectorTest {

    private val activity: AppCompatActivity
    private var picked: List<String>? = null

    init {
        // Storage and camera permissions are granted before the activity is built, so both are
        // already held when the selector starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.STORAGE, *Permission.CAMERA)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Fills the picture with seeded random colours: the same pixels on every run, and noise that
     * keeps the JPEG from shrinking to almost nothing, so size comparisons mean something.
     */
    private fun media(name: String, width: Int = 40, height: Int = 30): File {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val noise = Random(7)
        for (y in 0 until height) for (x in 0 until width) bitmap.setPixel(x, y, Color.rgb(noise.nextInt(256), noise.nextInt(256), noise.nextInt(256)))
        return File(dir, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } }
    }

    /**
     * Depth-first search for the first view of the type that passes the test. firstNotNullOf
     * throws when a group holds no match; runCatching turns that into null for nested groups so
     * the search moves on to the next sibling, while a miss at the top still throws.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>, test: (T) -> Boolean = { true }): T =
        (0 until childCount).map { getChildAt(it) }.firstNotNullOf {
            if (type.isInstance(it) && test(type.cast(it)!!)) type.cast(it)
            else (it as? ViewGroup)?.let { group -> runCatching { group.find(type, test) }.getOrNull() }
        }

    private fun Activity.root() = findViewById<ViewGroup>(android.R.id.content)

    /** Answers the screen that the selector started as a person would, and hands its answer back. */
    private fun <A : Activity> answer(screen: Class<A>, act: (A) -> Unit) {
        // nextStartedActivityForResult removes the oldest pending start, so each answer call
        // consumes exactly one started screen, in order.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        val opened = Robolectric.buildActivity(screen, started.intent).setup().get()
        act(opened)
        ImageSelector.onActivityResult(activity, shadowOf(opened).resultCode, shadowOf(opened).resultIntent, started.requestCode)
    }

    private fun pick(vararg files: File) = answer(MatisseActivity::class.java) { picker ->
        val grid = picker.root().find(GridView::class.java)
        // Each file is found by comparing the grid adapter's items with it; the button whose label
        // starts with 使用 then confirms.
        for (file in files) grid.performItemClick(null, (0 until grid.count).first { grid.adapter.getItem(it) == file }, 0)
        picker.root().find(Button::class.java) { it.text.startsWith("使用") }.performClick()
    }

    @Test
    fun picksPicturesAndCompressesTheLargeOnes() {
        val big = media("big.jpg", 1600, 1200)
        val small = media("small.jpg")
        // With width and height -1 the pick ends without a crop screen; count 2 lets both files be
        // picked.
        ImageSelector.openSelector(activity, count = 2, width = -1, height = -1) { list -> picked = list.map { it.url!! } }
        pick(big, small)
        Backend.await { picked != null }

        assertEquals(small.path, picked!![1])
        val compressed = File(picked!![0])
        // The large file comes back from Luban's disk cache and smaller than the original, while
        // the small one keeps its own path.
        assertTrue(compressed.path, compressed.path.contains("luban_disk_cache") && compressed.length() < big.length())
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(compressed.path, it) }
        // 1600 × 1200 becomes 800 × 600, each side halved.
        assertEquals(800 to 600, size.outWidth to size.outHeight)
    }

    @Test
    fun aPictureOfAFixedSizeGoesThroughTheCropScreen() {
        val photo = media("plate.jpg", 400, 300)
        // A fixed 200 × 200 size sends the picked photo on to UCropActivity, whose result the
        // second answer supplies.
        ImageSelector.openSelector(activity, count = 1, width = 200, height = 200) { list -> picked = list.map { it.url!! } }
        pick(photo)
        answer(UCropActivity::class.java) { crop ->
            assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra<android.net.Uri>(UCrop.EXTRA_INPUT_URI))
            // The crop screen returns OK with no data, yet the selector's answer is a .jpg in the
            // app's external pictures folder.
            crop.setResult(Activity.RESULT_OK, Intent())
            crop.finish()
        }
        assertTrue(picked!!.single().endsWith(".jpg"))
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.path, File(picked!!.single()).parent)
    }

    @Test
    fun aVideoGoesThroughTheCompressorAndFilesThroughTheFilePicker() {
        val clip = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "drill.mp4")
            .apply { parentFile!!.mkdirs(); writeText("video") }
        ImageSelector.openSelector(activity, count = 1, width = -1, height = -1, imageType = setOf(MimeType.MP4), hd = 480) { list ->
            picked = list.map { it.url!! }
        }
        pick(clip)
        assertEquals(listOf(clip.path), picked)

        val manual = File(Environment.getExternalStorageDirectory(), "Download/manual.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF") }
        File(manual.parentFile, "notes.txt").writeText("notes")
        val appOps = shadowOf(activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        // Registering an external dir and allowing MANAGE_EXTERNAL_STORAGE through AppOps let the
        // file picker list shared storage.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage")
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.applicationInfo.uid, activity.packageName, AppOpsManager.MODE_ALLOWED)
        picked = null
        ImageSelector.openSelector(activity, fileFilter = arrayOf(".pdf"), count = 3, width = -1, height = -1) { list ->
            picked = list.map { it.url!! }
        }
        answer(LFilePickerActivity::class.java) { files ->
            val list = files.root().find(ListView::class.java)
            fun row(label: String) = list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == label }, 0)
            row("[Download]")
            // Inside Download the listing holds only the parent entry and manual.pdf; the .pdf
            // filter hides notes.txt.
            assertEquals(listOf("..", "manual.pdf"), (0 until list.count).map { list.adapter.getItem(it) })
            row("manual.pdf")
            files.root().find(Button::class.java).performClick()
        }
        assertEquals(listOf(manual.path), picked)
    }

    @Test
    fun picturesAndVideosPickedTogetherComeBackTogether() {
        val photo = media("site.jpg")
        val clip = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "walk.mp4").apply { writeText("video") }
        ImageSelector.openSelector(activity, count = 2, width = -1, height = -1, imageType = setOf(MimeType.JPEG, MimeType.MP4)) { list ->
            picked = list.map { it.url!! }
        }
        pick(photo, clip)
        Backend.await { picked?.size == 2 }
        // Compared as sets, since only which two paths come back is checked, not their order.
        assertEquals(setOf(photo.path, clip.path), picked!!.toSet())
    }
}
