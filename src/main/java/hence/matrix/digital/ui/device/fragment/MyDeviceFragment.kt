/*
 * Shows the user's devices as a paged list that reloads on pull-to-refresh and appends a page when
 * the list asks for more, and can also run as a keyword search. The lifecycle reads the search
 * arguments in onCreate, wires views and listeners in onViewCreated, and then starts a first-page
 * load unless in search mode. Every load goes through loadDevices, which shares the inherited
 * pageIndex and refreshable flags with onRefresh: onRefresh resets them, and loadDevices either
 * replaces the adapter data or appends to it. Row buttons open detail, data, maintenance and
 * repair screens, and a repair dialog hands repair actions to a separate listener class.
 */
package hence.matrix.digital.ui.device.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import hence.matrix.digital.R
import hence.matrix.digital.ui.device.activity.DataCollectionActivity
import hence.matrix.digital.ui.device.activity.DeviceDetailActivity
import hence.matrix.digital.ui.device.activity.MaintenanceFileActivity
import hence.matrix.digital.ui.device.activity.PlantDetailActivity
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.PlantInfo
import com.dorlalin.datedialog.CustomBDFragment
import hence.matrix.library.ui.view.MySwipeRefreshLayout
import hence.matrix.library.utils.OPEN_Demonstration
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.StringUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class MyDeviceFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Reused by several click handlers, each of which assigns it before use.
     */
    internal lateinit var intent: Intent
    internal var baseActivity: BaseActivity? = null
    internal lateinit var emptyTextView: TextView
    /**
     * Told which device the user touched, both on a row click and on any row button, before that
     * screen opens.
     */
    var callback: OnPlantSelectedListener? = null
    internal var searchMode = false
    /**
     * Created with an empty list when the fragment is constructed, so it outlives the view and
     * keeps its rows until setNewData replaces them.
     */
    internal val adapter = MyDeviceListAdapter(R.layout.digital_item_device, ArrayList())
    /**
     * Comes from the "keyWord" argument or from setKeyWord and is sent unchanged as the search
     * term.
     */
    private var keyWord = ""

    /**
     * Each call fetches the page numbered pageIndex. When refreshable is true the result replaces
     * the list; otherwise it is appended, which is how load-more pages build up.
     */
    internal fun loadDevices() {
        // A search with no keyword makes no request: the list is cleared and the spinner stopped,
        // so an empty search box shows nothing instead of every device.
        if (searchMode && keyWord.isEmpty()) {
            adapter.setNewData(ArrayList())
            refreshable = false
            view?.findViewById<MySwipeRefreshLayout>(R.id.srl_myplant)?.isRefreshing = false
        } else {
            RetrofitUtil.createApiService().GetEuipmentList(
                    pageIndex.toString(),
                    pageSize.toString(),
                    keyWord,
                    if (searchMode) "0" else "",
                    LocalData.getInstance().userInfo.tel,
                    LocalData.getInstance().userInfo.token,
                    LocalData.getInstance().userInfo.tel
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<DataResult<ArrayList<PlantInfo>>> {
                        override fun onSubscribe(d: Disposable) {
                            // Tracked so the request can be disposed with the fragment's other
                            // subscriptions.
                            compositeDisposable.add(d)
                        }

                        override fun onError(throwable: Throwable) {
                            ErrorHandler.toastError(throwable)
                            // requireView throws if the view is gone by the time the error
                            // arrives.
                            requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_myplant).isRefreshing = false
                            // Lets the adapter's load-more footer offer a retry for the same
                            // pageIndex, which has not been advanced.
                            adapter.loadMoreFail()
                        }

                        override fun onNext(response: DataResult<ArrayList<PlantInfo>>) {
                            // Only "00" counts as success; "09" logs the user out, and any other
                            // code shows its message in the empty view.
                            if (response.rescode == "00") {
                                if (refreshable) {
                                    adapter.setNewData(response.data)
                                    // Cleared right after replacing the data, so the next
                                    // load-more call appends rather than replaces.
                                    refreshable = false
                                    // Demonstration mode: open a page of the first device directly
                                    if (OPEN_Demonstration > 0) {
                                        // Throws if the success response has null data.
                                        if (response.data?.size!! > 0) {
                                            val plantInfo = response.data!![0]
                                            // Each branch opens a screen for the first device in
                                            // the list. Branches 6 and 7 set the flag back to 0 so
                                            // this happens once. Branch 8 leaves it set, so every
                                            // later first-page load opens the screen again.
                                            when (OPEN_Demonstration) {
                                                6 -> {
                                                    val intent = Intent(baseActivity, MaintenanceFileActivity::class.java)
                                                    intent.putExtra("id", plantInfo.number)
                                                    intent.putExtra("type", plantInfo.type)
                                                    startActivity(intent)
                                                    OPEN_Demonstration = 0
                                                }
                                                7 -> {
                                                    // PlantDetailActivity gets both the whole parcelable
                                                    // and the number as "id", and a device with an empty
                                                    // number shows a toast instead.
                                                    if (plantInfo.number.isEmpty()) {
                                                        ToastCompat.show("请添加设备编号")
                                                    } else {
                                                        this@MyDeviceFragment.intent = Intent(baseActivity, PlantDetailActivity::class.java)
                                                        val bundle = Bundle()
                                                        bundle.putParcelable("info", plantInfo)
                                                        bundle.putString("id", plantInfo.number)
                                                        this@MyDeviceFragment.intent.putExtras(bundle)
                                                        startActivity(this@MyDeviceFragment.intent)
                                                    }
                                                    OPEN_Demonstration = 0
                                                }
                                                8 -> {
                                                    if (plantInfo.number.isEmpty()) {
                                                        ToastCompat.show("请添加设备编号")
                                                    } else {
                                                        this@MyDeviceFragment.intent = Intent(baseActivity, PlantDetailActivity::class.java)
                                                        val bundle = Bundle()
                                                        bundle.putParcelable("info", plantInfo)
                                                        bundle.putString("id", plantInfo.number)
                                                        this@MyDeviceFragment.intent.putExtras(bundle)
                                                        startActivity(this@MyDeviceFragment.intent)
                                                    }
                                                }
                                                else -> {

                                                }
                                            }
                                        } else {
                                            ToastCompat.show("您好像还没有设备")
                                        }
                                    }
                                } else {
                                    response.data?.let { adapter.addData(it) }
                                }
                                // Paging stops once the rows held equal the server's total. For
                                // example, with pageSize 10 and a total of 4, 4 < 5, so the
                                // load-more footer is hidden. With a total of 20, the footer stays
                                // and shows its end state.
                                if (adapter.data.size == response.totlecount.toInt()) {
                                    adapter.loadMoreEnd(adapter.data.size < pageSize / 2)
                                } else {
                                    // The page index advances only when more rows remain, so the
                                    // next load-more request fetches the following page.
                                    pageIndex++
                                    adapter.loadMoreComplete()
                                }
                                // Checked after both the replace and the append paths, so an empty
                                // first page and an empty search show different messages.
                                if (adapter.data.size == 0) {
                                    emptyTextView.text = if (searchMode) "未搜到设备" else "您还未添加任何设备"
                                    adapter.setEmptyView(emptyView)
                                }
                            } else if (response.rescode == "09") {
                                ToastCompat.show(response.msg)
                                // A "09" code shows its message and then logs the user out through
                                // the application.
                                BaseApplication.getInstance().logoutAndNotify(baseActivity)
                            } else {
                                // For other error codes the server message takes the place of the
                                // empty text, and the list data is left as it was.
                                emptyTextView.text = response.msg
                                adapter.setEmptyView(emptyView)
                            }
                        }

                        override fun onComplete() {
                            // Completion stops the spinner only; the adapter's load-more state was
                            // already set in onNext.
                            requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_myplant).isRefreshing = (false)
                        }
                    })
        }
    }

    private fun setupRecyclerView() {
        // Load-more is tied to the RecyclerView here, and onLoadMoreRequested answers it by
        // calling loadDevices.
        adapter.setOnLoadMoreListener(this, requireView().findViewById(R.id.rlv_myplant))
        requireView().findViewById<RecyclerView>(R.id.rlv_myplant).layoutManager = (LinearLayoutManager(baseActivity))
        requireView().findViewById<RecyclerView>(R.id.rlv_myplant).adapter = (adapter)
    }

    private fun initViews() {
        emptyTextView = emptyView.findViewById(R.id.tv_empty)
        // Must run before setupRecyclerView and setListener, which pass baseActivity to the layout
        // manager and the intents.
        baseActivity = activity as BaseActivity?
    }

    /**
     * Sends a fixed-form repair request for the device. Null name, company or phone go out as
     * empty strings, and the picture, fault type, description and Type values are constants. The
     * server message is always shown, and "09" also logs out.
     */
    internal fun reportRepair(info: PlantInfo) {
        val params = HashMap<String, Any>()
        params["Token"] = LocalData.getInstance().userInfo.token
        params["UserID"] = LocalData.getInstance().userInfo.tel
        params["Name"] = info.name ?: ""
        params["Number"] = info.number
        params["CompanyName"] = info.companyName ?: ""
        params["Phone"] = info.phone ?: ""
        params["FaultPicture"] = ""
        params["FaultType"] = "-1"
        params["FaultDescription"] = "电话报修"
        params["SourceType"] = info.type
        params["Type"] = "1"
        RetrofitUtil.createApiService().repairDevice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                    }

                    override fun onComplete() {}

                    override fun onNext(response: DataResult<*>) {
                        ToastCompat.show(response.msg)
                        if ("09" == response.rescode) {
                            BaseApplication.getInstance().logoutAndNotify(baseActivity)
                        }
                    }
                })
    }

    /**
     * The menu holds between zero and two entries, each added only when the device has a company
     * name or a phone. RepairItemClickListener receives the same list, so it can match the tapped
     * position to an entry.
     */
    internal fun showRepairDialog(info: PlantInfo) {
        val itemList = ArrayList<String>()
        if (!StringUtils.isEmpty(info.companyName)) {
            itemList.add("在线报修")
        }
        if (!StringUtils.isEmpty(info.phone)) {
            itemList.add("电话报修 " + info.phone)
        }
        val customDialogFragment = CustomBDFragment.newInstance()
        customDialogFragment
                .setMenuList(itemList)
                .setOnItemClickListener(RepairItemClickListener(this, customDialogFragment, itemList, info))
                .show(fragmentManager!!, "repair")
    }

    private fun setListener() {
        requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_myplant).setOnRefreshListener(this)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // If the antiShake check returns true, the click is dropped.
                if (antiShake.check()) return
                intent = Intent(baseActivity, DeviceDetailActivity::class.java)
                intent.putExtra("info", adapter.data[position] as Parcelable?)
                // Request code 10 is sent, but onActivityResult refreshes on result code 200
                // whatever the request code was.
                startActivityForResult(intent, 10)
                callback?.onPlantSelected(adapter.data[position] as PlantInfo)
            }
        })
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The button id is both the key for antiShake and the switch below.
                val id = view!!.id
                if (antiShake.check(id)) return
                // The callback fires for every child id, including ids the when below does not
                // handle.
                callback?.onPlantSelected(adapter.data[position] as PlantInfo)
                val info = adapter.data[position] as PlantInfo
                when (id) {
                    R.id.btn_device_item_status -> {
                        if (info.number.isEmpty()) {
                            ToastCompat.show("请添加设备编号")
                        } else {
                            intent = Intent(baseActivity, PlantDetailActivity::class.java)
                            val bundle = Bundle()
                            bundle.putParcelable("info", info)
                            bundle.putString("id", info.number)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        }
                    }
                    R.id.btn_device_repair -> {
                        showRepairDialog(info)
                    }
                    R.id.btn_device_item_dataget -> {
                        // A device without a catagoryId gets a toast; otherwise
                        // DataCollectionActivity opens without any device extras.
                        if (StringUtils.isEmpty((adapter.data[position] as PlantInfo).catagoryId)) {
                            ToastCompat.show("数据整理中，近期开放!")
                        } else {
                            val intent = Intent(baseActivity, DataCollectionActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    R.id.btn_device_item_weibao -> {
                        val intent = Intent(baseActivity, MaintenanceFileActivity::class.java)
                        intent.putExtra("id", info.number)
                        intent.putExtra("type", info.type)
                        startActivity(intent)
                    }
                }
            }
        })
    }

    /**
     * Stores the new term and reloads from page 1. If the view does not exist yet, onRefresh does
     * nothing, but the term is kept for the next load.
     */
    fun setKeyWord(value: String) {
        keyWord = value
        onRefresh()
    }

    override fun loadData() {
        loadDevices()
    }

    /**
     * The adapter calls this when the user scrolls to the footer. It reuses loadDevices with
     * refreshable false, so the new page is appended.
     */
    override fun onLoadMoreRequested() {
        loadDevices()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 200 from any started activity reloads the list from page 1.
        if (resultCode == 200) {
            onRefresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments come from newInstance. Without them the fragment stays in normal mode with
            // an empty keyword.
            keyWord = it.getString("keyWord", "")
            searchMode = it.getBoolean("isSearch")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.digital_fragment_devices, container, false)
    }

    override fun onRefresh() {
        // Posting to the swipe layout runs the reset after the current UI work. It does nothing if
        // there is no view.
        view?.findViewById<MySwipeRefreshLayout>(R.id.srl_myplant)?.post {
            // Load-more is turned back on because loadMoreEnd may have switched it off in an
            // earlier round.
            adapter.setEnableLoadMore(true)
            requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_myplant).isRefreshing = true
            // pageIndex and refreshable are reset together, so the first page replaces the old
            // data.
            pageIndex = 1
            refreshable = true
            loadDevices()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setupRecyclerView()
        setListener()
        // In search mode nothing loads until setKeyWord supplies a term.
        if (!searchMode) onRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by whoever sets callback, to learn which PlantInfo the user acted on.
     */
    interface OnPlantSelectedListener {
        fun onPlantSelected(info: PlantInfo)
    }

    companion object {
        /**
         * Puts the keyword and search flag in the arguments so onCreate can read them back,
         * including when the system recreates the fragment.
         */
        fun newInstance(keyWord: String, isSearch: Boolean): MyDeviceFragment = MyDeviceFragment().also {
            it.arguments = Bundle().apply {
                putString("keyWord", keyWord)
                putBoolean("isSearch", isSearch)
            }
        }
    }
}
