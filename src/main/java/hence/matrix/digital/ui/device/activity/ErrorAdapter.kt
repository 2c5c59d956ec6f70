/*
 * Binds each ErrorInfo row to the shared choose-item layout by writing its typeName into the
 * tv_company_name text view.
 */
package hence.matrix.digital.ui.device.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.library.bean.ErrorInfo

class ErrorAdapter(layoutResId: Int, data: List<ErrorInfo>?) : BaseQuickAdapter<ErrorInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ErrorInfo) {
        helper.setText(R.id.tv_company_name, item.typeName)
    }

}
