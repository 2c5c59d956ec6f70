package hence.matrix.digital.ui.device.fragment

import android.content.DialogInterface
import hence.matrix.library.utils.CommonUtils

class PhoneCallClickListener(val outer: RepairItemClickListener, val text: String) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // The phone number is the second space-separated part of the item text
        CommonUtils.call(outer.fragment.baseActivity, text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
        outer.fragment.reportRepair(outer.info)
    }
}
