/*
 * Handles taps in a repair-options list shown in a dialog: the dialog is closed first, then the
 * tapped text decides the action. Text containing "在线" opens AskForRepairActivity with the
 * PlantInfo under "info". Text containing "电话" asks for confirmation and hands the same text to
 * PhoneCallListener, which reads activity and info back from this object.
 */
package hence.matrix.digital.ui.device.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import hence.matrix.library.bean.PlantInfo
import com.dorlalin.datedialog.CustomBDFragment

/**
 * 拨打电话或进入在线留修页面
 */
class ItemClickListener(
    val activity: DeviceDetailActivity,
    private val dialog: CustomBDFragment,
    private val list: ArrayList<String>,
    val info: PlantInfo
    )
    :BaseQuickAdapter.OnItemClickListener{

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        dialog.dismiss()
        // Branches are checked in order, so text with both keywords opens the repair page, and
        // text with neither only closes the dialog.
        when{
            list[position].contains("在线") ->{
                val intent = Intent(activity,AskForRepairActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("info",info)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
            list[position].contains("电话") ->{
                AlertDialog.Builder(activity)
                    .setTitle("拨打报修电话？")
                    .setMessage("我们会记录下您的报修信息")
                    .setPositiveButton("拨打电话", PhoneCallListener(this, list[position]))
                    .setNegativeButton("取消",null)
                    .show()
            }
        }
    }
}
