/*
 * Binds each maintenance record to a list row. The row shows whether the record is for the whole
 * machine or a named attachment, and the hours left until service, or the hours past it, in
 * coloured HTML.
 */
package hence.matrix.digital.ui.device.activity

import android.text.Html
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.digital.R
import hence.matrix.digital.bean.MaintenanceFileInfo
import hence.matrix.digital.bean.PartInfo

import kotlin.math.abs

class MaintenanceAdapter(layoutResId: Int, data: List<MaintenanceFileInfo>) : BaseQuickAdapter<MaintenanceFileInfo, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, info: MaintenanceFileInfo) {
        val view = holder.itemView

        val tvWeibaoZj = view.findViewById<TextView>(R.id.tv_weibao_zj)!!
        tvWeibaoZj.text = if (info.attachment.attachmentName == "整机") info.attachment.attachmentName
        else "配件(${info.attachment.attachmentName})"

        // Only the first entry of datas is read, and it must be a PartInfo; an empty list throws.
        val partInfo = info.datas[0] as PartInfo
        val remainHours = partInfo.remainHours
        val tvWeibaoName = view.findViewById<TextView>(R.id.tv_weibao_name)!!
        // Zero or more hours shows a green countdown, while a negative value shows a red overdue
        // line with the sign removed, so -12 reads as 12 hours overdue.
        tvWeibaoName.text = Html.fromHtml(
            if (remainHours >= 0) "距维保时间：<font color='#5CD18B'>${abs(remainHours)} 小时</font>"
            else "超维保时间：<font color='#F55B63'>${abs(remainHours)} 小时</font>"
        )
    }
}
