/*
 * Handles a tap on a repair option in a bottom dialog. The dialog closes first, then the tapped
 * item text decides the action. Text with the online keyword opens AskForRepairActivity with the
 * PlantInfo as the parcelable extra "info". Text with the phone keyword asks for confirmation and
 * passes the same text to PhoneCallClickListener.
 */
package hence.matrix.digital.ui.device.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import hence.matrix.digital.ui.device.activity.AskForRepairActivity
import hence.matrix.library.bean.PlantInfo
import com.dorlalin.datedialog.CustomBDFragment

class RepairItemClickListener(val fragment: MyDeviceFragment, val dialog: CustomBDFragment, val list: ArrayList<*>, val info: PlantInfo) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        dialog.dismiss()
        // Items must be Strings, or the cast throws. Text that matches neither keyword only closes
        // the dialog.
        val str = list[position] as String
        if (str.contains("在线")) {
            val intent = Intent(fragment.baseActivity, AskForRepairActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("info", info)
            intent.putExtras(bundle)
            fragment.startActivity(intent)
        } else if (str.contains("电话")) {
            val activity = fragment.baseActivity
            // The builder needs a context, so without an activity no prompt is shown.
            if (activity != null) {
                AlertDialog.Builder(activity)
                    .setTitle("拨打报修电话？")
                    .setMessage("我们会记录下您的报修信息")
                    .setPositiveButton("拨打电话", PhoneCallClickListener(this, str))
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    }
}
