/*
 * Exercises the image-selector fragment end to end under Robolectric. The test grants storage and
 * camera permissions, writes a small JPEG into the public DCIM folder, and hosts the fragment in a
 * bare activity with one group of two slots. It taps the group's first cell and picks the written
 * photo in the Matisse picker. It then hands the picker's result back to the fragment. It checks
 * that the count label moves from 0/2 to 1/2 and that uploading returns one URL built from the
 * file name, with exactly one object recorded by the test backend.
 */
package com.dorlalin.imageSelector.ui

import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.MultiImagesInfo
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

@RunWith(RobolectricTestRunner::class)
class MultiImageSelectFragmentTest {

    /**
     * The fresh backend's store is read at the end to count uploaded objects.
     */
    private val server = Backend.fresh()

    /**
     * Gives the view a real size so the RecyclerView binds its rows, which lets
     * findViewHolderForAdapterPosition return a holder instead of null. The width is exactly 1080
     * and the height is whatever the content needs, up to 1920.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
    }

    @Test
    fun aPictureAddedToAGroupIsCountedAndUploaded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.STORAGE, *Permission.CAMERA)
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }, "licence.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // One group with picCount 2 and no pictures yet, so its label starts at 0/2.
        val fragment = MultiImageSelectFragment.newInstance(arrayListOf(MultiImagesInfo(id = 0, title = "营业执照", picCount = 2, judgment = 0)))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        layout(fragment.rcvPics!!)
        // The group's row holds both its inner cell grid and its count label, so both are looked
        // up from this one item view.
        val group = fragment.rcvPics!!.findViewHolderForAdapterPosition(0)!!.itemView
        val cells = group.findViewById<RecyclerView>(R.id.rcv_sub_pics)
        assertEquals("0/2", group.findViewById<TextView>(R.id.tv_pic_count).text.toString())

        // Clicking the first cell is expected to start the picker for a result, which is read back
        // from the hosting activity's shadow.
        cells.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // Robolectric does not run started activities by itself, so the picker is built here from
        // the captured intent.
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, started.intent).setup().get()
        val content = picker.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        // The picker's root view has the grid as its second child; the line after the search
        // clicks the last child of the first child, a Button, to confirm the choice.
        val grid = content.getChildAt(1) as GridView
        // Finds the grid position whose adapter item is the photo file; first() throws if the
        // picker did not list it.
        grid.performItemClick(null, (0 until grid.count).first { grid.adapter.getItem(it) == photo }, 0)
        ((content.getChildAt(0) as android.view.ViewGroup).let { it.getChildAt(it.childCount - 1) } as Button).performClick()
        // The result is passed to the fragment by hand, with the same request code it started the
        // picker with.
        fragment.onActivityResult(started.requestCode, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The cell grid fills in off the main thread, so the test waits until it shows two cells
        // after one picture was picked.
        Backend.await { cells.adapter!!.itemCount == 2 }
        assertEquals("1/2", group.findViewById<TextView>(R.id.tv_pic_count).text.toString())

        var uploaded: ArrayList<MultiImagesInfo>? = null
        // The listener is called once the upload finishes, and the test waits on the captured list
        // being set.
        fragment.upLoadImages1(object : MultiImageSelectFragment.GetImagesListener {
            override fun onGetImageUrl(list: ArrayList<MultiImagesInfo>?) {
                uploaded = list
            }
        })
        Backend.await { uploaded != null }
        // single() also checks that the group holds exactly one picture after one pick.
        val url = uploaded!![0].picList.single().url!!
        // The URL is passed as the message so a failure shows it. It must sit under the matrix
        // path and end with an underscore and the original file name.
        assertTrue(url, url.startsWith("http://oss.industry.example/matrix/") && url.endsWith("_licence.jpg"))
        assertEquals(1, server.store().table("ossObjects").size())
    }
}
