/*
 * Shows a logged-in user's devices: a summary card with run time, standby time, alarm count and a
 * pie chart, a header with maintenance counts, the company name, and a list of device groups.
 * onViewCreated wires the views, applies the login state and subscribes to string events on RxBus.
 * When logged in, onRefresh fires four independent Retrofit requests that run on the io scheduler
 * and deliver on the main thread; each sets its own loaded flag on rescode "00", and a
 * connectivity observer re-sends only those still unloaded. Group edits go through dialogs, then
 * either reload the groups directly or post "GROUP_RESET" or "DEVICE_COUNT_CHANGE", which this
 * same fragment's bus subscriber turns back into reloads. Every subscription is added to
 * compositeDisposable.
 */
package hence.matrix.digital.ui.device.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import io.reactivex.Observer as RxObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import hence.matrix.digital.R
import hence.matrix.digital.bean.CompanyInfo
import hence.matrix.digital.bean.DeviceTeamInfo
import hence.matrix.digital.bean.EquipmentWorkInfo
import hence.matrix.digital.bean.PlantSimpleInfo
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.digital.ui.company.CompanyZXActivity
import hence.matrix.digital.ui.device.activity.BaoyangExpiresActivity
import hence.matrix.digital.ui.device.activity.DeviceDetailNewActivity
import hence.matrix.digital.ui.device.activity.MyDeviceActivity
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.bean.WeiBaoTimeInfo
import hence.matrix.library.ui.view.CustomListDialogFragment
import hence.matrix.library.ui.view.MySwipeRefreshLayout
import hence.matrix.library.utils.ConnectionLiveData
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.PieChartUtil
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.toast.ToastCompat
import kotlinx.android.synthetic.main.fragment_device_new.*

class DeviceNewFragment : BaseFragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    // Set in onViewCreated by casting the host activity, so it stays null before then; used for
    // the loading dialog, for logout and as the Intent context.
    var baseActivity: BaseActivity? = null
    // Becomes true only on a "00" work-info reply and nothing here sets it back to false;
    // observeConnection uses it to decide whether to request again.
    private var workInfoLoaded = false
    // Stays null until a "00" reply with data arrives and is cleared on logout; onClick and
    // observeConnection treat null as "load the company again".
    private var company: CompanyInfo? = null
    // Same rule as workInfoLoaded, but for the maintenance counts.
    private var maintainInfoLoaded = false
    // Set to true on a "00" groups reply even when that reply's data is null; openFirstDevice
    // refuses to run while it is false.
    private var devicesLoaded = false
    // Replaced by every observeConnection call, after the old instance's observers are removed.
    private var connectionLiveData: ConnectionLiveData? = null
    // Assigned in onViewCreated; calling findRootViewById before then throws
    // UninitializedPropertyAccessException.
    lateinit var rootView: View
    // Inflated in setView and added to the adapter as its header; it holds the add-group button
    // and the maintenance count views.
    lateinit var header: View
    // Replaced rather than edited, and the same instance is handed to groupAdapter, so the adapter
    // and showMoveGroupDialog see the same groups.
    private var teamList = ArrayList<DeviceTeamInfo>()
    private val groupAdapter: DeviceGroupAdapter = DeviceGroupAdapter(this,R.layout.item_device_team,ArrayList())
    // The caller's type parameter picks the view type, for example
    // findRootViewById<TextView>(R.id.tv_company); the result is not null-checked.
    fun <T : View?> findRootViewById(id: Int): T {
        return rootView.findViewById(id)
    }
    // Walks the groups in order and returns as soon as it reaches an equipment entry. With groups
    // A (no devices) and B (d1, d2) it opens d1 with groupName "B". If every group is empty,
    // nothing opens and no toast shows. groupName is written onto the equipment object itself
    // before it goes into the Intent.
    fun openFirstDevice() {
        if (!devicesLoaded) {
            ToastCompat.show("设备获取失败，请刷新重试")
            return
        }
        if (teamList.isNotEmpty()) {
            // opens the first device of the first group that has any
            for (info in teamList) {
                for (i in info.equipments) {
                    val intent = Intent(activity,DeviceDetailNewActivity::class.java)
                    i.groupName = info.name
                    intent.putExtra("info", i)
                    startActivity(intent)
                    return
                }
            }
        } else {
            ToastCompat.show("您好像还没有设备")
        }
    }

    // Shows the loading dialog, which onError or onComplete dismisses. On "00" it posts
    // "GROUP_RESET", which subscribeBus handles with requestDeviceTeams(true). On "09" it logs
    // out. The server message is toasted whatever the code.
    internal fun requestDeleteGroup(id: Int) {
        baseActivity?.loadingDialog?.show()
        RetrofitUtil.createDeviceApi().deleteEquipmentGroup(LocalData.getInstance().userInfo.token,id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<DataResult<*>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: DataResult<*>) {
                    when (response.rescode) {
                        "00" -> RxBus.getIntanceBus().post("GROUP_RESET")
                        "09" -> BaseApplication.getInstance().logoutAndNotify(baseActivity)
                        else -> { }
                    }
                    ToastCompat.show(response.msg)
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                    baseActivity?.loadingDialog?.dismiss()
                }

                override fun onComplete() {
                    baseActivity?.loadingDialog?.dismiss()
                }
            })
    }

    // The phone number is sent in both the user-id and phone slots. A "00" reply with null data
    // leaves the views and company as they were; any other code, "09" included, writes the failure
    // text and toasts the message.
    private fun loadCompany() {
        RetrofitUtil.createDeviceApi().getUserCompany(LocalData.getInstance().userInfo.token,LocalData.getInstance().userInfo.tel
                ,LocalData.getInstance().userInfo.tel)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<DataResult<CompanyInfo>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: DataResult<CompanyInfo>) {
                    when (response.rescode) {
                        "00" -> {
                            val data: CompanyInfo? = response.data
                            if (data != null) {
                                company = data
                                val t = findRootViewById<TextView>(R.id.tv_company)
                                // The right-hand arrow appears only when credit is non-null, which
                                // hints that tapping opens the credit screen.
                                t.setCompoundDrawablesWithIntrinsicBounds(
                                    0, 0,
                                    if (data.credit == null) 0 else R.drawable.arrow_right_light, 0
                                )
                                t.text = data.companyName
                                val titleBar = findRootViewById<View>(R.id.include_titlebar)
                                val name: CharSequence? = data.companyName
                                // The title bar falls back to "我的设备" when companyName is null or
                                // empty.
                                titleBar.findViewById<TextView>(R.id.titlebar_name)
                                    .setText(if (name == null || name.isEmpty()) "我的设备" else data.companyName)
                            }
                        }
                        else -> {
                            val t = findRootViewById<TextView>(R.id.tv_company)
                            t.text = "公司名称获取失败"
                            ToastCompat.show(response.msg)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                    val t = findRootViewById<TextView>(R.id.tv_company)
                    t.text = "公司名称获取失败"
                }

                override fun onComplete() {}
            })
    }

    // When refreshRcv is true the adapter is re-attached to rcv_devices before the data is
    // swapped; when false only the data is replaced. The refresh spinner is stopped in onError or
    // onComplete, not in onNext.
    private fun requestDeviceTeams(refreshRcv: Boolean) {
        val api = RetrofitUtil.createDeviceApi()
        api.getDevicesTeam(LocalData.getInstance().userInfo.token,LocalData.getInstance().userInfo.tel,
            LocalData.getInstance().userInfo.tel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<DataResult<ArrayList<DeviceTeamInfo>>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                    srl_devices.isRefreshing = false
                }

                override fun onComplete() {
                    srl_devices.isRefreshing = false
                }

                override fun onNext(response: DataResult<ArrayList<DeviceTeamInfo>>) {
                    when (response.rescode) {
                        "00" -> {
                            devicesLoaded = true
                            // devicesLoaded is set before the null check, so a "00" reply with no
                            // data still counts as loaded.
                            if (refreshRcv) rcv_devices.adapter = groupAdapter
                            response.data?.apply{
                                teamList = this
                                groupAdapter.setNewData(teamList)
                            }
                        }
                        "09" -> {
                        }
                        else -> ToastCompat.show(response.msg)
                    }
                }
            })
    }

    // On "00" the data goes to showWorkInfo; "09" toasts the message and logs out; other codes
    // only toast. On a network error the flag stays false, so the next reconnect tries again.
    @SuppressLint("SetTextI18n")
    private fun requestWorkInfo() {
        val api = RetrofitUtil.createDeviceApi()
        api.getEquimentWorkInfo(LocalData.getInstance().userInfo.token,LocalData.getInstance().userInfo.tel
                ,LocalData.getInstance().userInfo.tel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<DataResult<EquipmentWorkInfo>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                }

                override fun onComplete() {}

                override fun onNext(response: DataResult<EquipmentWorkInfo>) {
                    when (response.rescode) {
                        "00" -> {
                            workInfoLoaded = true
                            response.data?.apply {
                                showWorkInfo(this)
                            }
                        }
                        "09" -> {
                            ToastCompat.show(response.msg)
                            BaseApplication.getInstance().logoutAndNotify(baseActivity)
                        }
                        else -> ToastCompat.show(response.msg)
                    }
                }
            })
    }

    // On "00" it writes four counts into the header views, each as "<count> 台"; for example
    // needMaintainCount 3 shows "3 台". "09" logs out after the toast.
    @SuppressLint("SetTextI18n")
    private fun requestMaintainInfo() {
        val api = RetrofitUtil.createDeviceApi()
        api.getMainTainInfo(LocalData.getInstance().userInfo.token,LocalData.getInstance().userInfo.tel,
            LocalData.getInstance().userInfo.tel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<DataResult<WeiBaoTimeInfo>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                }

                override fun onComplete() {}
                override fun onNext(response: DataResult<WeiBaoTimeInfo>) {
                    when (response.rescode) {
                        "00" -> {
                            maintainInfoLoaded = true
                            response.data?.let { wbInfo ->
                                val headerView = header.findViewById<TextView>(R.id.tv_weibao_daoqi)
                                headerView.text = "${wbInfo.needMaintainCount} 台"
                                val t1 = header.findViewById<TextView>(R.id.tv_weibao_60l)
                                t1!!.text = "${wbInfo.lessThan60HoursCount} 台"
                                val t2 = header.findViewById<TextView>(R.id.tv_weibao_180l)
                                t2!!.text = "${wbInfo.lessThan180HoursCount} 台"
                                val t3 = header.findViewById<TextView>(R.id.tv_weibao_180m)
                                t3!!.text = "${wbInfo.moreThan180HoursCount} 台"
                            }
                        }
                        "09" -> {
                            ToastCompat.show(response.msg)
                            BaseApplication.getInstance().logoutAndNotify(baseActivity)
                        }
                        else -> ToastCompat.show(response.msg)
                    }
                }
            })
    }

    // Maps bus strings to reloads: "userinfo" and "relogin" re-apply the login state,
    // "GROUP_RESET" reloads groups and re-attaches the adapter, "GROUP_REFRESH" reloads groups
    // only, and "DEVICE_COUNT_CHANGE" reloads the work summary. Errors from the bus are dropped.
    private fun subscribeBus() {
        RxBus.getIntanceBus().doSubscribe(
            this,
            String::class.java,
            Consumer<String> { t ->
                when (t) {
                    "userinfo","relogin" -> {
                        updateLoginState()
                    }
                    "GROUP_RESET" -> requestDeviceTeams(true)
                    "GROUP_REFRESH" -> requestDeviceTeams(false)
                    "DEVICE_COUNT_CHANGE" -> requestWorkInfo()
                    else -> { }
                }
            },
            Consumer<Throwable> { }
        )
    }

    // Logged in, it enables pull-to-refresh, starts a full refresh and watches connectivity.
    // Logged out, it clears company, zeroes the summary, empties the list and turns the empty view
    // into a login link. Either way the adapter's empty view is set at the end, after its text and
    // click action are decided.
    private fun updateLoginState() {
        val empty = emptyView.findViewById<TextView>(R.id.tv_empty)
        LocalData.getInstance().let { localData ->
            if (localData.isLogin) {
                empty.text = "您还未添加任何设备呢"
                // An empty listener replaces the login-link click from the logged-out branch.
                empty.setOnClickListener { }
                srl_devices.isEnabled = true
                onRefresh()
                observeConnection()
            } else {
                findRootViewById<TextView>(R.id.tv_company).text = "未登录"
                company = null
                srl_devices.isEnabled = false
                // The zeroed info also draws an empty pie chart through showWorkInfo.
                showWorkInfo(EquipmentWorkInfo(0, 0, 0F, 0F))
                teamList = ArrayList()
                groupAdapter.setNewData(teamList)
                empty.text = "点击登录"
                empty.setOnClickListener { antiShake.check(); ARouter.getInstance().build("/user/LoginActivity").navigation()}
            }

        }
        groupAdapter.emptyView = emptyView
    }

    // Does nothing when the fragment has no context. Removing the old observers first keeps
    // repeated login events from stacking callbacks that would each send the same requests.
    private fun observeConnection() {
        context?.let{ ctx ->
            connectionLiveData?.removeObservers(viewLifecycleOwner)
            connectionLiveData = ConnectionLiveData(ctx)
            // On each connected signal, only the parts not yet loaded are requested; the company
            // is requested only while logged in and not yet held.
            connectionLiveData?.observe(viewLifecycleOwner, androidx.lifecycle.Observer { isConnected ->
                if (isConnected) {
                    if (!workInfoLoaded) requestWorkInfo()
                    if (!maintainInfoLoaded) requestMaintainInfo()
                    if (!devicesLoaded) requestDeviceTeams(true)
                    if (LocalData.getInstance().isLogin && company == null) loadCompany()
                }
            })
        }

    }

    // Times are formatted to two decimals, so a workTime of 3.456 shows "运行时间        3.46小时".
    // Alarm and device counts are shown as whole values. A new PieChartUtil is built on every call
    // from workTime and standByTime.
    private fun showWorkInfo(info: EquipmentWorkInfo) {
        val tv_work = findRootViewById<TextView>(R.id.tv_device_work)
        tv_work.text = "运行时间        ".plus(String.format("%.2f", info.workTime).plus("小时"))
        val tv_stand = findRootViewById<TextView>(R.id.tv_device_stand)
        tv_stand.text = "待机时间        ".plus(String.format("%.2f", info.standByTime).plus("小时"))
        val tv_warn = findRootViewById<TextView>(R.id.tv_device_warn)
        tv_warn.text = "设备报警数    ".plus(info.alarm.toString()).plus("台")
        val tv_count = findRootViewById<TextView>(R.id.tv_device_count)
        tv_count.text = info.equipmentNumber.toString()

        val pie = PieChartUtil(findRootViewById(R.id.pie_chart))
        pie.initPieChart(info.workTime, info.standByTime)
    }

    // Opens the group dialog with an empty name and id 0; on success the groups are reloaded
    // without re-attaching the adapter. If fragmentManager is null, no dialog shows.
    private fun showAddTeamDialog() {
        AddTeamDialogFragment.newInstance("新建分组", "", 0).apply{
            successListener = object : AddTeamDialogFragment.SuccessListener {
                override fun onSuccess() {
                    requestDeviceTeams(false)
                }
            }
            this@DeviceNewFragment.fragmentManager?.let{
                show(it, "")
            }
        }
    }

    // Lists every group except the device's current one, each as name + "_" + ID; for example
    // group "Line_A" with ID 12 becomes "Line_A_12".
    internal fun showMoveGroupDialog(info: PlantInfo?) {
        val list: ArrayList<String> = ArrayList()
        for (team in teamList) {
            if(info != null && team.ID == info.groupID) continue
            list.add(team.name.plus("_").plus(team.ID))
        }
        val dialog = CustomListDialogFragment.newInstance()
        dialog.setItems(list)
            .setTitle("将设备${info?.seat} 移动到组")
            .setOnItemClickListener(OnItemClickListener { _, _, position ->
                val items = ArrayList<PlantSimpleInfo>()
                // When info or its number is null, the tap does nothing and the dialog stays open.
                info?.apply {
                    val number = info.number
                    if (number != null) {
                        // the group id follows the last "_" of the entry
                        items.add(PlantSimpleInfo(number,list[position].substringAfterLast("_").toInt()))
                        updateGroupNodes(items)
                        dialog.dismiss()
                    }
                }
            }).show(
                fragmentManager!!,
                "repair"
            )
    }


    // The three options keep this order in the list, and ItemMenuClickListener receives the
    // clicked group and the dialog to act on the choice.
    internal fun showGroupOptions(item: DeviceTeamInfo) {
        val list: ArrayList<String> = ArrayList()
        list.add("修改组名")
        list.add("删除分组")
        list.add("编辑组内设备")
        val dialog = CustomListDialogFragment.newInstance()
        dialog.setItems(list).setTitle("组选项 - ".plus(item.name))
            .setOnItemClickListener(ItemMenuClickListener(this, item, dialog))
            .show(fragmentManager!!, "group")
    }




    // The local baseActivity shadows the field, so the "09" branch names the field through
    // this@DeviceNewFragment. On "00" it posts two events, which reload the groups and the work
    // summary. The loading dialog is dismissed in onError or onComplete.
    private fun updateGroupNodes(updateList: ArrayList<PlantSimpleInfo>) {
        val baseActivity = activity as BaseActivity
        baseActivity.loadingDialog.show()
        val map = HashMap<String, Any>()
        map["Token"] = LocalData.getInstance().userInfo.token
        map["UserId"] = LocalData.getInstance().userInfo.tel
        map["Phone"] = LocalData.getInstance().userInfo.tel
        map["GroupInfos"] = updateList
        RetrofitUtil.createDeviceApi().updateEquipmentGroupNodes(map)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<DataResult<*>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: DataResult<*>) {
                    when (response.rescode) {
                        "00" -> {
                            RxBus.getIntanceBus().post("GROUP_RESET")
                            RxBus.getIntanceBus().post("DEVICE_COUNT_CHANGE")
                        }
                        "09" -> {
                            BaseApplication.getInstance().logoutAndNotify(this@DeviceNewFragment.baseActivity)
                            ToastCompat.show(response.msg)
                        }
                        else   -> ToastCompat.show(response.msg)
                    }

                }
                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                    (activity as BaseActivity).loadingDialog.dismiss()
                }

                override fun onComplete() {
                    (activity as BaseActivity).loadingDialog.dismiss()
                }

            })
    }

    // Opens the same dialog as showAddTeamDialog, this time with the group's id and current name;
    // on success the groups are reloaded.
    internal fun showRenameGroupDialog(id: Int, oldName: String) {
         AddTeamDialogFragment.newInstance("修改分组名", oldName, id).also {dialog ->
             dialog.successListener = object : AddTeamDialogFragment.SuccessListener {
                 override fun onSuccess() {
                     requestDeviceTeams(false)
                 }
             }
             fragmentManager?.apply{
                 dialog.show(this, "")
             }
         }
    }

    companion object{
        /**
         * Builds a fragment with no arguments.
         */
        fun create() = DeviceNewFragment()
    }

    // Returns at once when antiShake.check reports the tap for this view id.
    override fun onClick(v: View?) {
        if (antiShake.check(v?.id)) return
        when (v?.id) {
            R.id.tv_device_count , R.id.cardview_device -> LocalData.gotoActivityAndCheckLogin(baseActivity,MyDeviceActivity::class.java,true)
            R.id.tv_add_team -> showAddTeamDialog()
            R.id.layout_weibao -> {
                startActivity(Intent(baseActivity, BaoyangExpiresActivity::class.java))
            }
            // Logged in: a missing company triggers a reload instead of navigation; a null or
            // empty credit list toasts; otherwise the first credit entry goes to
            // CompanyZXActivity. Logged out: opens the login route.
            R.id.tv_company -> {
                if (LocalData.getInstance().isLogin) {
                    if (company == null) {
                        loadCompany()
                        return
                    }
                    if (company?.credit == null || company!!.credit!!.isEmpty()) {
                        ToastCompat.show("您的公司没有企业资信哦")
                        return
                    }
                    startActivity(Intent(baseActivity, CompanyZXActivity::class.java).also {
                        it.putExtra("info",company?.credit?.get(0))
                    })
                } else {
                    ARouter.getInstance().build("/user/LoginActivity").navigation()
                }
            }
            else -> {
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_new, container, false)
    }

    // Order matters: rootView and baseActivity must be set before setView, which uses
    // findRootViewById and builds the layout manager from baseActivity. setView must run before
    // updateLoginState, which relies on the header and the adapter being in place.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        baseActivity = activity as BaseActivity
        setView()
        updateLoginState()
        subscribeBus()
    }

    // Posting to srl_devices runs the block after the current layout pass so the spinner shows.
    // The four requests run in parallel, and only requestDeviceTeams stops the spinner.
    override fun onRefresh() {
        srl_devices.post {
            srl_devices.isRefreshing = true
            requestWorkInfo()
            requestMaintainInfo()
            requestDeviceTeams(true)
            loadCompany()
        }
    }

    // Draws an empty pie chart and attaches the header and footer before any data arrives. The
    // footer is 1 px wide and dp_100 tall, which leaves space below the last group.
    private fun setView() {
        PieChartUtil(findRootViewById(R.id.pie_chart)).initPieChart(0f,0f)
        rcv_devices.layoutManager = LinearLayoutManager(baseActivity)
        header = layoutInflater.inflate(R.layout.layout_device_header, null)
        groupAdapter.addHeaderView(header)
        val footer = View(baseActivity)
        footer.layoutParams = ViewGroup.LayoutParams(1,footer.resources.getDimensionPixelSize(R.dimen.dp_100))
        groupAdapter.addFooterView(footer)
        findRootViewById<TextView>(R.id.tv_company).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tv_add_team).setOnClickListener(this)
        header.findViewById<ConstraintLayout>(R.id.layout_weibao).setOnClickListener(this)
        findRootViewById<TextView>(R.id.tv_device_count).setOnClickListener(this)
        findRootViewById<CardView>(R.id.cardview_device).setOnClickListener(this)
        findRootViewById<MySwipeRefreshLayout>(R.id.srl_devices).setOnRefreshListener(this)
        findRootViewById<RecyclerView>(R.id.rcv_devices).adapter = groupAdapter
        findRootViewById<View>(R.id.include_titlebar).findViewById<TextView>(R.id.titlebar_name).text = "我的设备"
        // The title bar shows only once the scroll offset passes 200 px and hides again above
        // that.
        findRootViewById<NestedScrollView>(R.id.scroll_device).setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            if(scrollY > 200) {
                findRootViewById<View>(R.id.include_titlebar).visibility = View.VISIBLE
            } else {
                findRootViewById<View>(R.id.include_titlebar).visibility = View.GONE
            }
        }
    }
}
