/*
 * Handles a tap on one picture slot inside a group row. If judgment isn't -1, an empty or "+" slot
 * opens ImageSelector. In a oneGroup row the picked pictures go in before the last slot and the
 * list is trimmed to picCount; otherwise one picked picture replaces the tapped slot's url. Both
 * paths then rewrite the row's tv_pic_count label from fragment.getCount. A filled slot plays a
 * video or opens PhotoActivity for an image.
 */
package com.dorlalin.imageSelector.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorlalin.imageSelector.ImageSelector
import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.MultiImagesInfo
import com.dorlalin.imageSelector.bean.PictureInfo

internal class GroupPictureClickListener(
        private val fragment: MultiImageSelectFragment,
        private val item: MultiImagesInfo,
        private val itemPicList: ArrayList<PictureInfo>?,
        private val subAdpter: MultiImageSelectFragment.ItemQuickAdapter,
        private val helper: BaseViewHolder) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
            // Empty or "+" slots open the selector (unless judgment is -1); filled slots are previewed
            if (item.judgment != -1 && (itemPicList?.get(i)?.url == "+" || itemPicList?.get(i)?.url.isNullOrEmpty())) {
                if (item.oneGroup) {
                    fragment.activity?.let {
                        // The limit treats the last slot as free, since new pictures go in front
                        // of it: with picCount 9 and 4 slots, up to 6 can be picked.
                        ImageSelector.openSelector(
                                it,
                                null,
                                item.onlyCamera,
                                item.picCount - subAdpter.data.size + 1,
                                -1,
                                -1,
                                item.imageType,
                                fragment.mHd,
                                fragment.compressListener,
                                {
                                    for (position in 0 until it.size) {
                                        // Each pick is inserted at size - 1, so the picks keep
                                        // their order and the last slot stays at the end.
                                        subAdpter.addData(subAdpter.data.size - 1, it[position])
                                    }
                                    // One overflow slot is dropped from the end: picCount 3 with 2
                                    // slots allows 2 picks, the size reaches 4, and removing the
                                    // last slot brings it back to 3.
                                    if (subAdpter.data.size > item.picCount) {
                                        subAdpter.remove(subAdpter.data.size - 1)
                                    }
                                    helper.setText(R.id.tv_pic_count, "${fragment.getCount(subAdpter.data)}/${item.picCount}")
                                }
                        )
                    }
                } else {
                    fragment.activity?.let {
                        // Outside oneGroup, exactly one picture is picked and camera-only mode is
                        // off.
                        ImageSelector.openSelector(
                                it,
                                null,
                                false,
                                1,
                                -1,
                                -1,
                                item.imageType,
                                fragment.mHd,
                                fragment.compressListener,
                                {
                                    (subAdpter.data[i] as PictureInfo?)?.url = it[0].url
                                    // Only the tapped slot is redrawn, after its url is taken from
                                    // the first picked result.
                                    subAdpter.notifyItemChanged(i)
                                    helper.setText(R.id.tv_pic_count, "${fragment.getCount(subAdpter.data)}/${item.picCount}")
                                }
                        )
                    }
                }
            } else {
                // When judgment is -1 every slot lands here, but only slots with a non-empty url
                // react.
                if (itemPicList?.get(i)?.url?.isNotEmpty() == true) {
                    itemPicList[i].let {
                        // A video goes to playVideoListener, and nothing happens if that is null.
                        // An image opens PhotoActivity with the slot's title view and a failure
                        // toast text.
                        if (it.isVideo) fragment.playVideoListener?.playVideoUrl(it.url.orEmpty())
                        else {
                            PhotoActivity.showPhoto(
                                    activity = fragment.activity,
                                    imgurl = it.url,
                                    view = view.findViewById(R.id.tv_pic_title),
                                    toast = "获取图片失败")
                        }
                    }

                }

            }
        }
    }
