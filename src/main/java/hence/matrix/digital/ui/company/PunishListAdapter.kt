/*
 * Fills one row from a ComInfo: number, type, puContent, office and createTime each go to their
 * own text view. The layout passed to the constructor must hold all five tv_punish_* ids,
 * including tv_punish_date.
 */
package hence.matrix.digital.ui.company

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.digital.R
import hence.matrix.library.bean.ComInfo

class PunishListAdapter (layoutResId: Int, data: MutableList<ComInfo>?) :BaseQuickAdapter<ComInfo, BaseViewHolder>(layoutResId, data){
    override fun convert(helper: BaseViewHolder, item: ComInfo) {
        helper.setText(R.id.tv_punish_no,item.number)
        helper.setText(R.id.tv_punish_type,item.type)
        helper.setText(R.id.tv_punish_content,item.puContent)
        helper.setText(R.id.tv_punish_jiguan,item.office)
        helper.setText(R.id.tv_punish_date,item.createTime)
    }

}
