/*
 * Full-screen preview activity that reads a PictureInfo list and a start position from its intent
 * and pages through them with PhotoAdapter. It keeps a title and a counter in step with the
 * selected page. Both opening and finishing use fade animations.
 */
package com.dorlalin.imageSelector.ui

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.PictureInfo

class PhotoBrowserActivity : AppCompatActivity(), ViewPager.OnPageChangeListener {
    private lateinit var photoList: List<PictureInfo>
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is only available from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            //设置文字是深色还是亮色
            val decor: View = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        setContentView(R.layout.activity_photo_browser)
        setView()
    }

    @SuppressLint("SetTextI18n")
    private fun setView() {
        // Without a "list" extra, the method returns before the pager or the header is set up. The
        // start position defaults to 0.
        photoList = (intent.getParcelableArrayListExtra<PictureInfo>("list")) ?: return
        val currentIndex = intent.getIntExtra("position", 0)
        findViewById<FixedViewPager>(R.id.viewpager_photos)?.let {
            val mAdapter = PhotoAdapter(this, photoList)
            it.adapter = mAdapter
            it.addOnPageChangeListener(this)
            it.currentItem = currentIndex
        }

        // Called directly because no page-selected callback is guaranteed for the initial item.
        setText(currentIndex)
    }
    private fun setText(currentIndex: Int) {
        // Falls back to the last path segment of loadUrl when the title is empty. The counter is
        // one-based, so index 2 of 10 shows 3/10.
        findViewById<TextView>(R.id.isTvTitle).text= if (photoList[currentIndex].title.isNullOrEmpty())photoList[currentIndex].loadUrl?.split("/")?.last()
                else photoList[currentIndex].title
        findViewById<TextView>(R.id.tv_count).text="${currentIndex+1}/${photoList.size}"
    }
    override fun onPageSelected(position: Int) {
        setText(position)

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
