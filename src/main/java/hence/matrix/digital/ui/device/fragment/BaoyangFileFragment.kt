/*
 * Shows the maintenance parts carried by the MaintenanceFileInfo given to newInstance, and lets
 * the user mark a pending part as maintained. The object is parcelled into the arguments, read
 * back in onCreate, and handed to the adapter in setView; no request is made here, so
 * pull-to-refresh is turned off. Rows with maintainFlag 0 show the remaining or overdue hours and
 * a confirm button. The button opens AddWeibaoDialogFragment, and its submit callback edits that
 * row in place and redraws the list. Rows with any other flag show the completion time and
 * content.
 */
package hence.matrix.digital.ui.device.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.digital.bean.MaintenanceFileInfo
import hence.matrix.digital.bean.PartInfo
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

@SuppressLint("SetTextI18n")
class BaoyangFileFragment : BaseFragment() {
    /**
     * Set from the host context in setView and used only to build the layout manager.
     */
    private var activity: BaseActivity? = null
    /**
     * Filled in onCreate from the "info" argument; it stays null when no arguments exist, and the
     * adapter then gets null data.
     */
    private var info: MaintenanceFileInfo? = null

    companion object {
        /**
         * The "info" key must match the getParcelable call in onCreate, or the fragment shows
         * nothing.
         */
        fun newInstance(info: MaintenanceFileInfo): BaoyangFileFragment {
            val fragment = BaoyangFileFragment()
            val bundle = Bundle()
            bundle.putParcelable("info", info)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created empty with the fragment; its rows come only from info.datas in setView and from the
     * dialog callback.
     */
    private val adapter: BaseQuickAdapter<PartInfo, BaseViewHolder> =
        object : BaseQuickAdapter<PartInfo, BaseViewHolder>(
            R.layout.item_weibao_file,
            ArrayList()
        ) {
            override fun convert(holder: BaseViewHolder, info: PartInfo) {
                val view = holder.itemView

                when (info.maintainFlag) {
                    0 -> {
                        if (info.isDel == 0) {
                            // The sign is tested on the raw value before conversion, so -3 gives
                            // "已超维保时间3小时" and 12 gives "距离维保还有12小时".
                            view.findViewById<TextView>(R.id.tv_file_time).text =
                                if (info.remainHours < 0) "已超维保时间${abs(info.remainHours.toInt())}小时" else "距离维保还有${info.remainHours.toInt()}小时"
                            view.findViewById<TextView>(R.id.tv_file_intro).text = "下次保养"
                            view.findViewById<Button>(R.id.btn_file_confirm).visibility =
                                View.VISIBLE
                            view.findViewById<ImageView>(R.id.iv_file)
                                .setImageResource(R.drawable.icon_dian)
                            // holder.adapterPosition is read inside the click lambda, so it is the
                            // row's position at click time, not at bind time.
                            view.findViewById<Button>(R.id.btn_file_confirm).setOnClickListener {
                                showAddWeibaoDialog(info, holder.adapterPosition)
                            }
                        }
                    }
                    else -> {
                        // A new formatter is made on every bind, using the device locale and the
                        // pattern yyyy-MM-dd HH:mm.
                        view.findViewById<TextView>(R.id.tv_file_time).text =
                            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(
                                info.maintainTime
                            )
                        // Null or empty content falls back to the fixed completion text.
                        view.findViewById<TextView>(R.id.tv_file_intro).text =
                            if (info.maintainContent.isNullOrEmpty()) "维保完成" else info.maintainContent
                        // Completed rows hide the button, so they cannot be confirmed again.
                        view.findViewById<Button>(R.id.btn_file_confirm).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.iv_file)
                            .setImageResource(R.drawable.icon_wancheng)
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        if (bundle != null) {
            info = bundle.getParcelable("info")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.digital_fragment_baoyang_file, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        setView()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setView() {
        // This cast throws ClassCastException if the host is not a BaseActivity, and gives null
        // only if context is null.
        activity = context as BaseActivity?
        requireView().findViewById<SwipeRefreshLayout>(R.id.srf_list).isEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rlv_list).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rlv_list).adapter = adapter
        // The emptyView comes from BaseFragment, and its text is set before the adapter takes it.
        emptyView.findViewById<TextView>(R.id.tv_empty).text = "暂未设置维保信息"
        adapter.setEmptyView(emptyView)

        adapter.setNewData(info?.datas)
    }

    private fun showAddWeibaoDialog(_info: PartInfo, position: Int) {
        val diaFragment: AddWeibaoDialogFragment =
            AddWeibaoDialogFragment.newInstance(_info.id, _info.updateTime, _info.startTime)
        diaFragment.listenerValue = object: AddWeibaoDialogFragment.SubmitListener {
            override fun onSubmit(content: String, date: Date) {
                // Only the local row changes. Setting maintainFlag to 1 sends the next bind to the
                // completed branch, which shows this content and date and hides the button.
                adapter.data[position].maintainContent = content
                adapter.data[position].maintainTime = date
                adapter.data[position].maintainFlag = 1
                adapter.notifyDataSetChanged()
            }
        }

        // With no fragmentManager, such as after the fragment is detached, the dialog is silently
        // not shown.
        fragmentManager?.let { fm ->
            diaFragment.show(fm, "weibao")
        }

    }


}
