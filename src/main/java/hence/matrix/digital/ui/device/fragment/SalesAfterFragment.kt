/*
 * Shows the repair records for one status as a pull-to-refresh list, grouped by plant. onCreate
 * reads the status and builds the adapter, onViewCreated wires the RecyclerView and calls
 * onRefresh, and onRefresh calls loadRepairList. The request runs on the io scheduler and its
 * result comes back on the main thread, where it becomes one header row per plant followed by that
 * plant's device rows. Both click paths start an activity with request code 10, and a result code
 * of 200 reloads the list.
 */
package hence.matrix.digital.ui.device.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.SimpleClickListener

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

import hence.matrix.digital.R
import hence.matrix.digital.adapter.RepairSectionAdapter
import hence.matrix.digital.ui.device.activity.AskForRepairActivity
import hence.matrix.digital.ui.device.activity.RepairDetailActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.DeviceRepairSectionInfo
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.digital_sale_after.*

/**
 * 报修列表
 */

class SalesAfterFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {


    // Shadows Fragment.getContext and stays null until onViewCreated assigns it, so
    // initRecyclerView must run after that assignment.
    private var context: Context? = null
    // Defaults to 0 when no argument is given; it is sent to the server, passed to the adapter and
    // decides whether code "09" logs out.
    private var status: Int = 0
    private lateinit var sectionAdapter: RepairSectionAdapter
    // The click handlers index this list by adapter position, so it must stay the same list last
    // handed to setNewData.
    private var sections = ArrayList<DeviceRepairSectionInfo>()

    companion object {

        // The "status" key must match the one onCreate reads.
        fun newInstance(status: Int): SalesAfterFragment {
            val salesAfterFragment = SalesAfterFragment()
            val bundle = Bundle()
            bundle.putInt("status", status)
            salesAfterFragment.arguments = bundle
            return salesAfterFragment
        }
    }


    // Token and tel come from the stored user info; the subscription goes into compositeDisposable
    // through onSubscribe.
    private fun loadRepairList() {
        RetrofitUtil.createApiService().GetRepairList(LocalData.getInstance().userInfo.token, LocalData.getInstance().userInfo.tel, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<PlantInfo>>> {
                    override fun onNext(repairResult: DataResult<ArrayList<PlantInfo>>) {
                        if (repairResult.rescode == "00") {
                            // A fresh list on each success keeps a refresh from appending to the
                            // old rows.
                            sections = ArrayList()
                            val list: List<PlantInfo?>? = repairResult.data
                            if (list != null) {
                                for (plant in list) {
                                    // Two plants with 2 and 1 devices give five rows in the order
                                    // header, device, device, header, device; each device row also
                                    // gets its plant's companyName copied in.
                                    sections.add(DeviceRepairSectionInfo(true, plant?.number, plant!!))
                                    for (repair in plant.repairDevices) {
                                        repair.companyName = plant.companyName
                                        sections.add(DeviceRepairSectionInfo(repair))
                                    }
                                }
                            }
                            sectionAdapter.setNewData(sections)
                        } else {
                            // Code "09" logs the user out only when status is 0; under any other
                            // status it only shows the message.
                            if (status == 0 && repairResult.rescode == "09") {
                                ToastCompat.show(repairResult.msg)
                                BaseApplication.getInstance().logoutAndNotify(context)
                            } else {
                                ToastCompat.show(repairResult.msg)
                            }
                        }
                    }

                    // A failed request skips onComplete, so the spinner is stopped here as well.
                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                        srl_sale_after.isRefreshing = false
                        sectionAdapter.loadMoreFail()
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    // Also runs after a non-"00" result, so the spinner stops in that case too.
                    override fun onComplete() {
                        srl_sale_after.isRefreshing = false
                    }
                })
    }

    private fun initRecyclerView() {
        rcv_sale_after.layoutManager = LinearLayoutManager(context)
        rcv_sale_after.addItemDecoration(RecycleViewDivider(
                context, RecyclerView.VERTICAL, true))
        rcv_sale_after.adapter = sectionAdapter
        srl_sale_after.setOnRefreshListener(this)


        // Shown by the adapter whenever the list has no rows, including after an empty success.
        sectionAdapter.setEmptyView(layoutInflater.inflate(R.layout.digital_empty_view, null))

        //item点击事件
        rcv_sale_after.addOnItemTouchListener(object : SimpleClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // When antiShake.check reports true for this view id, the tap is dropped.
                if (antiShake.check(view?.id)) {
                    return
                }
                when (view?.id) {
                    R.id.btn_repair_head_add -> {
                        val intent = Intent(activity, AskForRepairActivity::class.java)
                        val bundle = Bundle()
                        // The button sits on a header row, which carries the plant; setting name
                        // here changes the object held in sections too.
                        val plantInfo = sections[position].mPlantInfo
                        plantInfo.name = plantInfo.deviceName
                        bundle.putParcelable("info", plantInfo)
                        bundle.putInt("mode", 1)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 10)
                    }
                    else -> {

                    }
                }
            }

            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Header rows open nothing; device rows pass their record id to the detail screen.
                if (!sections[position].isHeader) {
                    val intent = Intent(this@SalesAfterFragment.context, RepairDetailActivity::class.java)
                    intent.putExtra("id", (sectionAdapter.data[position] as DeviceRepairSectionInfo).t.id)
                    startActivityForResult(intent, 10)
                }
            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

            }

            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so a result of 200 from either started activity reloads
        // the list.
        if (resultCode == 200) {
            onRefresh()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            status = it.getInt("status")
        }
        // Created here so it exists before onViewCreated attaches it; it starts out wrapping the
        // initial empty sections list.
        sectionAdapter = RepairSectionAdapter(sections, status)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.digital_sale_after, container, false)
    }

    override fun onRefresh() {
        // Posting queues the work on the refresh layout, so the spinner is set when the view
        // handles its queued work rather than during the call.
        srl_sale_after.post {

            sectionAdapter.setEnableLoadMore(true)

            srl_sale_after.isRefreshing = true
            // Resets paging fields from BaseFragment; loadRepairList always fetches the whole list
            // in one request.
            pageIndex = 1
            refreshable = true
            loadRepairList()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context = getContext()
        initRecyclerView()
        onRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
