/*
 * Binds a device row with its number, name, company and type, and decides whether its repair
 * button shows. It registers child-click listeners on four buttons, so the owner's
 * item-child-click listener receives their taps with the row position.
 */
package hence.matrix.digital.ui.device.fragment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.utils.StringUtils

class MyDeviceListAdapter(layoutResId: Int, data: List<PlantInfo>?) :
    BaseQuickAdapter<PlantInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: PlantInfo) {
        helper.setText(R.id.tv_device_no, "设备编号：${item.number}")
        helper.setText(R.id.tv_plant_name, item.name)
        helper.setText(R.id.tv_plant_company, item.companyName)
        helper.setText(R.id.tv_plant_type, item.typeName)
        // Repair button only for devices of other types that have a company or phone to contact
        if (item.type == "1" || item.type == "0"
            || (StringUtils.isEmpty(item.companyName) && StringUtils.isEmpty(item.phone))) {
            // Visibility is set in both branches because recycled holders keep the state of the
            // row they last showed.
            helper.getView<View>(R.id.btn_device_repair).visibility = View.GONE
        } else {
            helper.getView<View>(R.id.btn_device_repair).visibility = View.VISIBLE
        }
        // The repair button gets its listener even when it is hidden; a view with visibility GONE
        // receives no taps.
        helper.addOnClickListener(R.id.btn_device_repair)
            .addOnClickListener(R.id.btn_device_item_dataget)
            .addOnClickListener(R.id.btn_device_item_weibao)
            .addOnClickListener(R.id.btn_device_item_status)
    }
}
