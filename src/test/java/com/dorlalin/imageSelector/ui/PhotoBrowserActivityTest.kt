/*
 * Checks the two picture viewers. PhotoBrowserActivity is given three files through the "list" and
 * "position" extras, and its title and n/total counter are checked as the pager moves, along with
 * the type icon on each page. PhotoActivity.showPhoto is then called with an empty and a real
 * address: the first only toasts, and the second opens a viewer that a tap closes.
 */
package com.dorlalin.imageSelector.ui

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.PictureInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhotoBrowserActivityTest {

    @Test
    fun pagesThroughTheFilesItIsGivenWithTheIconOfEachType() {
        val files = arrayListOf(
            PictureInfo(title = "铭牌", url = "/storage/emulated/0/DCIM/plate.jpg"),
            PictureInfo(url = "http://oss.industry.example/matrix/manual.pdf"),
            PictureInfo(url = "http://oss.industry.example/matrix/noise.mp4")
        )
        // Position 1 opens on the second file, which has no title. The title therefore comes from
        // the last part of its URL, "manual.pdf", and the counter reads 2/3.
        val intent = Intent().putParcelableArrayListExtra("list", files).putExtra("position", 1)
        val activity = Robolectric.buildActivity(PhotoBrowserActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextView>(R.id.isTvTitle)
        val count = activity.findViewById<TextView>(R.id.tv_count)
        assertEquals("manual.pdf" to "2/3", title.text.toString() to count.text.toString())

        val pager = activity.findViewById<FixedViewPager>(R.id.viewpager_photos)
        // Moving the pager to page 0 switches the title to that file's given title and the counter
        // to 1/3.
        pager.currentItem = 0
        assertEquals("铭牌" to "1/3", title.text.toString() to count.text.toString())
        // Reads the icon of each page the pager currently has attached, using 0 for a page with no
        // drawable. The plain picture should have no icon and the PDF the PDF icon.
        val icons = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<ImageView>(R.id.isIvVideo) }
            .map { it.drawable?.let { icon -> shadowOf(icon).createdFromResId } ?: 0 }
        assertTrue(icons.toString(), icons.containsAll(listOf(0, R.drawable.is_icon_pdf)))
    }

    @Test
    fun aPhotoOpensInTheViewerWhichATapClosesAndAMissingOneOnlyToasts() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // An empty address starts nothing and only shows the given message as a toast.
        PhotoActivity.showPhoto(activity, "", null, "没有图片")
        assertEquals("没有图片", ShadowToast.getTextOfLatestToast())

        PhotoActivity.showPhoto(activity, "http://oss.industry.example/matrix/plate.jpg", null, "没有图片")
        val started = shadowOf(activity).nextStartedActivity
        // The address travels to the viewer in the "imgurl" extra.
        assertEquals("http://oss.industry.example/matrix/plate.jpg", started.getStringExtra("imgurl"))
        val viewer = Robolectric.buildActivity(PhotoActivity::class.java, started).setup().get()
        // A single tap on the photo finishes the viewer.
        viewer.findViewById<ImageView>(R.id.photo_view).performClick()
        assertTrue(viewer.isFinishing)
    }
}
