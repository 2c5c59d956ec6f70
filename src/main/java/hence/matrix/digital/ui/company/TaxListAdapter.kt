/*
 * Binds each ComInfo to one row through tv_tax_* text views. pJyear fills the year, then number,
 * grade and institution follow, istaxes goes into tv_tax_qian and money into tv_tax_money. The
 * layout comes from the caller.
 */
package hence.matrix.digital.ui.company

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.digital.R
import hence.matrix.library.bean.ComInfo

class TaxListAdapter(layoutResId: Int, data: MutableList<ComInfo>?) :BaseQuickAdapter<ComInfo, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: ComInfo) {
        helper.setText(R.id.tv_tax_year, item.pJyear)
        helper.setText(R.id.tv_tax_no, item.number)
        helper.setText(R.id.tv_tax_grade, item.grade)
        helper.setText(R.id.tv_tax_danwei, item.institution)
        helper.setText(R.id.tv_tax_money, item.isnormal)
        helper.setText(R.id.tv_tax_qian, item.istaxes)
        helper.setText(R.id.tv_tax_money, item.money)
    }
}
