/*
 * Shows a bottom-anchored dialog with a PickerView for choosing one string from a list.
 * getInstance stores the initial selection and the list in the arguments under "str" and "list".
 * onCreate reads them back from saved state first, and otherwise from those arguments. Once the
 * view exists, the title is set, the picker listener keeps selStr in step with the wheel, and the
 * data is loaded with the stored selection. Confirming hands selStr to the callback, copies the
 * state into the arguments and dismisses the dialog. Title and callback live only in fields set
 * through the chained setters.
 */
package com.dorlalin.datedialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorlalin.library.R

class BottomPickerFragment : DialogFragment() {
    private var title = ""
    var selStr = ""
    private var list = ArrayList<String>()
    var showlines: Boolean = false
    private var callback: SelectCallback? = null

    private fun init() {
        requireView().findViewById<TextView>(R.id.tv_title)?.text = title
    }
    private fun setData(){
        requireView().findViewById<PickerView>(R.id.picker)?.setData(list)
        // An empty selection falls back to the first entry, index 0.
        if (selStr.isNotEmpty()) {
            requireView().findViewById<PickerView>(R.id.picker)?.setSelected(selStr)
        } else {
            requireView().findViewById<PickerView>(R.id.picker)?.setSelected(0)
        }
    }
    private fun setListener() {
        requireView().findViewById<PickerView>(R.id.picker)
            ?.setOnSelectListener(object : PickerView.OnSelectListener {
                override fun onSelect(text: String, index: Int) {
                    // Only the field changes here; the callback hears of the choice only when the
                    // user confirms.
                    this@BottomPickerFragment.selStr = text
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_yes)?.setOnClickListener {
            callback?.onSelect(selStr)
            // keep the current selection in the arguments for the next time the dialog is shown
            arguments?.let { onSaveInstanceState(it) }
            dismiss()

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var bundle = savedInstanceState
        if (bundle == null)
            bundle = arguments

        if (bundle != null) {
            this.selStr = bundle.getString("str") ?: ""
            // A bundle without "list" makes this cast throw, so the fragment is meant to be built
            // through getInstance.
            this.list = bundle.getStringArrayList("list") as ArrayList<String>
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The title feature has to be turned off before content is inflated into the window.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.custom_bottom_picker, container)
    }
    /**
     * This is also called by hand on confirm to write into the arguments, so a later onCreate on
     * this instance reopens at the last confirmed item.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("str", selStr)
        outState.putStringArrayList("list", list)
    }
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

            // Window attributes are set in onStart because the dialog window exists by then; the
            // dialog slides in from the bottom at full width and at the height of its content.
            val params = it.attributes?.apply {
                windowAnimations = R.style.FragmentDialogAnimation
                gravity = Gravity.BOTTOM
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            it.attributes = params


        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setListener()
        setData()
    }
    fun setCallback(callback: SelectCallback?): BottomPickerFragment {
        this.callback = callback
        return this
    }

    fun setTitle(title: String): BottomPickerFragment {
        this.title = title
        return this
    }

    companion object {
        fun getInstance(str: String = "", list: ArrayList<String>): BottomPickerFragment {
            val instance = BottomPickerFragment()
            val bundle = Bundle()
            bundle.putString("str", str)
            bundle.putStringArrayList("list", list)
            instance.arguments = bundle
            return instance
        }

    }
    interface SelectCallback {
        fun onSelect(str: String)
    }
}
