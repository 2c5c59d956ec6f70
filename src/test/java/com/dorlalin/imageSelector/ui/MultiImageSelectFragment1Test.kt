/*
 * Tests MultiImageSelectFragment1 with one picture group. The test taps rows of its RecyclerView,
 * plays the Matisse picker that a tap starts, and feeds the picker's result straight into the
 * fragment's onActivityResult. Picked files fill the adapter ahead of a "+" entry, delete icons
 * remove them, and upLoadImages sends what is left to the backend's object store and returns the
 * group with URLs in place of paths. The second test covers an empty group and an upload the
 * server refuses.
 */
package com.dorlalin.imageSelector.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.GridView
import androidx.appcompat.app.AppCompatActivity
import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.MultiImagesInfo
import com.dorlalin.imageSelector.bean.PictureInfo
import com.zhihu.matisse.ui.MatisseActivity
import hence.matrix.library.utils.Permission
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.Backend
import testing.layOut
import testing.tap

@RunWith(RobolectricTestRunner::class)
class MultiImageSelectFragment1Test {

    private val server = Backend.fresh()

    private fun open(group: MultiImagesInfo): Pair<AppCompatActivity, MultiImageSelectFragment1> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.STORAGE, *Permission.CAMERA)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = MultiImageSelectFragment1.newInstance(arrayListOf(group))
        // commitNow attaches the fragment synchronously, so rcvPics exists when layOut runs on the
        // next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        layOut(fragment.rcvPics!!)
        return activity to fragment
    }

    /** Picks this photo in the picking screen that the selector started, and hands its answer to the fragment. */
    private fun pick(activity: Activity, fragment: MultiImageSelectFragment1, photo: File) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, started.intent).setup().get()
        val grid = (picker.window.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup)
            .let { findGrid(it) }
        val position = (0 until grid.adapter.count).first { grid.adapter.getItem(it) == photo }
        grid.performItemClick(null, position, 0)
        picker.findViewById<View>(android.R.id.content).let { findApply(it as android.view.ViewGroup) }.performClick()
        // The result skips the activity and goes straight to fragment.onActivityResult, with the
        // request code of the started intent.
        fragment.onActivityResult(started.requestCode, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Depth-first search; a nested group with no GridView throws inside firstNotNullOf, and
     * runCatching turns that into null so the search carries on with the siblings.
     */
    private fun findGrid(group: android.view.ViewGroup): GridView =
        (0 until group.childCount).map { group.getChildAt(it) }.firstNotNullOf {
            it as? GridView ?: (it as? android.view.ViewGroup)?.let { g -> runCatching { findGrid(g) }.getOrNull() }
        }

    /**
     * Same search as findGrid, here for the Button whose label starts with 使用, the picker's
     * confirm.
     */
    private fun findApply(group: android.view.ViewGroup): View =
        (0 until group.childCount).map { group.getChildAt(it) }.firstNotNullOf {
            if (it is android.widget.Button && it.text.startsWith("使用")) it
            else (it as? android.view.ViewGroup)?.let { g -> runCatching { findApply(g) }.getOrNull() }
        }

    private fun photo(name: String): File {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }
        return File(dir, name).apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    @Test
    fun picksAPictureIntoTheGridDeletesOneAndUploadsTheRestToOss() {
        val photo1 = photo("site1.jpg")
        val photo2 = photo("site2.jpg")
        val (activity, fragment) = open(MultiImagesInfo(id = 0, title = "现场照片", picCount = 3, judgment = 0))
        val list = fragment.rcvPics!!
        // Before any pick the group holds only the "+" entry; filterIsInstance is needed because
        // the adapter data also holds one entry that is not a PictureInfo.
        assertEquals(listOf("+"), fragment.adapter.data.filterIsInstance<PictureInfo>().map { it.url })

        // Row 0 is that other entry, so "+" sits at row 1 with no photos and at row 2 after the
        // first pick; the data size goes from 2 to 3 to 4.
        tap(list, 1)
        pick(activity, fragment, photo1)
        Backend.await { fragment.adapter.data.size == 3 }
        tap(list, 2)
        pick(activity, fragment, photo2)
        Backend.await { fragment.adapter.data.size == 4 }
        assertEquals(listOf(photo1.path, photo2.path, "+"),
            fragment.adapter.data.filterIsInstance<PictureInfo>().map { it.url })

        // Tapping the delete icon in row 1 removes site1.jpg, and the change shows in multiList as
        // well as in the adapter.
        tap(list, 1, R.id.iv_del)
        assertEquals(listOf(photo2.path, "+"), fragment.multiList!![0].picList.map { it.url })

        var uploaded: ArrayList<MultiImagesInfo>? = null
        fragment.upLoadImages(object : MultiImageSelectFragment1.GetImagesListener {
            override fun onGetImageUrl(list: ArrayList<MultiImagesInfo>?) {
                uploaded = list
            }
        })
        Backend.await { uploaded != null }
        val url = uploaded!![0].picList.single().url!!
        // The object key ends with _site2.jpg behind an added prefix, and the object is stored
        // public-read with exactly the file's bytes.
        assertTrue(url, url.startsWith("http://oss.industry.example/matrix/") && url.endsWith("_site2.jpg"))
        val stored = server.store().find("ossObjects", "Key", url.removePrefix("http://oss.industry.example/"))
        assertEquals("public-read", stored.get("Acl").asString)
        // Data holds the object base64-encoded, so its decoded length is compared with the file's
        // length.
        assertEquals(photo2.length().toInt(), java.util.Base64.getDecoder().decode(stored.get("Data").asString).size)
    }

    @Test
    fun anEmptyRequiredGroupAndAnUploadTheServerRefusesReportFailure() {
        var failures = 0
        val listener = object : MultiImageSelectFragment1.GetImagesListener {
            override fun onGetImageUrlFailed() {
                failures++
            }
        }
        val (_, empty) = open(MultiImagesInfo(id = 0, title = "现场照片", picCount = 3, judgment = 0))
        // An empty group fails at once, with no wait on the backend, and the toast names the
        // group's title.
        empty.upLoadImages(listener)
        assertEquals(1, failures)
        assertEquals("至少选择一张现场照片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        // Changing the stored secret of the access key makes the upload fail; the picture stays
        // not uploaded and the store holds no objects.
        server.store().find("ossKeys", "AccessKeyId", "LTAI-industry-matrix").addProperty("AccessKeySecret", "rotated")
        val picture = PictureInfo(url = photo("site3.jpg").path)
        val (_, fragment) = open(MultiImagesInfo(id = 0, picCount = 3, judgment = 0, picList = arrayListOf(picture)))
        fragment.upLoadImages(listener)
        Backend.await { failures == 2 }
        assertEquals(false, picture.isUploaded)
        assertEquals(0, server.store().table("ossObjects").size())
    }
}
