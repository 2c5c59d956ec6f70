/*
 * Binds each DeviceTeamInfo into an item_group_manager row, showing the group's name and how many
 * devices it holds.
 */
package hence.matrix.digital.ui.device.activity

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.digital.bean.DeviceTeamInfo

import kotlinx.android.synthetic.main.item_group_manager.view.*

class GroupAdapter (layoutResId : Int,data : MutableList<DeviceTeamInfo>)
		: BaseQuickAdapter<DeviceTeamInfo,BaseViewHolder>(layoutResId,data) {
	
	@SuppressLint("SetTextI18n")
	override fun convert(helper : BaseViewHolder, item : DeviceTeamInfo) {
		
		val container = helper.itemView
		
		container.tv_title_team.text = item.name
		// The count is the size of the equipments list, so a group with no equipment shows 0.
		val nodeCount = item.equipments.size
		container.tv_team_count.text = "${nodeCount} 台设备"
	}

}
