/*
 * Shows a bottom-anchored menu dialog that lists strings in a RecyclerView through a
 * BaseQuickAdapter. Menu entries, the title and the item click listener are given through chained
 * setters, usually before the dialog is shown. Entries go straight into the adapter, while the
 * title and listener wait in fields. When the view is created, setView attaches the adapter and
 * copies those fields into the views. The show override keeps an instance that is already added
 * from being added a second time.
 */
package com.dorlalin.datedialog

import android.app.Dialog
import android.content.Context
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
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorlalin.library.R

open class CustomBDFragment : DialogFragment() {
    private lateinit var mContext: Context
    private var onItemClickListener: BaseQuickAdapter.OnItemClickListener? = null
    private var title = ""

    /**
     * The adapter belongs to the fragment object, so items added before the view exists appear
     * once setView attaches it.
     */
    private val adapter = object :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.custom_bdfragment_item, ArrayList()) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_bdf, item)
            // delete entries are shown in red
            (helper.getView(R.id.tv_bdf) as TextView).setTextColor(
                Color.parseColor(
                    if (item.contains("删除"))
                        "#FE9191" else "#000000"
                )
            )

        }

    }

    private fun setView() {
        // Without a context nothing is wired and mContext stays uninitialised.
        context?.let {
            mContext = it
            requireView().findViewById<RecyclerView>(R.id.rcv_custom_dbf)?.layoutManager =
                LinearLayoutManager(mContext)
            requireView().findViewById<RecyclerView>(R.id.rcv_custom_dbf)?.adapter = adapter
            // The listener is copied only here, so setting it after the view exists does not reach
            // the adapter.
            adapter.onItemClickListener = onItemClickListener
            // An empty title leaves the title group at the visibility set in its layout.
            if (title.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_title)?.text = title
                requireView().findViewById<Group>(R.id.title_group)?.visibility = View.VISIBLE
            }
        }

    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requests a translucent status bar for the dialog window.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        return dialog
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // This must run before inflation, since window features can only be requested before
        // content is added.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.custom_bdfragment, container)
    }
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

            // Applied in onStart, when the dialog window exists: bottom gravity, full width, and
            // the height of the content.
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
        setView()
    }

    /**
     * Gives callers direct access to the items, for example to read the clicked entry by its
     * position.
     */
    fun getAdapter(): BaseQuickAdapter<String, BaseViewHolder> {
        return adapter
    }


    fun addMenu(menu: String): CustomBDFragment {
        adapter.addData(menu)
        return this
    }





    fun setMenuList(menuList: MutableList<String>): CustomBDFragment {
        // Replaces all current items, including any added through addMenu.
        adapter.setNewData(menuList)
        return this
    }

    fun setOnItemClickListener(onItemClickListener: BaseQuickAdapter.OnItemClickListener): CustomBDFragment {
        this.onItemClickListener = onItemClickListener
        return this
    }

    fun setTitle(title: String): CustomBDFragment {
        this.title = title
        return this
    }

    companion object {

        fun newInstance(): CustomBDFragment {
            return CustomBDFragment()
        }
    }
    // showing an already added dialog again is ignored
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        // Returns -1 instead of a back stack id when nothing is shown.
        return if (!isAdded) super.show(transaction, tag)
        else -1
    }
}
