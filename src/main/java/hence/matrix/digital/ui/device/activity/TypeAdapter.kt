/*
 * Binds each TypeInfo row to the shared choose-item layout by writing its catagoryName into the
 * tv_company_name text view.
 */
package hence.matrix.digital.ui.device.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.library.bean.TypeInfo

class TypeAdapter(layoutResId: Int, data: List<TypeInfo>?) : BaseQuickAdapter<TypeInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: TypeInfo) {
        helper.setText(R.id.tv_company_name, item.catagoryName)
    }

}
