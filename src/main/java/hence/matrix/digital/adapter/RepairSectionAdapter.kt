/*
 * Binds a sectioned list of device repair records: header rows show a device number and an add
 * button, and item rows show one record's details with an optional star rating. The constructor's
 * status drives both row kinds: status 0 shows ratings on items and hides the header button.
 * Header button clicks go through the adapter's child click listener to the hosting screen.
 */
package hence.matrix.digital.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.digital.R
import hence.matrix.library.bean.DeviceRepairSectionInfo
import hence.matrix.library.ui.view.SimpleRatingBar

class RepairSectionAdapter(data: List<DeviceRepairSectionInfo>, private val status: Int) :
    BaseSectionQuickAdapter<DeviceRepairSectionInfo, BaseViewHolder>(
        R.layout.digital_item_repair,
        R.layout.item_repair_head,
        data
    ) {

    override fun convert(helper: BaseViewHolder, item: DeviceRepairSectionInfo) {
        val t = item.t
        helper.setText(R.id.tv_combo_time, "报修时间：" + t.createTime)
        helper.setText(R.id.tv_combo_type, "故障类型：" + t.faultType)
        helper.setText(R.id.tv_combo_info, "设备名称：" + t.deviceName)
        helper.setText(R.id.tv_combo_company, "商家信息：" + t.companyName)
        // When t.type is 1, the first label is used and the fault type row below is hidden.
        helper.setText(R.id.tv_combo_way, "报修途径：" + if (t.type == 1) "电话报修" else "在线报修")
        helper.getView<TextView>(R.id.tv_combo_type).visibility = if (t.type == 1) View.GONE else View.VISIBLE
        val rbarEvalutyon = helper.getView<SimpleRatingBar>(R.id.rbar_evalution)
        val tvEvalution = helper.getView<TextView>(R.id.tv_ratingbar)
        // Ratings show only for status 0 with a positive star count, so star 3 shows three stars
        // while star 0 hides the bar and its label; both branches set visibility because rows are
        // recycled.
        if (status == 0 && t.star > 0) {
            rbarEvalutyon.visibility = View.VISIBLE
            rbarEvalutyon.rating = t.star.toFloat()
            tvEvalution.visibility = View.VISIBLE
        } else {
            rbarEvalutyon.visibility = View.GONE
            tvEvalution.visibility = View.GONE
        }
    }

    override fun convertHead(helper: BaseViewHolder, item: DeviceRepairSectionInfo) {
        helper.setText(R.id.tv_repair_head_no, "设备编号：" + item.header)
        val tvHeadAdd = helper.getView<TextView>(R.id.btn_repair_head_add)
        // INVISIBLE keeps the button's space; a missing companyID, status 0, or a plant type below
        // 2 (for example "1") hides it.
        tvHeadAdd.visibility =
                if (item.mPlantInfo.companyID.isNullOrEmpty() || status == 0 || item.mPlantInfo.type.toInt() < 2) View.INVISIBLE else View.VISIBLE
        helper.addOnClickListener(R.id.btn_repair_head_add)
    }
}
