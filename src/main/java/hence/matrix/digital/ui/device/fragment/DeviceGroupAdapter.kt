/*
 * Binds a row for each device group: the group name, its device count and a nested list of its
 * devices, which a tap on the title expands with an animation. The nested adapter is built on
 * every bind over the group's equipments. A tap on a device opens DeviceDetailNewActivity with
 * that device, after writing the group's name into it. Long presses call back into the owning
 * DeviceNewFragment: on a device to move it to another group, and on a group with ID > 0 to show
 * the group's options. The fragment's antiShake drops repeated taps.
 */
package hence.matrix.digital.ui.device.fragment

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.digital.bean.DeviceTeamInfo
import hence.matrix.digital.ui.device.activity.DeviceDetailNewActivity
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.setSpreadAnimation

class DeviceGroupAdapter(
    private val fragment: DeviceNewFragment,
    layoutResId: Int,
    data: List<DeviceTeamInfo>
) : BaseQuickAdapter<DeviceTeamInfo, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, teamInfo: DeviceTeamInfo?) {
        helper.itemView.findViewById<TextView>(R.id.tv_title_team).text = teamInfo?.name

        // A group without an equipments list counts as 0 devices, and the expand animation is then
        // skipped.
        val teamCount = teamInfo?.equipments?.size ?: 0
        helper.itemView.findViewById<TextView>(R.id.tv_team_count).text = teamCount.toString()


        val rcvTeamDevices = helper.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rcv_team_devices)

        // Rows are recycled, so the nested list is set up again on each bind. The divider is added
        // only when none exists, or every rebind would stack another.
        rcvTeamDevices.layoutManager = LinearLayoutManager(mContext)
        if (rcvTeamDevices.itemDecorationCount == 0) {
            rcvTeamDevices.addItemDecoration(RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, true).apply {
                setDividerMargin(helper.itemView.resources.getDimensionPixelSize(R.dimen.dp_50))
            })
        }

        // The child adapter's data is the group's own equipments list, so a click position indexes
        // that list directly.
        val adapter = object : BaseQuickAdapter<PlantInfo, BaseViewHolder>(R.layout.item_device_team_child, teamInfo?.equipments) {
            override fun convert(helper: BaseViewHolder, info: PlantInfo?) {
                // An empty name falls back to "设备名称未设". An empty seat falls back to the device
                // number.
                val name = if (info?.name.isNullOrEmpty()) "设备名称未设" else info!!.name
                val seat = if (info?.seat.isNullOrEmpty()) info?.number else info!!.seat

                helper.setText(R.id.tv_title_team, seat)

                helper.setText(R.id.tv_team_name, name)

            }
        }

        adapter.setOnItemClickListener { _, view, position ->
            if (fragment.antiShake.check(view?.id)) return@setOnItemClickListener
                val intent = Intent(fragment.activity, DeviceDetailNewActivity::class.java)
                // groupName is written into the device object held in the list, so the detail
                // screen receives it with the device.
                val plantInfo = teamInfo?.equipments?.get(position)?.also {
                    it.groupName = teamInfo?.name
                }
                intent.putExtra("info", plantInfo)
                fragment.startActivity(intent)
            }
            adapter.setOnItemLongClickListener { _, view, position ->
                val plantInfo = if (teamInfo != null && teamInfo?.equipments != null) {
                    teamInfo?.equipments?.get(position)
                } else {
                    null
                }
                fragment.showMoveGroupDialog(plantInfo)
                true
            }

        rcvTeamDevices.adapter = adapter

        helper.itemView.findViewById<TextView>(R.id.tv_title_team).setOnClickListener {
            // Taps on group titles are throttled by row position, separately from the per-view ids
            // used for device taps.
            if (fragment.antiShake.check(helper.layoutPosition)) return@setOnClickListener

            //展示动画
            val allHeight = (helper.itemView.resources.getDimension(R.dimen.dp_50) +
                    helper.itemView.resources.getDimensionPixelSize(R.dimen.divider)) * teamCount!!

            // The expanded height is the device count times one dp_50 row plus one divider, e.g. 3
            // devices give 3 × (dp_50 + divider).
            if (teamCount > 0) {
                setSpreadAnimation(
                    helper.itemView.findViewById(R.id.rcv_team_devices),
                        allHeight.toInt(), helper.itemView?.findViewById(R.id.iv_team_arrow), 90f, null, "", "")
            }
        }

        helper.itemView.findViewById<TextView>(R.id.tv_title_team).setOnLongClickListener {
            // Only groups with a positive ID get the options menu; the long press is consumed
            // either way.
            if (teamInfo?.ID!! > 0)
                fragment.showGroupOptions(teamInfo)
            true
        }

    }


}
