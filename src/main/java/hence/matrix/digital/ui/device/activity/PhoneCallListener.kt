/*
 * Dials the number taken from a repair-list entry once the user confirms, then reports the call
 * through the owning activity with the plant info.
 */
package hence.matrix.digital.ui.device.activity

import android.content.DialogInterface
import hence.matrix.library.utils.CommonUtils

class PhoneCallListener(private var listener: ItemClickListener,private var phone: String): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The number is the second space-separated token, so the entry must contain one; for
        // example "电话 123" dials "123".
        CommonUtils.call(listener.activity,phone.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()[1])
        listener.activity.callRepairDevice(listener.info)
    }
}
