package com.dorlalin.imageSelector.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.MultiImagesInfo
import com.dorlalin.imageSelector.bean.PictureInfo

/**
 * One list of sections for a grid: each section is a header row (a MultiImagesInfo, its item type the layout
 * registered with addItemType) followed by its pictures (PictureInfo, item type -1, one cell each, laid out
 * with item_pics_body unless another layout is registered for -1). Header rows take the whole width.
 *
 * @param onTop whether a section's header should stay pinned on top while its pictures scroll by; the
 * fragments keep the headers in the flow of the list (false), which is the only layout done here.
 */
abstract class MyBaseSectionQuickAdapter<T : MultiItemEntity, K : BaseViewHolder>(
    data: List<T>,
    val onTop: Boolean = false
) : BaseMultiItemQuickAdapter<T, K>(data) {

    init {
        addItemType(PICTURE, R.layout.item_pics_body)
    }

    public override fun addItemType(type: Int, layoutResId: Int) {
        super.addItemType(type, layoutResId)
    }

    /** Binds a section's header row. */
    open fun convertHeader(helper: K, item: MultiImagesInfo) {
    }

    /** Binds a picture of a section whose judgment (see MultiImagesInfo) is given. */
    open fun convertBody(helper: K, item: PictureInfo, judgment: Int) {
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (getItemViewType(position) == PICTURE) 1 else manager.spanCount
        }
    }

    companion object {
        /** The item type of a picture (PictureInfo.itemType). */
        const val PICTURE = -1
    }
}
