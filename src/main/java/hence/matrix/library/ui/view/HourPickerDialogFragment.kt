/*
 * Shows two wheels, a start hour and an end hour, and reports the pair as "H:00" strings.
 * newInstance stores the initial pair as arguments, onCreate parses them, and onViewCreated fills
 * the wheels and limits the end list to hours after the start. OK reports the pair and dismisses;
 * any other dismissal reports onCancel through onDismiss, and the picked flag tells the two apart.
 * setOnPickListener returns the fragment, so it can be chained after newInstance.
 */
package hence.matrix.library.ui.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dorlalin.datedialog.PickerView
import hence.matrix.library.R

/**
 * Picks a span of whole hours of a day, "H:00" to "H:00" (0:00 to 24:00); the end is always after the start.
 */
class HourPickerDialogFragment : DialogFragment() {

    interface OnPickListener {
        fun onPicked(start: String, end: String)
        fun onCancel()
    }

    private var listener: OnPickListener? = null
    /**
     * Hours as ints; the start wheel offers 0..23 and the end wheel offers hours up to 24.
     */
    private var start = 0
    private var end = 24
    /**
     * Set only by OK, so onDismiss can tell a confirmed pick from a cancel, a back press or an
     * outside tap.
     */
    private var picked = false

    fun setOnPickListener(listener: OnPickListener): HourPickerDialogFragment {
        this.listener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was made without arguments, so create it through
        // newInstance.
        start = hour(requireArguments().getString("start"), 0)
        end = hour(requireArguments().getString("end"), 24)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.library_fragment_hour_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val startPicker = view.findViewById<PickerView>(R.id.picker_start)
        val endPicker = view.findViewById<PickerView>(R.id.picker_end)
        startPicker.setData((0..23).map { "$it:00" })
        startPicker.setOnSelectListener(object : PickerView.OnSelectListener {
            override fun onSelect(text: String, index: Int) {
                start = index
                // Pushes the end forward when it is no longer after the start: start 10 with end 9
                // makes end 11.
                end = end.coerceAtLeast(start + 1)
                // The end wheel lists start+1..24, so index 0 is the hour right after the start.
                endPicker.setData((start + 1..24).map { "$it:00" })
                // Turns the end hour back into an index of the new list: start 10 and end 15
                // select index 4.
                endPicker.setSelected(end - start - 1)
            }
        })
        endPicker.setOnSelectListener(object : PickerView.OnSelectListener {
            override fun onSelect(text: String, index: Int) {
                // The inverse of the mapping above: with start 10, index 4 gives end 15.
                end = start + 1 + index
            }
        })
        startPicker.setSelected(start)
        view.findViewById<View>(R.id.tv_hour_cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.tv_hour_ok).setOnClickListener {
            picked = true
            // Reports before dismissing, so onDismiss, which runs afterwards, already sees picked
            // as true.
            listener?.onPicked("$start:00", "$end:00")
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!picked) listener?.onCancel()
    }

    companion object {
        /**
         * Takes the text before the first colon as the hour, so "9:00" gives 9; null or
         * non-numeric text gives the fallback.
         */
        private fun hour(text: String?, fallback: Int) = text?.substringBefore(":")?.toIntOrNull() ?: fallback

        fun newInstance(start: String, end: String) = HourPickerDialogFragment().apply {
            arguments = Bundle().apply {
                putString("start", start)
                putString("end", end)
            }
        }
    }
}
