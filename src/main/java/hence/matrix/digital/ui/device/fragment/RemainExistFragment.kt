/*
 * Shows the maintenance reminder already saved for one device, loaded from the device API, and
 * lets the user delete it. loadReminder runs when the view is created, and again when the fragment
 * is shown while refreshable is set; a "00" result with at least one item fills the card through
 * showReminder and clears refreshable. The delete icon opens a confirmation dialog, then
 * deleteReminder; on success it sets refreshable, hides the card and asks SetReminderActivity to
 * switch to "SetReminderFragment". For type 1 reminders it also removes the calendar event once
 * calendar permission is granted. reminderInfo, set by showReminder, is the state the delete path
 * reads, and every API subscription goes into the inherited compositeDisposable.
 */
package hence.matrix.digital.ui.device.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.tbruyelle.rxpermissions2.RxPermissions

import hence.matrix.digital.R
import hence.matrix.digital.bean.ReminderInfo
import hence.matrix.digital.retrofit.ErrorHandler
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.digital.ui.device.activity.SetReminderActivity
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.CalendarUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.Permission
import hence.matrix.library.utils.toast.ToastCompat

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class RemainExistFragment : BaseFragment() {
    /**
     * Set from the arguments in onCreate, becoming "" if the key is absent; if arguments is null
     * it stays uninitialized and reading it throws.
     */
    lateinit var deviceId: String
    /**
     * Null until a load succeeds with data; deleteReminder and deleteCalendarRemind read it to
     * choose and locate the calendar event.
     */
    var reminderInfo: ReminderInfo? = null
    companion object Factory {
        /**
         * The id travels in the arguments bundle rather than a constructor so the framework can
         * restore it when it recreates the fragment.
         */
        fun newInstance(deviceId: String): RemainExistFragment {
            val fragment = RemainExistFragment()
            val args = Bundle()
            args.putString("deviceId", deviceId)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            deviceId = it.getString("deviceId") ?: ""
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remain_exist, container, false)
    }
    /**
     * Reloads only while refreshable is true: a successful delete sets it and a successful load
     * clears it, so showing the fragment again after a delete fetches fresh data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (refreshable && !hidden) {
            loadReminder()
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadReminder()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * The host must be a BaseActivity, or the cast throws; the request sends 0, the stored token,
     * phone and deviceId, and runs on the io scheduler with results on the main thread.
     */
    private fun loadReminder() {
        val baseActivity = activity as BaseActivity
        baseActivity.loadingDialog.show()
        val apiServices = RetrofitUtil.createDeviceApi()
        apiServices.getUserMaintenanceReminder(0, LocalData.getInstance().userInfo?.token,
                LocalData.getInstance().userInfo?.tel, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<ReminderInfo>>> {
                    override fun onSubscribe(disposable: Disposable) {
                        // Kept in the fragment's compositeDisposable so the request is tied to the
                        // fragment rather than left running on its own.
                        compositeDisposable.add(disposable)
                    }
                    override fun onNext(result: DataResult<ArrayList<ReminderInfo>>) {
                        // Only the first reminder in the list is shown; null or empty data leaves
                        // the card and refreshable unchanged, and any code other than "00" shows
                        // the server message.
                        when (result.rescode) {
                            "00" -> {
                                result.data?.firstOrNull()?.let {
                                    showReminder(it)
                                    requireView().findViewById<FrameLayout>(R.id.cardview).visibility = View.VISIBLE
                                    refreshable = false
                                }
                            }
                            else -> {
                                ToastCompat.show(result.msg)
                            }
                        }
                    }
                    // RxJava ends a stream with either onError or onComplete, never both, so the
                    // loading dialog is dismissed in each.
                    override fun onError(e: Throwable) {
                        (activity as BaseActivity).loadingDialog.dismiss()
                        ErrorHandler.toastError(e)
                    }
                    override fun onComplete() {
                        (activity as BaseActivity).loadingDialog.dismiss()
                    }
                })
    }
    /**
     * Type 0 is the working-hours mode, with hours and start time; any other type shows the chosen
     * end date only. Times arrive as "yyyy-MM-dd HH:mm:ss" and are reformatted with M and d, so a
     * month of 05 prints as 5.
     */
    private fun showReminder(it: ReminderInfo) {
        reminderInfo = it
        try {
            if (it.type == 0) {
                requireView().findViewById<TextView>(R.id.tv_remind_title).text = "设置时长：" + it.hours + "小时"
                requireView().findViewById<TextView>(R.id.tv_remind_time).text = "开始时间：" + SimpleDateFormat("yyyy年M月d日")
                        .format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(it.startTime))
                requireView().findViewById<TextView>(R.id.tv_remind_ing).text = "设置方式：根据设备有效工作时长"
                requireView().findViewById<TextView>(R.id.tv_remind_time).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_remind_time).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_remind_title).text = "已设置" + SimpleDateFormat("yyyy年M月d日")
                        .format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(it.endTime)) + "的提醒\n我们将提前给您推送提醒通知"
                requireView().findViewById<TextView>(R.id.tv_remind_ing).text = "设置方式：日历选择设置提醒"
            }
            // updateTime uses a different pattern, with a literal T and milliseconds; any parse
            // failure here or above jumps to the catch and is shown as a toast, leaving later
            // fields unfilled.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(it.updateTime)
            requireView().findViewById<TextView>(R.id.tv_remind_uptime).text =
                    "设置时间：" + SimpleDateFormat("yyyy年M月d日").format(date)
        } catch (e: Exception) {
            ToastCompat.show(e.message)
        }
        // Attached outside the try so the delete icon works even when a date failed to parse.
        requireView().findViewById<ImageView>(R.id.iv_delete_remind).setOnClickListener(DeleteClickListener())
    }
    /**
     * The deviceId parameter shadows the field; the click listener passes the id from the host
     * activity's intent.
     */
    private fun deleteReminder(deviceId: String) {
        (activity as? BaseActivity)?.loadingDialog?.show()
        val apiServices = RetrofitUtil.createDeviceApi()
        apiServices.delReminder(LocalData.getInstance().userInfo.tel, LocalData.getInstance().userInfo.token, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onSubscribe(disposable: Disposable) {
                        compositeDisposable.add(disposable)
                    }
                    @SuppressLint("SimpleDateFormat")
                    override fun onNext(t: DataResult<*>) {
                        if (t.rescode == "00") {
                            refreshable = true
                            // INVISIBLE keeps the card's layout space while hiding the deleted
                            // reminder.
                            requireView().findViewById<FrameLayout>(R.id.cardview).visibility = View.INVISIBLE
                            (activity as SetReminderActivity).switchFragment("SetReminderFragment")
                            if (reminderInfo != null) {
                                reminderInfo?.run {
                                    // Only type 1 reminders come from a calendar date, so only
                                    // they have a calendar event to remove.
                                    if (type.toInt() == 1) deleteCalendarRemind()
                                }
                            }
                        } else {
                            ToastCompat.show(t.msg)
                        }
                    }
                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                        (activity as? BaseActivity)?.loadingDialog?.dismiss()
                    }
                    override fun onComplete() {
                        (activity as? BaseActivity)?.loadingDialog?.dismiss()
                    }
                })
    }
    //获得日历权限后删除日历中的维保提醒
    private fun deleteCalendarRemind() {
        // RxPermissions needs the activity, so nothing happens once the fragment is detached.
        if (activity != null) {
            val rxPermissions = RxPermissions(activity!!)
            //日历权限
            rxPermissions.request(*Permission.CALENDAR)
                    .subscribe(object : Observer<Boolean> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onNext(t: Boolean) {
                            if (t) {
                                // The event to delete is identified by this title, text and the
                                // endTime in milliseconds handed to CalendarUtils.
                                val title = deviceId + "维保到期提醒"
                                val text = "设备" + deviceId + "的维保提醒时间已到"
                                val dateStr = reminderInfo?.endTime
                                // Parsed in the default time zone into epoch milliseconds.
                                val triggerTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr).time //提醒目标时间
                                CalendarUtils.deleteCalendarEventRemind(context, title, text, triggerTime, EmptyRemindListener())
                            }
                        }
                        override fun onError(e: Throwable) {}
                        override fun onComplete() {}
                    })
        }
    }
    /**
     * Takes the device id from the host activity's intent and does nothing if it is missing; the
     * delete runs only after the positive button is pressed.
     */
    private inner class DeleteClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            activity?.let {
                val s = it.intent?.getStringExtra("deviceId") ?: return
                context?.let {
                    AlertDialog.Builder(it)
                            .setMessage("确认删除提醒？")
                            .setPositiveButton("删除") { _, _ ->
                                deleteReminder(s)
                            }.show()
                }
            }
        }
    }
    /**
     * The result of the calendar deletion is ignored; the server-side delete has already succeeded
     * by then.
     */
    private class EmptyRemindListener : CalendarUtils.onCalendarRemindListener {
        override fun onFailed(error_code: CalendarUtils.onCalendarRemindListener.Status?) {}
        override fun onSuccess() {}
    }
}
