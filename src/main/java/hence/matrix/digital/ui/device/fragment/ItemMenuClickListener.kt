/*
 * Handles a tap in a device group's action list: position 0 opens the rename dialog, 1 asks for
 * confirmation before deleting the group, and 2 opens device selection with the group's id and
 * name. The list dialog is then dismissed.
 */
package hence.matrix.digital.ui.device.fragment

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.bean.DeviceTeamInfo
import hence.matrix.digital.ui.device.activity.ChooseDevicesActivity
import hence.matrix.library.ui.view.CustomListDialogFragment

internal class ItemMenuClickListener(
    private val fragment: DeviceNewFragment,
    private val teamInfo: DeviceTeamInfo,
    private val dialog: CustomListDialogFragment
) : BaseQuickAdapter.OnItemClickListener {
    public override fun onItemClick(adapter: BaseQuickAdapter<out kotlin.Any, BaseViewHolder>, view: View?, position: Int) {
            when (position) {
                0 -> {
                    fragment.showRenameGroupDialog(teamInfo.ID, teamInfo.name)
                }
                // If the fragment has no host activity, the early return also skips the dismiss
                // below, so the list stays open.
                1 -> {
                    // 删除（需要二次确认）
                    val activity = fragment.baseActivity ?: return

                    // The delete request is sent only from the positive button. With no negative
                    // button, backing out or tapping outside just closes the prompt.
                    AlertDialog.Builder(activity)
                        .setMessage("删除分组“${teamInfo.name}”吗？组内设备将重归类到“我的设备”")
                        .setPositiveButton("删除") { dialog, which ->
                            fragment.requestDeleteGroup(teamInfo.ID)
                        }
                        .show()
                }
                2 -> {
                    // 选择设备
                    val intent = Intent(fragment.baseActivity, ChooseDevicesActivity::class.java)
                    intent.putExtra("id", teamInfo.ID)
                    intent.putExtra("name", teamInfo.name)
                    fragment.startActivity(intent)
                }
            }
            // Runs for every position, including ones outside 0–2, except after the early return
            // in case 1.
            dialog.dismiss()
        }
    }
