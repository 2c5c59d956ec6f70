/*
 * Builds the multi-type adapter for the fragment's group rows. The fragment's list, cast to
 * ArrayList, is the adapter's data. Every bind is handed to fragment.convertOne, and a null holder
 * is skipped.
 */
package com.dorlalin.imageSelector.ui

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorlalin.imageSelector.bean.MultiImagesInfo

internal class GroupAdapterFactory(private val fragment: MultiImageSelectFragment) : () -> BaseMultiItemQuickAdapter<MultiImagesInfo, BaseViewHolder> {

    override fun invoke(): BaseMultiItemQuickAdapter<MultiImagesInfo, BaseViewHolder> = object : BaseMultiItemQuickAdapter<MultiImagesInfo, BaseViewHolder>(fragment.list as ArrayList<MultiImagesInfo>) {
        init {
            // View type i uses layout itemRess[i], so each item's type must be a valid index into
            // itemRess.
            fragment.itemRess.forEachIndexed(action = { index, it ->
                addItemType(index, it)
            })
        }

        override fun convert(helper: BaseViewHolder?, item: MultiImagesInfo) {
            helper?.let {
                fragment.convertOne(it, item)
            }
        }
    }
}
