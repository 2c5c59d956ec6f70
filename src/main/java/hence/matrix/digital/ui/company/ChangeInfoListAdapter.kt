/*
 * Binds a ComInfo's project, prodate, before and after to four text views. Their ids are
 * tv_punish_* ids that PunishListAdapter also uses, so the layout passed in must contain views
 * with those ids.
 */
package hence.matrix.digital.ui.company

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.digital.R
import hence.matrix.library.bean.ComInfo

class ChangeInfoListAdapter(layoutResId: Int, data: MutableList<ComInfo>?) :BaseQuickAdapter<ComInfo, BaseViewHolder>(layoutResId, data){

    override fun convert(helper: BaseViewHolder, item: ComInfo) {
        helper.setText(R.id.tv_punish_no,item.project)
        helper.setText(R.id.tv_punish_type,item.prodate)
        helper.setText(R.id.tv_punish_content,item.before)
        helper.setText(R.id.tv_punish_jiguan,item.after)
    }
}
