/*
 * Builds the section adapter for a MultiImageSelectFragment1. Non-negative view types are headers
 * rendered from MultiImagesInfo. Type -1 rows are PictureInfo entries that use the subItemRes
 * layout and the judgment of the header they belong to.
 */
package com.dorlalin.imageSelector.ui

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorlalin.imageSelector.bean.MultiImagesInfo
import com.dorlalin.imageSelector.bean.PictureInfo

private class SectionAdapterFactory(val fragment: MultiImageSelectFragment1) : () -> MyBaseSectionQuickAdapter<MultiItemEntity, BaseViewHolder> {

    override fun invoke(): MyBaseSectionQuickAdapter<MultiItemEntity, BaseViewHolder> {
        val adapter = object : MyBaseSectionQuickAdapter<MultiItemEntity, BaseViewHolder>(arrayListOf()) {

            override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
                if (helper.itemViewType >= 0) {
                    fragment.convertHeader(helper, item as MultiImagesInfo)
                } else {
                    // Picture rows stay unbound while multiList is null. indexHeader must be a
                    // valid index into multiList, or the lookup throws.
                    fragment.multiList?.let {
                        val picInfo = item as PictureInfo
                        val multiImagesInfo = it[picInfo.indexHeader]
                        fragment.convertBody(helper, picInfo, multiImagesInfo.judgment)
                    }
                }
            }
        }
        adapter.addItemType(-1, fragment.subItemRes)
        return adapter
    }
}
