/*
 * Shows a list of strings in a dialog with an optional title and reports taps through a
 * BaseQuickAdapter item-click listener. Callers chain newInstance with setTitle, setItems or
 * addItem and setOnItemClickListener before showing. Items go straight into the adapter, which
 * exists from construction, while the title and listener are stored and applied in setView once
 * the view is created. Showing hides the floating window registered under "help" and dismissing
 * shows it again.
 */
package hence.matrix.library.ui.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yhao.floatwindow.FloatWindow
import hence.matrix.library.R

class CustomListDialogFragment : DialogFragment() {
    private lateinit var mContext: Context

    /**
     * Created with the fragment, so addItem and setItems work before the dialog has a view.
     */
    private val adapter = CustomListDialogFragmentAdapter(R.layout.custom_list_dialog_item, arrayListOf())
    private var title: String = ""


    /**
     * Runs from onViewCreated; a title or listener set after this point does not reach the view or
     * adapter.
     */
    private fun setView() {
        mContext = context!!

        // An empty title hides the title TextView instead of leaving a blank line.
        if (title.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_customlist_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_customlist_title).text = title
        }

        requireView().findViewById<RecyclerView>(R.id.rcv_custom_list_df).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = this@CustomListDialogFragment.adapter
        }
        adapter.onItemClickListener = this.onItemClickListener
    }

    private var onItemClickListener: BaseQuickAdapter.OnItemClickListener? = null

    /**
     * Appends to the adapter's current list, while setItems replaces the whole list.
     */
    fun addItem(menu: String): CustomListDialogFragment {
        adapter.addData(menu)
        return this
    }

    fun setItems(menuList: List<String>): CustomListDialogFragment {
        adapter.setNewData(menuList)
        return this
    }

    fun setOnItemClickListener(onItemClickListener: BaseQuickAdapter.OnItemClickListener): CustomListDialogFragment {
        this.onItemClickListener = onItemClickListener
        return this
    }

    fun setTitle(title: String): CustomListDialogFragment {
        this.title = title
        return this
    }

    companion object {
        fun newInstance() = CustomListDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar flag, added only on KitKat and later, where the flag exists.
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requested before inflation because a window feature has to be requested before content
        // is added.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.custom_list_dialogfragment, container)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Restores the floating window that show hid, whichever way the dialog was dismissed.
        FloatWindow.get("help").show()
    }

    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        params?.dimAmount = 0.4f
        dialog?.window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        FloatWindow.get("help").hide()
        // Returning -1 skips a second show when the fragment is already added; the floating window
        // is still hidden in that case.
        return if (isAdded) {
            -1
        } else {
            super.show(transaction, tag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
