/*
 * Builds the pages of a swipeable preview pager, one inflated page per PictureInfo entry. Each
 * page loads its entry's address through the loadUrl extension into a zoomable PhotoView and
 * overlays an icon chosen from the file extension. Tapping the page or the photo closes the host
 * activity. Tapping the icon sends the address to showFile, which tries showFileListener first and
 * falls back to OpenFileUtils.
 */
package com.dorlalin.imageSelector.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import app.popup.FileTypes

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.dorlalin.imageSelector.OpenFileUtils
import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.PictureInfo

class PhotoAdapter(val context: Activity,var list: List<PictureInfo>) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // The page root view returned by instantiateItem is the key object, so it can be removed
        // directly.
        container.removeView(any as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflate = LayoutInflater.from(context).inflate(R.layout.is_item_photo, null)
        val photoView = inflate.findViewById<PhotoView>(R.id.photo_view)
        // A value of 0 means no error drawable, and only extensions in FileTypes.mediaTypes get
        // the broken-image placeholder. The extension is the text after the last dot, or the whole
        // url when it has no dot.
        var errorImg=0
        val url = list[position].loadUrl
        if (url?.split(".")?.last()in FileTypes.mediaTypes){
            errorImg=R.drawable.is_image_wrong
        }
        Glide.with(context).loadUrl(url).error(errorImg).into(photoView)
        container.addView(inflate)
        // The generic file icon is the default. Image extensions set it to 0, so no overlay is
        // drawn over pictures.
        var icon=R.drawable.is_icon_file
        if (url?.split(".")?.last()in FileTypes.imageTypes){
            icon=0
        }else if(url?.split(".")?.last() in FileTypes.videoTypes){
            icon=R.drawable.is_icon_video
        }else if (url?.split(".")?.last()in FileTypes.wordTypes){
            icon=R.drawable.is_icon_word
        }else if (url?.split(".")?.last()in FileTypes.excelTypes){
            icon=R.drawable.is_icon_excel
        }else if (url?.split(".")?.last()in FileTypes.pptTypes){
            icon=R.drawable.is_icon_ppt
        }else if (url?.split(".")?.last()in FileTypes.pdfTypes){
            icon=R.drawable.is_icon_pdf
        }else if (url?.split(".")?.last()in FileTypes.txtTypes){
            icon=R.drawable.is_icon_txt
        }
        val isIvVideo = inflate.findViewById<ImageView>(R.id.isIvVideo)
        isIvVideo.setImageResource(icon)

        isIvVideo.setOnClickListener {
            showFile(url)
        }
        inflate.setOnClickListener(backListener)
        photoView.setOnClickListener(backListener)
        return inflate
    }
    /**
     * 关闭图片预览页
     */
    private val backListener: (View) -> Unit = {
        context.onBackPressed()
    }

    /**
     * Images only close the preview. Videos and other files go to showFileListener first, and
     * OpenFileUtils opens them only when no listener is set or the listener returns false. A null
     * url does nothing.
     */
    private fun showFile(url: String?) {
        url?.let {
            val split = it.split(".")
            val type = split.last()
            if (type in FileTypes.imageTypes) {
                context.onBackPressed()
            } else if (type in FileTypes.videoTypes) {
                if (showFileListener == null || (showFileListener?.showVideo(url) == false)) {
                    OpenFileUtils.openFile(context, url)
                }
            } else {
                if (showFileListener == null || (showFileListener?.showOtherFile(it) == false)) {
                    OpenFileUtils.openFile(context, it)
                }
            }
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
    /**
     * Only swaps the list. The pager rebuilds its pages after notifyDataSetChanged, which works
     * because getItemPosition returns POSITION_NONE for every page.
     */
    fun setNewData(list: List<PictureInfo>) {
        this.list = list
    }
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
