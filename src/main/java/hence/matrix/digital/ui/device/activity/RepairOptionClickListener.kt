/*
 * Reacts to a pick in the repair-option bottom dialog. It closes the dialog and inspects the
 * chosen item's text. Online options open AskForRepairActivity with the plant info as a
 * parcelable. Phone options ask for confirmation and hand the text to DialPhoneClickListener,
 * which reads activity and info back from this object.
 */
package hence.matrix.digital.ui.device.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.library.bean.PlantInfo
import com.dorlalin.datedialog.CustomBDFragment

import java.util.ArrayList

class RepairOptionClickListener(
    activity: DeviceDetailNewActivity,
    private val fragment: CustomBDFragment,
    list: ArrayList<*>,
    info: PlantInfo
) : BaseQuickAdapter.OnItemClickListener {

    /**
     * Internal so DialPhoneClickListener can reach the activity and info after the dialog closes.
     */
    internal val activity: DeviceDetailNewActivity

    private val list: ArrayList<*>

    internal val info: PlantInfo

    init {
        this.activity = activity
        this.list = list
        this.info = info
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        fragment.dismiss()
        // Every element of list must be a String, or this cast fails.
        val s = this.list.get(position) as String
        // Online is tested first, so text containing both keywords opens the form. Text containing
        // neither only closes the dialog.
        if (s.contains("在线")) {
            val intent = Intent(this.activity, AskForRepairActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("info", this.info)
            intent.putExtras(bundle)
            this.activity.startActivity(intent)
        } else if (s.contains("电话")) {
            AlertDialog.Builder(this.activity).setTitle("拨打报修电话？").setMessage("我们会记录下您的报修信息")
                .setPositiveButton("拨打电话", DialPhoneClickListener(this, s))
                .setNegativeButton("取消", null).show()
        }
    }
}
