/*
 * Lets the user choose which devices belong to the group whose id arrives in the "id" intent
 * extra, then submits only the membership changes. onCreate sets up the list and calls onRefresh,
 * which clears both maps and calls reloadDeviceTeams. That call fills originalGroupIds with each
 * device's loaded group and hands the groups to groupAdapter. Each checkbox toggle rewrites the
 * device's groupID and records the device in selectedPlants by number. The confirm button compares
 * selectedPlants against originalGroupIds and passes the differing devices to postGroupUpdate,
 * which on "00" posts "GROUP_RESET" and closes the screen.
 */
package hence.matrix.digital.ui.device.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import hence.matrix.digital.R
import hence.matrix.digital.bean.DeviceTeamInfo
import hence.matrix.digital.bean.PlantSimpleInfo
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.digital_item_devices.view.*
import kotlinx.android.synthetic.main.digital_only_list.*
import kotlinx.android.synthetic.main.item_device_team.view.*

class ChooseDevicesActivity : BaseActivityLight(), SwipeRefreshLayout.OnRefreshListener {
    // Id of the group being edited, or 0 when the extra is missing; checkbox state and new
    // assignments are compared against it.
    private var teamId: Int = 0
    private var groupName: String = ""
    // Maps each device number to the group id last loaded from the server; it is the baseline for
    // both unchecking and the confirm diff.
    private var originalGroupIds = HashMap<String, Int>()
    // Holds the devices touched since the last refresh, keyed by number, so toggling one device
    // repeatedly keeps a single entry with its latest groupID.
    private var selectedPlants = HashMap<String, PlantInfo>()

    // Binds one row per group, each with a nested list of its devices; the nested adapter is
    // rebuilt on every bind over that group's equipments list.
    private val groupAdapter = object : BaseQuickAdapter<DeviceTeamInfo, BaseViewHolder>(R.layout.item_device_team, ArrayList()) {
        override fun convert(helper: BaseViewHolder, groupInfo: DeviceTeamInfo?) {
            with(helper.itemView) {
                tv_title_team.text = groupInfo?.name
                iv_team_arrow.rotation = 90f
                tv_team_count.text = groupInfo?.equipments?.size.toString()
                rcv_team_devices.layoutParams = LinearLayout.LayoutParams(-1, -2)
                // Rows are recycled, so the divider is added only once per nested list; without
                // this check each rebind would stack another divider.
                if (rcv_team_devices.itemDecorationCount == 0)
                    rcv_team_devices.addItemDecoration(RecycleViewDivider(this@ChooseDevicesActivity, 1, true).apply {
                        setDividerMargin(resources.getDimensionPixelSize(R.dimen.dp_60))
                    })
                rcv_team_devices.layoutManager = LinearLayoutManager(mContext)
                rcv_team_devices.adapter = object : BaseQuickAdapter<PlantInfo, BaseViewHolder>(R.layout.digital_item_devices, groupInfo?.equipments) {
                    override fun convert(helper: BaseViewHolder, plantInfo: PlantInfo) {
                        with(helper.itemView) {
                            cb_devices.text = "机位：${plantInfo.seat}    (${plantInfo.number})"
                            // A device shows as checked only while its groupID equals teamId, so a
                            // rebind after a toggle reflects the edited value held in the
                            // PlantInfo.
                            cb_devices.isChecked = plantInfo.groupID == teamId
                            cb_devices.setOnCheckedChangeListener { _, isChecked ->
                                with(plantInfo) {
                                    // Unchecking restores the loaded group, or sets 0 for a device
                                    // loaded in this group, which takes it out of every group.
                                    groupID = if (isChecked) teamId else originalGroupIds[number]?.takeIf { it != teamId } ?: 0
                                    selectedPlants.put(number, plantInfo)
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    //刷新可选择加入设备组的机位信息
    private fun reloadDeviceTeams() {
        RetrofitUtil.createDeviceApi()
                .getDevicesTeam(LocalData.getInstance().userInfo.token, LocalData.getInstance().userInfo.tel, LocalData.getInstance().userInfo.tel)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : Observer<DataResult<ArrayList<DeviceTeamInfo>>> {
                    override fun onSubscribe(c: Disposable) {
                        compositeDisposable.add(c)
                    }

                    // Every group seeds originalGroupIds, so a device toggled back to its loaded
                    // group is skipped on confirm.
                    override fun onNext(response: DataResult<ArrayList<DeviceTeamInfo>>) {
                        // On "00" the group list is replaced. On "09" nothing happens and no toast
                        // is shown. Any other code shows response.msg and keeps the current list.
                        when (response.rescode) {
                            "00" -> {
                                for (d in response.data!!) {
                                    for (model in d.equipments)
                                        originalGroupIds[model.number] = model.groupID
                                }
                                groupAdapter.setNewData(response.data)
                            }
                            "09" -> {
                            }
                            else -> ToastCompat.show(response.msg)
                        }
                    }


                    // The refresh indicator is cleared both here and in onComplete, so it stops on
                    // either outcome.
                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                        srl_list.isRefreshing = false
                    }

                    override fun onComplete() {
                        srl_list.isRefreshing = false
                    }
                })
    }

    // Sends all changed assignments in one request; the loading dialog shown here is dismissed in
    // onError or onComplete.
    private fun postGroupUpdate(updateList: ArrayList<PlantSimpleInfo>) {
        loadingDialog.show()
        val map = HashMap<String, Any>()
        with(map) {
            put("Token", LocalData.getInstance().userInfo.token)
            put("UserId", LocalData.getInstance().userInfo.tel)
            put("Phone", LocalData.getInstance().userInfo.tel)
            put("GroupInfos", updateList)
        }
        RetrofitUtil.createDeviceApi().updateEquipmentGroupNodes(map).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : Observer<DataResult<*>> {
            override fun onSubscribe(c: Disposable) {
                compositeDisposable.add(c)
            }

            override fun onNext(response: DataResult<*>) {
                // On "09" the user is logged out through logoutAndNotify; any other code leaves
                // the screen open. The toast below runs for every code.
                when (response.rescode) {
                    "00" -> {
                        RxBus.getIntanceBus().post("GROUP_RESET")
                        finish()
                    }
                    "09" -> {
                        BaseApplication.getInstance().logoutAndNotify(this@ChooseDevicesActivity)
                    }
                }
                ToastCompat.show(response.msg)
            }

            override fun onError(throwable: Throwable) {
                ErrorHandler.toastError(throwable)
                loadingDialog.dismiss()
            }

            override fun onComplete() {
                loadingDialog.dismiss()
            }
        })
    }

    private fun setView() {
        setTitleBarName("编辑组内设备")
        setBackClickListener(null)
        setTitleBarRightText(0, "确定", View.OnClickListener {
            val updateList = ArrayList<PlantSimpleInfo>()
            // Example with teamId 7: device A is loaded in group 5, and checking it sets 7, which
            // differs from 5, so it is sent as (A, 7). If A is checked and then unchecked, it
            // returns to 5 and is skipped. Device B is loaded in 7, and unchecking it sets 0, so
            // it is sent as (B, 0).
            for ((key, value) in selectedPlants.entries) {
                if (value.groupID != originalGroupIds[key])
                    updateList.add(PlantSimpleInfo(value.number, value.groupID))
            }
            // When nothing differs, no request is made and the screen stays open.
            if (updateList.size > 0)
                postGroupUpdate(updateList)
        })
        srl_list.setOnRefreshListener(this)
        rcv_list.layoutManager = LinearLayoutManager(this)
        rcv_list.adapter = groupAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_only_list)
        teamId = intent.getIntExtra("id", 0)
        groupName = intent.getStringExtra("name") ?: ""
        setView()
        onRefresh()
    }

    override fun onRefresh() {
        // Posting to the refresh layout runs the indicator change and the reload from its message
        // queue, after onCreate has returned.
        srl_list.post {
            srl_list.isRefreshing = true
            pageIndex = 1
            // Clearing both maps drops every toggle not yet confirmed, so a pull-to-refresh
            // discards pending edits.
            originalGroupIds.clear()
            selectedPlants.clear()
            reloadDeviceTeams()
        }
    }
}
