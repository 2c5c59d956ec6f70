/*
 * Collects input for an hours-based maintenance reminder: a date picked on a CalendarView and a
 * total working-hours text field. It sends nothing itself; the host reads calendar and totalHour
 * after the view exists.
 */
package hence.matrix.digital.ui.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.EditText

import hence.matrix.digital.R
import hence.matrix.library.base.BaseFragment

import java.util.Calendar

class RemainHourFragment : BaseFragment() {
    private var deviceId: String? = null
    /**
     * Starts at the current moment; each date selection resets it to midnight of that day.
     * CalendarView's zero-based month matches Calendar's, so no adjustment is needed.
     */
    var calendar: Calendar = Calendar.getInstance()
        private set
    companion object Factory {
        @JvmStatic
        fun newInstance(deviceId: String): RemainHourFragment {
            val fragment = RemainHourFragment()
            val args = Bundle()
            args.putString("deviceId", deviceId)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            deviceId = it.getString("deviceId") ?: ""
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remain_hour, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }
    private fun setView() {
        requireView().findViewById<CalendarView>(R.id.datePicker).setOnDateChangeListener { view, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth, 0, 0, 0)
        }
    }
    /**
     * Read fresh on every access, trimmed, and "" when empty; it throws if called before the view
     * is created.
     */
    val totalHour: String get() {
        val totalHourText = requireView().findViewById<EditText>(R.id.et_total_hour) //总工作多少小时后提醒维保
        return totalHourText.text.toString().trim()
    }
}
