/*
 * Shows a dialog for recording a maintenance entry on a device, then submits it to the server.
 * newInstance stores the device id, update time and start time as arguments, and onCreate reads
 * them back. onViewCreated then calls setView, which parses startTime, so the arguments must
 * already be read by then. Clicking the date text opens a date picker and then a time picker,
 * which together overwrite the shown time. Confirming sends the fields through RetrofitUtil on an
 * IO thread, and a successful response dismisses the dialog and passes the content and parsed time
 * to the SubmitListener.
 */
package hence.matrix.digital.ui.device.fragment

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import hence.matrix.digital.R
import hence.matrix.digital.retrofit.ErrorHandler
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseDialogFragment
import hence.matrix.library.bean.DataResultNew
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.getTextTrim
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_add_weibao_dialog.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * 添加维保记录对话框
 */
class AddWeibaoDialogFragment : BaseDialogFragment(), View.OnClickListener {

    /**
     * Filled from arguments in onCreate; deviceId stays 0 and the strings stay empty when no
     * arguments were set.
     */
    private var deviceId: Int = 0
    private var updateTime: String = ""
    private var startTime: String = ""
    private var listener: SubmitListener? = null

    private var baseActivity: BaseActivity? = null

    /**
     * Holds the parsed startTime, which seeds the initial label and the pickers' default values.
     */
    private var calendar = Calendar.getInstance()

    companion object {
        // Bundle keys here must match the ones read back in onCreate.
        @JvmStatic
        fun newInstance(deviceId: Int, updateTime: String, startTime: String): AddWeibaoDialogFragment {
            return AddWeibaoDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("id", deviceId)
                    putString("updateTime", updateTime)
                    putString("startTime", startTime)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_add_weibao_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity = context!! as BaseActivity
        setView()
    }

    @SuppressLint("SimpleDateFormat")
    private fun setView() {
        // The pattern expects startTime as an ISO-like value with a literal T, and parse throws if
        // startTime does not match, including when it is empty.
        calendar.time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(startTime)
        val hour = calendar[Calendar.HOUR_OF_DAY]
        // Month is zero-based, so it is shifted by one, and minutes are always shown as 00. Hour 9
        // becomes "09:00", while month and day are not padded (month index 2, day 5 give "3-5").
        tv_baoyang_date.text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]} ${if (hour < 10) "0$hour" else "$hour"}:00"
        tv_baoyang_date.setOnClickListener(this)
        tv_baoyang_cancle.setOnClickListener(this)
        tv_baoyang_sure.setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    private fun showDatePicker() {
        baseActivity?.let { hostActivity ->
            DatePickerDialog(hostActivity, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                TimePickerDialog(baseActivity, TimePickerDialog.OnTimeSetListener { _, it, min ->
                    tv_baoyang_date.text = "$year-${month + 1}-$dayOfMonth ${if (it < 10) "0$it" else "$it"}:${if (min < 10) "0$min" else "$min"}"
                }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true).show()

            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).run {
                // Days before startTime cannot be picked in the date picker.
                datePicker.minDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(startTime).time
                show()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A safe cast, so baseActivity becomes null instead of throwing when the host is not a
        // BaseActivity.
        baseActivity = context as? BaseActivity
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = it.attributes
            // Places the dialog a fixed dimension below the top of the screen, together with
            // Gravity.TOP.
            params.y = baseActivity?.resources?.getDimensionPixelSize(R.dimen.dp_180)!!
            params.gravity = Gravity.TOP
            it.attributes = params
            // Back presses and outside touches do not close the dialog, so only the cancel and
            // confirm buttons end it.
            isCancelable = false
            // A touch down anywhere on the dialog hides the soft keyboard of the focused view.
            // Returning false lets the touch still reach the views.
            it.decorView.setOnTouchListener { _, ev ->
                val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (dialog?.currentFocus != null && dialog?.currentFocus?.windowToken != null)
                            manager.hideSoftInputFromWindow(dialog?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }

                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            deviceId = it.getInt("id")
            updateTime = it.getString("updateTime") ?: ""
            startTime = it.getString("startTime") ?: ""
        }
    }

    override fun onClick(v: View?) {
        baseActivity?.antiShake?.check(v)
        when (v?.id) {
            R.id.tv_baoyang_date -> showDatePicker()
            R.id.tv_baoyang_cancle -> dismiss()
            // The id and updateTime come from the arguments, and the time and content are read
            // from the views inside submitWeibao.
            R.id.tv_baoyang_sure -> submitWeibao(deviceId, updateTime)
        }
    }

    private fun submitWeibao(id: Int, updateTime: String) {
        // Request body keys sent to addWeibao. MaintainTime is the label text in "yyyy-M-d HH:mm"
        // style.
        val map = HashMap<String, Any>()
        map["Id"] = id
        map["Token"] = LocalData.getInstance().userInfo.token
        map["UpdateTime"] = updateTime
        map["MaintainTime"] = tv_baoyang_date.getTextTrim()
        map["MaintainContent"] = et_baoyang_content.getTextTrim()
        // The loading dialog is closed in onError or onComplete, whichever ends the stream.
        baseActivity?.loadingDialog?.show()
        RetrofitUtil.createDeviceApi().addWeibao(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<DataResultNew<*>> {
            override fun onSubscribe(d: Disposable) {
                // Adds the subscription to the base class's compositeDisposable.
                compositeDisposable.add(d)
            }

            override fun onError(e: Throwable) {
                ErrorHandler.toastError(e)
                baseActivity?.loadingDialog?.dismiss()
            }

            @SuppressLint("SimpleDateFormat")
            override fun onNext(response: DataResultNew<*>) {
                // An unsuccessful response leaves the dialog open, and only onComplete closes the
                // loading indicator.
                if (response.isSuccess()) {
                    dismiss()
                    // Parses the label back into a Date with "yyyy-MM-dd HH:mm". The lenient
                    // default accepts unpadded month and day, so "3-5 09:00" still parses.
                    listener?.onSubmit(et_baoyang_content.getTextTrim(), SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tv_baoyang_date.getTextTrim()))
                }
            }

            override fun onComplete() {
                baseActivity?.loadingDialog?.dismiss()
            }
        })
    }

    /**
     * Must be set before confirming, otherwise a successful submit only closes the dialog.
     */
    var listenerValue: SubmitListener?
        get() = listener
        set(value) {
            listener = value
        }

    /**
     * Receives the trimmed content and the chosen maintenance time after the server reports
     * success.
     */
    interface SubmitListener {
        fun onSubmit(content: String, date: Date)
    }
}
