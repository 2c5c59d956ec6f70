/*
 * Binds each ManufacturerInfo row to the shared choose-item layout by writing its companyName into
 * tv_company_name; the activity pages this adapter's data.
 */
package hence.matrix.digital.ui.device.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.library.bean.ManufacturerInfo

class CompanyAdapter(layoutResId: Int, data: List<ManufacturerInfo>?) : BaseQuickAdapter<ManufacturerInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ManufacturerInfo) {
        helper.setText(R.id.tv_company_name, item.companyName)
    }

}
