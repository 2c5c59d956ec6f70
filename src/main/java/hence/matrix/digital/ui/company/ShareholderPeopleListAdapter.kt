/*
 * Shows each ComInfo as a row with its name and status. The layout comes from the caller and must
 * contain tv_sh_peo_name and tv_sh_peo_identity.
 */
package hence.matrix.digital.ui.company

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.digital.R
import hence.matrix.library.bean.ComInfo

class ShareholderPeopleListAdapter(layoutResId: Int, data: MutableList<ComInfo>?) :BaseQuickAdapter<ComInfo, BaseViewHolder>(layoutResId, data){
    override fun convert(helper: BaseViewHolder, item: ComInfo) {
        helper.setText(R.id.tv_sh_peo_name,item.name)
        helper.setText(R.id.tv_sh_peo_identity,item.status)
    }
}
