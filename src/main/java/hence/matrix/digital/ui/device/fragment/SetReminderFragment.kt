/*
 * Offers two reminder types, hour-based and calendar, as two image buttons. A tap asks the hosting
 * SetReminderActivity to switch to the fragment named "RemainHourFragment" or
 * "RemainCalenderFragment". newInstance stores a device id that onCreate reads back.
 */
package hence.matrix.digital.ui.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import hence.matrix.digital.R
import hence.matrix.digital.ui.device.activity.SetReminderActivity
import hence.matrix.library.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_set_reminder.*

/**
 * 设置提醒
 */
class SetReminderFragment : BaseFragment(), View.OnClickListener {


    private var deviceId: String? = null

    // The cast requires the host activity to be a SetReminderActivity; the string passed must
    // match a name that switchFragment knows.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_remind_hour -> {
                (activity as SetReminderActivity).switchFragment("RemainHourFragment")
            }
            R.id.iv_remind_cal -> {
                (activity as SetReminderActivity).switchFragment("RemainCalenderFragment")
            }
            else -> {

            }
        }
    }

    companion object {

        fun newInstance(deviceId: String): SetReminderFragment {
            val args = Bundle()
            args.putString("deviceId", deviceId)
            val fragment = SetReminderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Stays null when the fragment was created without arguments.
            deviceId = arguments!!.getString("deviceId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set here because the synthetic view references resolve only after
        // onCreateView has returned the layout.
        iv_remind_cal.setOnClickListener(this)
        iv_remind_hour.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
