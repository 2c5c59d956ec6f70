package com.dorlalin.imageSelector.ui

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity as c_2
import com.dorlalin.imageSelector.bean.MultiImagesInfo
import com.dorlalin.imageSelector.bean.PictureInfo

/**
 * Builds the section adapter for the fragment. Rows with a non-negative view type are treated as
 * headers, and type -1 rows use subItemRes.
 */
private class SectionAdapterFactory(val fragment: MultiImageSelectFragment1) : () -> MyBaseSectionQuickAdapter<c_2, BaseViewHolder> {

    override fun invoke(): MyBaseSectionQuickAdapter<c_2, BaseViewHolder> {
        val adapter = object : MyBaseSectionQuickAdapter<c_2, BaseViewHolder>(arrayListOf()) {

            override fun convert(helper: BaseViewHolder, item: c_2) {
                if (helper.itemViewType >= 0) {
                    fragment.convertHeader(helper, item as MultiImagesInfo)
                } else {
                    // Picture rows are left unbound while multiList is null.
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
