/*
 * Fills one history row from a ReminderInfo. updateTime gives the date line and the set-time line.
 * Type 0 shows the working-hours duration and the start date, and any other type hides the
 * duration row and shows endTime as the reminder date. A parse failure is caught, and the
 * exception message goes into the date line.
 */
package hence.matrix.digital.ui.device.activity

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.digital.bean.ReminderInfo
import java.text.SimpleDateFormat

class RemindHistoryAdapter(layoutResId: Int, data: MutableList<ReminderInfo>) : BaseQuickAdapter<ReminderInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ReminderInfo) {

        val itemView = helper.itemView
        try {
            // Parses with the default locale and time zone. The pattern needs milliseconds, so an
            // updateTime without ".SSS" throws and falls to the catch.
            val upTimeDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(item.updateTime)
            itemView.findViewById<TextView>(R.id.tv_remind_uptime).text = SimpleDateFormat("yyyy年M月d日").format(upTimeDate)

            // "H点m分" pads neither field, so 9:05 shows as 9点5分.
            itemView.findViewById<TextView>(R.id.tv_remind_2).text = "设置时间：" + SimpleDateFormat("H点m分").format(upTimeDate)

            if (item.type == 0) {
                itemView.findViewById<TextView>(R.id.tv_remind_1).text = "设置方式：设备有效工作时长"
                itemView.findViewById<TextView>(R.id.tv_remind_3).run {
                    text = "设置时长：${item.hours}小时"
                    visibility = View.VISIBLE
                }
                itemView.findViewById<TextView>(R.id.tv_remind_4).text = "开始时间：" +  SimpleDateFormat("yyyy年M月d日").format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.startTime))
            } else {
                itemView.findViewById<TextView>(R.id.tv_remind_1).text = "设置方式：日历选择"
                // Hidden here and made visible in the type 0 branch, because recycled views keep
                // their last visibility.
                itemView.findViewById<TextView>(R.id.tv_remind_3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_remind_4).text = "提醒时间：" + SimpleDateFormat("yyyy年M月d日").format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.endTime))
            }
        } catch (ex: Exception) {
            // Text already set before the failing parse stays in place, and only the date line
            // shows the error message.
            itemView.findViewById<TextView>(R.id.tv_remind_uptime).text = ex.message
        }

    }
}
