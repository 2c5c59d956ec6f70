/*
 * Runs a two-step password reset by launching the same activity twice. With "type" 0 it shows
 * layout1, checks the phone and code, and calls forgetPassWord. If rescode is "00", it starts
 * itself again with type 1 and the phone in "tel", using request code 10. With type 1 it shows
 * layout2, sends the new password through editPassWord, and on success finishes with result 200
 * plus "phone" and "psw". onActivityResult passes that 200 result on through the first instance,
 * so the original caller receives it and both screens close.
 */
package hence.matrix.user.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import io.reactivex.disposables.Disposable
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.GetYzmHelper
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.user.R
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.user_activity_forget_psw.*

class ForgetPswActivity : BaseLoginActivity(), View.OnClickListener {

    // 0 is the phone and code step, and 1 is the new-password step. It is set from the "type"
    // extra in setView.
    private var pageType: Int = 0
    private var phoneNumber: String? = null
    private var verifyCode: String? = null
    private var newPassword: String? = null

    /**
     * 校验短信验证码
     */
    private fun submitForgetPassword() {
        if (!CommonUtils.checkPhone(et_log_phone)) {
            return
        }

        if (!CommonUtils.checkEmpty(et_log_yzm, "验证码")) {
            return
        }
        phoneNumber = et_log_phone.text.toString().trim()
        verifyCode = et_log_yzm.text.toString().trim()
        // Dismissed in onComplete or onError, whichever ends the stream.
        getLoadingDialog().show()
        RetrofitUtil.createApiService().forgetPassWord(phoneNumber, verifyCode)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<DataResult<*>> {
                override fun onNext(response: DataResult<*>) {
                    // Only rescode "00" moves to the next step. Any other code just shows the
                    // server message.
                    if (response.rescode == "00") {
                        // Opens a new instance for step two instead of swapping layouts in this
                        // one.
                        Intent(this@ForgetPswActivity, ForgetPswActivity::class.java).apply {
                            putExtra("type", 1)
                            putExtra("tel", phoneNumber)
                            startActivityForResult(
                                this,
                                10
                            )
                        }
                    } else {
                        ToastCompat.show(response.msg)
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
                    // Added to compositeDisposable along with this screen's other subscriptions.
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     * 提交新密码
     */
    private fun submitNewPassword() {
        if (!CommonUtils.checkEmpty(et_log_npsw, "新密码")) {
            return
        }

        newPassword = CommonUtils.getText(et_log_npsw)
        // In step two the phone comes from the "tel" extra set by step one, because layout2 has no
        // phone field.
        phoneNumber = intent.getStringExtra("tel")
        getLoadingDialog().show()
        RetrofitUtil.createApiService().editPassWord(phoneNumber, newPassword)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<DataResult<*>> {
                override fun onNext(response: DataResult<*>) {
                    ToastCompat.show(response.msg)
                    // The message is shown for every response, but only "00" returns result 200
                    // with the phone and new password, then finishes.
                    if (response.rescode == "00") {
                        Intent().apply {
                            putExtra("phone", phoneNumber)
                            putExtra("psw", newPassword)
                            setResult(200, this)
                            finish()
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
     * 绑定控件的监听事件
     */
    private fun bindClickListeners() {
        get_yzm.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        btn_reset.setOnClickListener(this)
        iv_yzm_clear.setOnClickListener(this)
        iv_phone_clear_yzm.setOnClickListener(this)
    }

    /**
     * 初始化控件的值
     */
    private fun setView() {
        // Defaults to 0 when the extra is missing, which selects the first step.
        pageType = intent.getIntExtra("type", 0)
        // "phone" only pre-fills the input. It is a different key from the "tel" passed between
        // the two steps.
        if (intent.hasExtra("phone")) {
            et_log_phone.setText(intent.getStringExtra("phone"))
        }
        setBackClickListener(null)
        // INVISIBLE rather than GONE, so the hidden layout still takes up its space.
        if (pageType == 0) {
            layout2.visibility = View.INVISIBLE
        } else {
            layout1.visibility = View.INVISIBLE
        }
        et_log_yzm.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The clear icon shows only while the code field has text.
                iv_yzm_clear.visibility = if (et_log_yzm.text.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int
            ) {
            }
        })
        cb_see_not.setOnCheckedChangeListener { button, isChecked ->
            et_log_npsw.inputType =
                if (isChecked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Changing inputType can move the caret, so it is put back after the last character.
            et_log_npsw.setSelection(et_log_npsw.text.toString().length)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_forget_psw)
        setView()
        bindClickListeners()
        // A fixed offset of -80 dp converted to pixels: the container moves up by that amount each
        // time the keyboard opens.
        bindKeyboardWatcher(layout_login, -ScreenUtils.dip2px(this, 80f))
    }

    override fun onClick(v: View?) {
        // Clicks are dropped when antiShake.check returns true for this view id.
        if (antiShake.check(v?.id)) return
        when (v) {
            get_yzm -> {
                GetYzmHelper(get_yzm, et_log_phone, 2).sendYzm()
            }
            btn_next -> {
                submitForgetPassword()
            }
            btn_reset -> {
                submitNewPassword()
            }
            // The clear icons empty their matching fields.
            iv_yzm_clear -> et_log_yzm.setText("")
            iv_phone_clear_yzm -> et_log_phone.setText("")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result 200 from the step-two instance is relayed, and this instance finishes with
        // the same data. Any other result, such as backing out of step two, leaves step one open.
        if (resultCode == 200) {
            setResult(200, data)
            finish()
        }
    }
}
