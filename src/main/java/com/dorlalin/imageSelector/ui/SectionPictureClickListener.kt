/*
 * Handles taps on the section list of MultiImageSelectFragment1. Each PictureInfo points through
 * indexHeader to its MultiImagesInfo in multiList, so the group's picList and the flat adapter
 * data must be edited together. A delete tap either removes the picture from a one-group list or
 * blanks a fixed slot. An item tap previews pictures that have a real URL, or opens the selector
 * to fill empty slots. A one-group list may end with a "+" entry that acts as the add slot, and
 * every change refreshes the group's header row.
 */
package com.dorlalin.imageSelector.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.dorlalin.imageSelector.ImageSelector
import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.MultiImagesInfo
import com.dorlalin.imageSelector.bean.PictureInfo

class SectionPictureClickListener(val fragment: MultiImageSelectFragment1) : SimpleClickListener() {

    /**
     * Long presses on items or children are ignored.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        val id = view.id
        if (fragment.adapter.data[position] is PictureInfo) {
            val pictureInfo = fragment.adapter.data[position] as PictureInfo
            fragment.multiList?.let {
                val p = pictureInfo.indexHeader
                val info = it[p]
                val picList = info.picList ?: arrayListOf()
                // Only the delete child reacts; other child ids do nothing.
                if (id == R.id.iv_del) {
                    if (info.oneGroup) {
                        picList.remove(pictureInfo)
                        fragment.adapter.remove(position)
                        // Re-adds the "+" slot when the list becomes empty, or when it is below
                        // picCount and its last entry is a real picture. Example: with picCount 3
                        // and c deleted from [a, b, c], the last entry is b, so "+" is appended.
                        if (picList.size == 0 || (picList.size < info.picCount && picList.last().url != "+")) {
                            var index = 0
                            fragment.adapter.data.forEachIndexed { index2, item ->
                                if (item is MultiImagesInfo && item.id == info.id) {
                                    // The slot goes right after the header and its pictures. With
                                    // the header at 4 and the picture list already holding one
                                    // item, the "+" lands at 6. If several headers match, the last
                                    // one wins.
                                    index = index2 + picList.size + 1
                                }
                            }
                            val addPicture = PictureInfo(url = "+", indexHeader = p)
                            picList.add(addPicture)
                            fragment.adapter.addData(index, addPicture)
                        }
                    } else {
                        // Slots in a fixed group keep their place, and clearing url and upload
                        // state turns the slot empty again.
                        pictureInfo.url = ""
                        pictureInfo.isUploaded = false
                        pictureInfo.per = 0
                        fragment.adapter.notifyItemChanged(position)
                    }
                    fragment.adapter.notifyItemChanged(fragment.getHeadPos(info))
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        if (fragment.adapter.data[position] is PictureInfo) {
            val pictureInfo = fragment.adapter.data[position] as PictureInfo
            fragment.multiList?.let {
                val p = pictureInfo.indexHeader
                val info = it[p]
                val picList = info.picList
                // A judgment of -1 or a real URL means preview. Otherwise the tap is on an empty
                // or "+" slot and opens the selector.
                if (info.judgment == -1 || fragment.hasRealUrl(pictureInfo)) {
                    if (!fragment.singleBrowse) {
                        fragment.showFiles(picList, pictureInfo.url.orEmpty())
                    } else {
                        pictureInfo.url?.let { url -> fragment.showFile(url, view) }
                    }
                } else {
                    if (info.oneGroup) {
                        // Requests picCount - size + 1 images, where the + 1 offsets the "+" entry
                        // counted in size. Example: picCount 9 with 3 pictures plus "+" asks for
                        // 6. A null activity returns without opening.
                        ImageSelector.openSelector(fragment.activity ?: return, if (info.useZhiHu) null else fragment.fileFilter, info.onlyCamera, info.picCount - picList.size + 1, -1, -1, info.imageType, fragment.mHd, fragment.compressListener) {
                            var exists = false
                            picList.forEach {
                                if (it.url == "+") {
                                    exists = true
                                }
                            }
                            it.forEach {
                                it.indexHeader = pictureInfo.indexHeader
                            }
                            // New pictures go before the "+" entry if one exists, otherwise at the
                            // end.
                            var index = picList.size
                            if (exists) {
                                index -= 1
                            }
                            picList.addAll(index, it)
                            // In the adapter they are inserted at the tapped row, which pushes
                            // that slot down.
                            fragment.adapter.addData(position, it)
                            // Once the list exceeds picCount, the tapped placeholder is dropped.
                            // Its adapter position is the header's position plus the list size
                            // before removal, which is the group's last row.
                            if (picList.size > info.picCount) {
                                var index = 0
                                fragment.adapter.data.forEachIndexed { index2, item ->
                                    if (item is MultiImagesInfo && item.id == info.id) {
                                        index = index2 + picList.size
                                    }
                                }
                                picList.remove(pictureInfo)
                                fragment.adapter.remove(index)
                            }
                            fragment.adapter.notifyItemChanged(fragment.getHeadPos(info))
                        }
                    } else {
                        // A fixed slot takes a single image, and only the first result's url is
                        // copied into the tapped PictureInfo.
                        ImageSelector.openSelector(fragment.activity ?: return, if (info.useZhiHu) null else fragment.fileFilter, false, 1, -1, -1, info.imageType, fragment.mHd, fragment.compressListener) {
                            pictureInfo.url = it[0].url
                            fragment.adapter.notifyItemChanged(position)
                            fragment.adapter.notifyItemChanged(fragment.getHeadPos(info))
                        }
                    }
                }
            }
        }
    }
}
