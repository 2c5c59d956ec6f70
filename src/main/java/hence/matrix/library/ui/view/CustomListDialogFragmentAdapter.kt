package hence.matrix.library.ui.view

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.library.R

class CustomListDialogFragmentAdapter(layoutResId: Int, data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    // Shows only the part of the item before the first "_"
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_bdf, item.split("_")[0])

    }

}
