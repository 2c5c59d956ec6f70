/*
 * Binds each ComInfo to one row: its organization, type, date and result fields, in that order, go
 * into the matching tv_check_* text views of the layout the caller passes in.
 */
package hence.matrix.digital.ui.company

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.digital.R
import hence.matrix.library.bean.ComInfo

class SpotCheckListAdapter(layoutResId: Int, data: MutableList<ComInfo>?) :BaseQuickAdapter<ComInfo, BaseViewHolder>(layoutResId, data){

    override fun convert(helper: BaseViewHolder, item: ComInfo) {
        helper.setText(R.id.tv_check_jiguan,item.organization)
        helper.setText(R.id.tv_check_type,item.type)
        helper.setText(R.id.tv_check_date,item.date)
        helper.setText(R.id.tv_check_result,item.result)
    }
}
