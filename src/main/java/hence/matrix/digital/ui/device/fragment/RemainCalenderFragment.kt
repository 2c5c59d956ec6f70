/*
 * Lets the user pick a date no earlier than tomorrow and shows it as year-month-day text. A single
 * Calendar holds the choice: the picker listener updates it, and eightAmCalendar exposes it set to
 * 08:00:00.000. The device id arrives in the arguments built by newInstance and is read in
 * onCreate. setView touches the synthetic views, so it runs in onViewCreated, after the layout
 * exists.
 */
package hence.matrix.digital.ui.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import hence.matrix.digital.R
import hence.matrix.library.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_remain_calender.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.JvmStatic

class RemainCalenderFragment : BaseFragment() {
    private var deviceId: String = ""
    // Earliest selectable date is tomorrow
    private var calendar: Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }

    private fun setView() {
        tv_date_time.text = SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(calendar.time)
        // The minimum is tomorrow at the time of day the fragment was created, because calendar
        // still keeps that creation time here.
        datePicker.minDate = calendar.timeInMillis
        datePicker.setOnDateChangeListener { _, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth)
            tv_date_time.text = SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(calendar.time)
        }
    }

    /**
     * apply returns the same object, so reading this moves the stored calendar itself to 8 am
     * rather than producing a copy.
     */
    val eightAmCalendar: Calendar get() = calendar.apply {
        set(Calendar.HOUR_OF_DAY, 8)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            deviceId = it.getString("deviceId") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remain_calender, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }

    companion object {
        @JvmStatic
        fun newInstance(deviceId: String): RemainCalenderFragment {
            return RemainCalenderFragment().apply { arguments = Bundle().apply { putString("deviceId", deviceId) } }
        }
    }
}
