/*
 * Lets a user set a maintenance reminder for one device by switching among four fragments kept in
 * a map keyed by tag. onCreate builds the fragments, or reuses restored ones, for the deviceId
 * extra. setView then wires the confirm button, and checkExistingReminder asks the server which
 * fragment to show first. On confirm, the visible hour or calendar fragment supplies the values
 * for sendSetReminder. A successful date-type request then asks for calendar permission and adds a
 * system calendar event before showing the existing-reminder fragment. currentFragmentKey and the
 * confirm button's visibility track the shown fragment and steer the back key.
 */
package hence.matrix.digital.ui.device.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.tbruyelle.rxpermissions2.RxPermissions
import hence.matrix.digital.R
import hence.matrix.digital.bean.ReminderInfo
import hence.matrix.digital.retrofit.ErrorHandler
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.digital.ui.device.fragment.RemainCalenderFragment
import hence.matrix.digital.ui.device.fragment.RemainExistFragment
import hence.matrix.digital.ui.device.fragment.RemainHourFragment
import hence.matrix.digital.ui.device.fragment.SetReminderFragment
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.CalendarUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.Permission
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 设置维保提醒
 */
class SetReminderActivity : BaseActivityLight() {

    /**
     * Set only in onCreate; if the intent lacks the extra, onCreate returns early and this stays
     * uninitialized.
     */
    private lateinit var deviceId: String

    //fragments
    private var fragments = HashMap<String, BaseFragment>()
    /**
     * Changed only by switchFragment; the confirm button reads it to choose which fragment's
     * values to send.
     */
    private var currentFragmentKey = FRAGMENT_SET_REMINDER

    /**
     * 检查是否已经设置了维保提醒
     */
    private fun checkExistingReminder() {
        // Shown here and dismissed in onComplete or onError.
        getLoadingDialog().show()
        RetrofitUtil.createDeviceApi()
            .getUserMaintenanceReminder(
                0,
                LocalData.getInstance().userInfo?.token,
                LocalData.getInstance().userInfo?.tel, deviceId
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ArrayList<ReminderInfo>>> {
                override fun onNext(response: DataResult<ArrayList<ReminderInfo>>) {
                    response.apply {
                        // "01" means no reminder yet, so the set-reminder fragment is shown; "00"
                        // means one exists; any other code toasts the server message (msg here
                        // resolves to response.msg).
                        when (response.rescode) {
                            "01" -> switchFragment(FRAGMENT_SET_REMINDER)
                            "00" -> switchFragment(FRAGMENT_REMAIN_EXIST)
                            else -> ToastCompat.show(msg)
                        }
                    }
                }

                override fun onComplete() {
                    getLoadingDialog().dismiss()
                }

                override fun onError(throwable: Throwable) {
                    getLoadingDialog().dismiss()
                    ErrorHandler.toastError(throwable)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }


    /**
     * 添加提醒到系统日历
     */
    private fun addReminderToCalendar(calendar: Calendar) {
        // RxPermissions emits one Boolean, true only when every requested calendar permission is
        // granted.
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(*Permission.CALENDAR)
            .subscribe(
                object : Observer<Boolean> {
                    override fun onSubscribe(
                        d: Disposable
                    ) {

                    }

                    override fun onNext(value: Boolean) {
                        if (value) {
                            // Start and end are the same instant, so the event has zero length;
                            // the result is reported through CalendarRemindCallback.
                            CalendarUtils.addCalendarEventRemind(
                                this@SetReminderActivity,
                                "${deviceId}维保到期提醒",
                                "设备${deviceId}的维保提醒时间已到",
                                calendar.timeInMillis,
                                calendar.timeInMillis,
                                0,
                                CalendarRemindCallback()
                            )
                        } else {
                            ToastCompat.show("已经设置提醒推送，日历权限未被允许")
                        }
                    }

                    // Runs whether permission was granted or denied; onError does not switch
                    // fragments.
                    override fun onComplete() {
                        switchFragment(FRAGMENT_REMAIN_EXIST)
                    }

                    override fun onError(
                        e: Throwable
                    ) {
                        ToastCompat.show(e.message)
                    }

                })

    }

    /**
     * 日历提醒回调
     */
    private class CalendarRemindCallback : CalendarUtils.onCalendarRemindListener {
        /**
         * Both outcomes only toast, because the server-side reminder was already saved before this
         * step.
         */
        override fun onFailed(error_code: CalendarUtils.onCalendarRemindListener.Status?) {
            ToastCompat.show("已经设置提醒推送，系统日历添加失败")
        }

        override fun onSuccess() {
            ToastCompat.show("已经设置提醒推送，并添加到系统日历")
        }
    }


    /**
     * 发送设置提醒
     * @param startCalendar
     * @param endCalendar
     * @param hours 工作总时长，按日期提醒时为空
     * @param type 0按时长提醒 1按日期提醒
     */
    private fun sendSetReminder(
        startCalendar: Calendar?,
        endCalendar: Calendar?,
        hours: String,
        type: Int
    ) {
        // userInfo!! throws if no user is stored; StartTime and EndTime are left out of the map
        // when their calendar is null.
        val map =
            HashMap<String, String>().apply {
                put("UserID", LocalData.getInstance().userInfo!!.tel)
                put("Token", LocalData.getInstance().userInfo!!.token)
                put("DeviceID", deviceId)
                if (startCalendar != null) {
                    put(
                        "StartTime",
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            .format(startCalendar.time)
                    )
                }
                if (endCalendar != null) {
                    put(
                        "EndTime",
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            .format(endCalendar.time)
                    )
                }
                // Date-type requests send an empty Hours string.
                put("Hours", hours)
                put("Type", type.toString())
            }
        getLoadingDialog()?.show()
        RetrofitUtil.createDeviceApi().setReminder(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<*>> {
                @SuppressLint("SimpleDateFormat")
                override fun onNext(response: DataResult<*>) {
                    // An empty hours string identifies the date-type request, so the calendar
                    // event uses the calendar fragment's eightAmCalendar, read again here rather
                    // than taken from endCalendar.
                    if (response.rescode == "00") {
                        if (hours.isEmpty()) {
                            val fragment = fragments[FRAGMENT_REMAIN_CALENDER]
                            addReminderToCalendar((fragment as RemainCalenderFragment).eightAmCalendar)
                        } else {
                            // Hour-type success shows the server message and goes straight to the
                            // existing-reminder fragment, with no calendar step.
                            ToastCompat.show(response.msg)
                            switchFragment(FRAGMENT_REMAIN_EXIST)
                        }
                    } else {
                        ToastCompat.show(response.msg)
                    }
                }

                override fun onComplete() {
                    getLoadingDialog()?.dismiss()
                }

                override fun onError(throwable: Throwable) {
                    // Errors leave the current fragment in place so the user can retry.
                    ErrorHandler.toastError(throwable)
                    getLoadingDialog()?.dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    getLoadingDialog()?.show()
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     * 设置View
     */
    private fun setView() {
        setTitleBarName("维保提醒设置").let {
            setBackClickListener(null)
            // Reuses this activity's own intent, so the deviceId extra carries over to the history
            // screen.
            setTitleBarRightText(-1, "历史记录", View.OnClickListener {
                intent.setClass(this@SetReminderActivity, RemindHistoryActivity::class.java)
                startActivity(intent)
            })
        }

        findViewById<Button>(R.id.btn_remind_ok).setOnClickListener {
            // Hour type needs a non-empty total and sends the hour fragment's start calendar with
            // type 0; calendar type sends eightAmCalendar as the end time, an empty hours string
            // and type 1; on any other fragment the click does nothing.
            if (currentFragmentKey == FRAGMENT_REMAIN_HOUR) {
                val fragment = fragments[FRAGMENT_REMAIN_HOUR] as RemainHourFragment
                if (fragment.totalHour.isEmpty()) {
                    // The let block only exists to return from the click lambda after the toast.
                    ToastCompat.show("请输入设备有效工作总时长").let {
                        return@setOnClickListener
                    }
                }
                sendSetReminder(
                    (fragments[FRAGMENT_REMAIN_HOUR] as RemainHourFragment).calendar,
                    null,
                    (fragments[FRAGMENT_REMAIN_HOUR] as RemainHourFragment).totalHour,
                    0
                )
            } else if (currentFragmentKey == FRAGMENT_REMAIN_CALENDER) {
                sendSetReminder(
                    null,
                    (fragments[FRAGMENT_REMAIN_CALENDER] as RemainCalenderFragment).eightAmCalendar,
                    "",
                    1
                )
            }
        }
    }

    /**
     * 只显示key所示的Fragment
     * @param key
     */
    fun showOnlyFragment(key: String) {
        // One transaction shows the target if hidden and hides every other visible fragment; a key
        // not in the map hides them all.
        supportFragmentManager.beginTransaction().apply {
            fragments.forEach { (k, v) ->
                if (k == key) {
                    if (v.isHidden) {
                        this.show(v)
                    }
                } else {
                    if (v.isHidden.not()) {
                        hide(v)
                    }
                }
            }
            commitAllowingStateLoss()
        }
    }

    /**
     * 切换Fragment
     *
     * @param key
     */
    fun switchFragment(key: String) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        // An unknown key returns without touching currentFragmentKey or the button.
        fragments[key]?.apply {
            if (isAdded) {
                // An already added fragment has onResume called directly to refresh it.
                onResume()
            } else {
                // The key becomes the fragment's tag, which onCreate's findFragmentByTag relies on
                // after the activity is recreated.
                beginTransaction.add(R.id.frame_remind, this, key)
            }
            beginTransaction.commitAllowingStateLoss()
        } ?: return
        // Visibility is set in a second transaction, after the add above is committed.
        showOnlyFragment(key)
        currentFragmentKey = key
        findViewById<Button>(R.id.btn_remind_ok).let {
            // Only the two input fragments need the confirm button; this visibility also drives
            // onBackPressed.
            if (key == FRAGMENT_REMAIN_HOUR || key == FRAGMENT_REMAIN_CALENDER) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        findViewById<Button>(R.id.btn_remind_ok).apply {
            // A visible button means an input fragment is showing, so back returns to the
            // set-reminder fragment instead of closing the screen.
            if (visibility == View.VISIBLE) {
                switchFragment(FRAGMENT_SET_REMINDER)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_reminder)
        // A missing extra returns before setView and checkExistingReminder, leaving only the bare
        // layout.
        deviceId = intent.getStringExtra("deviceId")?.also { id ->
            // A fragment that the system restored is kept; only a missing one is made.
            fun restoredOr(tag: String, make: () -> BaseFragment) =
                supportFragmentManager.findFragmentByTag(tag) as? BaseFragment ?: make()
            fragments.apply {
                put(FRAGMENT_SET_REMINDER, restoredOr(FRAGMENT_SET_REMINDER) { SetReminderFragment.newInstance(id) })
                put(FRAGMENT_REMAIN_EXIST, restoredOr(FRAGMENT_REMAIN_EXIST) { RemainExistFragment.newInstance(id) })
                put(FRAGMENT_REMAIN_CALENDER, restoredOr(FRAGMENT_REMAIN_CALENDER) { RemainCalenderFragment.newInstance(id) })
                put(FRAGMENT_REMAIN_HOUR, restoredOr(FRAGMENT_REMAIN_HOUR) { RemainHourFragment.newInstance(id) })
            }
        } ?: return
        setView()
        // No fragment is added until this response arrives, unless some were restored by the
        // system.
        checkExistingReminder()
    }

    companion object {
        /**
         * Each value is both the map key and the fragment manager tag.
         */
        const val FRAGMENT_SET_REMINDER = "SetReminderFragment"
        const val FRAGMENT_REMAIN_EXIST = "RemainExistFragment"
        const val FRAGMENT_REMAIN_CALENDER = "RemainCalenderFragment"
        const val FRAGMENT_REMAIN_HOUR = "RemainHourFragment"
    }
}
