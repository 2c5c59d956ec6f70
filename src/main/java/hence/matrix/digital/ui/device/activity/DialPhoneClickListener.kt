/*
 * Handles the call button of the repair-call dialog. It dials the item text's number via
 * CommonUtils.call, then records the repair call with the outer listener's activity and plant
 * info.
 */
package hence.matrix.digital.ui.device.activity

import android.content.DialogInterface

import hence.matrix.library.utils.CommonUtils

class DialPhoneClickListener(
    private val outer: RepairOptionClickListener,
    private val phone: String
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val activity = outer.activity
        // the number is the second space-separated part of the item text
        val parts = phone.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The item text needs at least one space; otherwise parts has one element and parts[1] is
        // out of range.
        CommonUtils.call(activity, parts[1])
        DeviceDetailNewActivity.recordRepairCall(outer.activity, outer.info)
    }
}
