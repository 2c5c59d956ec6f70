/*
 * Shows the maintenance reminder history for one device. onCreate builds the list and
 * pull-to-refresh views, then calls onRefresh, which shows the spinner and runs loadReminders.
 * loadReminders requests the reminders on an io thread, using the stored user's token and tel and
 * the "deviceId" intent extra, and handles the result on the main thread. A "00" rescode replaces
 * the list contents, while any other code shows the server message. The spinner stops on
 * completion or error.
 */
package hence.matrix.digital.ui.device.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import hence.matrix.digital.R
import hence.matrix.digital.bean.ReminderInfo
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_remind_history.*

/**
 * 设备提醒历史
 */
class RemindHistoryActivity : BaseActivityLight(), SwipeRefreshLayout.OnRefreshListener {

    // Starts empty, so the list shows only the header until the first successful response calls
    // setNewData.
    private var adapter: RemindHistoryAdapter = RemindHistoryAdapter(R.layout.device_item_remind_his, ArrayList())

    private fun loadReminders() {
        // token and tel come through safe calls, so they are passed as null when no user info is
        // stored.
        val observer = RetrofitUtil.createDeviceApi().getUserMaintenanceReminder(1, LocalData.getInstance().userInfo?.token, LocalData.getInstance().userInfo?.tel, intent.getStringExtra("deviceId"))
        observer.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<DataResult<ArrayList<ReminderInfo>>> {
            override fun onComplete() {
                // Clears the spinner after a normal finish, whether onNext got a success or an
                // error code.
                srl_common.isRefreshing = false
            }

            override fun onNext(t: DataResult<ArrayList<ReminderInfo>>) {
                // Only "00" counts as success. Any other code keeps the current list and shows
                // t.msg.
                when (t.rescode) {
                    "00" -> {
                        adapter.setNewData(t.data)
                    }
                    else -> {
                        ToastCompat.show(t.msg)
                    }
                }
            }

            override fun onSubscribe(d: Disposable) {
                // Tracked by the base activity's disposable container
                compositeDisposable.add(d)
            }

            override fun onError(e: Throwable) {
                // Also stops the spinner here, because a failed request ends with onError instead
                // of onComplete.
                srl_common.isRefreshing = false
                ErrorHandler.toastError(e)
            }
        })
    }

    private fun setView() {
        setTitleBarName("历史记录")
        setBackClickListener(null)
        rlv_common.layoutManager = LinearLayoutManager(this)
        rlv_common.adapter = this.adapter
        srl_common.setOnRefreshListener(this)
        // Adds a blank header 20dp tall, converted to pixels, so the first row starts below a gap.
        val tempHeaderView = View(this)
        tempHeaderView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 20f))
        adapter.addHeaderView(tempHeaderView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remind_history)
        setView()
        onRefresh()
    }

    override fun onRefresh() {
        // Posting queues the work on the view's message queue, so the spinner set from onCreate
        // shows once the view is attached; the safe call skips everything if the view is missing.
        srl_common?.post {
            srl_common.isRefreshing = true
            loadReminders()
        }
    }
}
