/*
 * Lists the user's device groups in a pull-to-refresh list and returns the tapped group to the
 * caller. onCreate builds the view and then calls onRefresh, which shows the spinner and runs
 * loadTeams. loadTeams fetches the groups in the background and hands them to the adapter on the
 * main thread. Tapping a row sets result 200 with the group's "id" and "name" and closes the
 * screen. A title-bar action opens a dialog for a new group; when it succeeds, the list reloads
 * and "GROUP_RESET" is posted on RxBus. Every subscription is added to compositeDisposable.
 */
package hence.matrix.digital.ui.device.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.digital.R
import hence.matrix.digital.bean.DeviceTeamInfo
import hence.matrix.digital.bean.PlantSimpleInfo
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.digital.ui.device.fragment.AddTeamDialogFragment
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.digital_only_list.*

class GroupManagerActivity : hence.matrix.library.base.BaseActivityLight(), SwipeRefreshLayout.OnRefreshListener {
	
	// Starts empty, and setNewData replaces its list. Click handling reads groupAdapter.data by
	// position, so row positions always match this list.
	private val groupAdapter = GroupAdapter(R.layout.item_group_manager,ArrayList())
	
	private fun loadTeams() {
		
		// The user's token is sent, and tel is passed as both the second and third argument.
		RetrofitUtil.createDeviceApi()
			.getDevicesTeam(LocalData.getInstance().userInfo.token,LocalData.getInstance().userInfo.tel,LocalData.getInstance().userInfo.tel)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe (
				object : Observer<DataResult<ArrayList<DeviceTeamInfo>>> {
					
					override fun onComplete() {
						// The spinner is cleared here and in onError, but not in onNext.
						srl_list.isRefreshing = false
					}
					
					override fun onSubscribe(d : Disposable) {
						compositeDisposable.add(d)
					}
					
					override fun onNext(data : DataResult<ArrayList<DeviceTeamInfo>> ) {
						// "00" swaps in the returned groups. "09" shows the message and then logs
						// the user out. Any other code only shows the message and keeps the list
						// as it was.
						when ( data.rescode ) {
							"00" -> {
								groupAdapter.setNewData(data.data)
							}
							"09" -> {
								ToastCompat.show(data.msg)
								BaseApplication.getInstance().logoutAndNotify(this@GroupManagerActivity)
							}
							else -> ToastCompat.show(data.msg)
						}
					}
					
					override fun onError(e : Throwable) {
						// onError ends the stream without onComplete, so the spinner must be
						// stopped here as well.
						ErrorHandler.toastError(e)
						srl_list.isRefreshing = false
					}
				}
			)
	}
	
	private fun showAddTeamDialog() {
		val fragment = AddTeamDialogFragment.newInstance("新建分组", "", 0)
		fragment.successListener = object : AddTeamDialogFragment.SuccessListener {
			override fun onSuccess() {
				// Reloads this list and tells other RxBus subscribers that the groups changed.
				onRefresh()
				RxBus.getIntanceBus().post("GROUP_RESET")
			}
			
		}
		fragment.show(supportFragmentManager,"")
	}
	
	private fun updateGroupNodes(updateList : ArrayList<PlantSimpleInfo>) {
		
		val map = HashMap<String,Any>()
		map += ("Token" to LocalData.getInstance().userInfo.token)
		map += ("UserId" to LocalData.getInstance().userInfo.tel)
		map += ("Phone" to LocalData.getInstance().userInfo.tel)
		map += ("GroupInfos" to updateList)
		
		RetrofitUtil.createDeviceApi()
			.updateEquipmentGroupNodes(map)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe (
				object : Observer<DataResult<*>> {
					
					override fun onComplete() {
						srl_list.isRefreshing = false
					}
					
					override fun onSubscribe(d : Disposable) {
						compositeDisposable.add(d)
					}
					
					override fun onNext(data : DataResult<*> ) {
						when ( data.rescode ) {
							"00" -> {
								setResult(200)
								this@GroupManagerActivity.finish()
							}
							"09" -> {
								BaseApplication.getInstance().logoutAndNotify(this@GroupManagerActivity)
							}
							else -> { }
						}
						ToastCompat.show(data.msg)
					}
					
					override fun onError(e : Throwable) {
						ErrorHandler.toastError(e)
						srl_list.isRefreshing = false
					}
				}
			)
	}
	
	private fun setView() {
		
		setTitleBarName("选择分组")
		
		setBackClickListener(null)
		
		setTitleBarRightText(0,"新增分组",View.OnClickListener{
			showAddTeamDialog()
		})
		
		// Pulling down calls this activity's onRefresh, the same path as the first load.
		srl_list.setOnRefreshListener(this)
		
		rcv_list.run {
			layoutManager = LinearLayoutManager(this@GroupManagerActivity)
			addItemDecoration(RecycleViewDivider(this@GroupManagerActivity, LinearLayoutManager.VERTICAL, true))
		}
		rcv_list.adapter = groupAdapter
		
		// The position indexes groupAdapter.data directly. For example, tapping the third row
		// returns data[2]'s ID and name.
		rcv_list.addOnItemTouchListener(object : OnItemClickListener(){
			override fun onSimpleItemClick(adapter : BaseQuickAdapter<*,*>?, view : View?, position : Int) {
				// return the chosen group to the caller
				setResult(
					200,
					Intent().apply {
						putExtra(
							"id",
							groupAdapter.data[position].ID
						)
						putExtra(
							"name",
							groupAdapter.data[position].name
						)
					}
				)
				finish()
			}
		})
		
	}
	
	override fun onCreate(savedInstanceState : Bundle?) {
		super.onCreate(savedInstanceState)
		
		setContentView(R.layout.digital_only_list)
		
		setView()
		// Starts the first load through the same path as a pull to refresh.
		onRefresh()
		
	}
	
	override fun onRefresh() {
		
		// Posting queues the work on the view's UI thread. onCreate therefore returns before the
		// spinner is shown and the request starts.
		srl_list.post (
			Runnable {
				srl_list.isRefreshing = true
				loadTeams()
			}
		)
	}
	
}
