/*
 * Runs the sign-up screen. It validates the phone, verification code and password, then posts them
 * with an optional referrer to the register API. The request runs on the IO scheduler and its
 * result is handled on the main thread. On success it saves the returned user, posts "userinfo" on
 * RxBus, returns result 200 and finishes. The referrer field can also be filled by a scan screen
 * opened for request 666, whose answer arrives in onActivityResult.
 */
package hence.matrix.user.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.UserInfo
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.GetYzmHelper
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.user.R

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.user_activity_register.*

class RegisterActivity : BaseLoginActivity(), View.OnClickListener {

    private fun submitRegister() {
        // The checks short-circuit left to right, so only the first invalid field is reported, and
        // the agreement box is checked only after all three fields pass.
        if (CommonUtils.checkPhone(et_log_phone)
            && CommonUtils.checkEmpty(et_log_yzm, "验证码")
            && CommonUtils.checkEmpty(et_log_psw, "密码")
        ) {
            if (!tv_agree1.isChecked) {
                ToastCompat.show("您还未同意我们的注册协议")
                return
            }
            // Values are nullable so that a blank referrer is sent as null rather than as an empty
            // string.
            val map = hashMapOf<String, String?>()
            val phone = et_log_phone.text.toString().trim()
            val yzm = et_log_yzm.text.toString().trim()
            val psw = et_log_psw.text.toString().trim()
            val recommend = et_log_recommend.text.toString().trim()
            // The dialog shown here is dismissed only in onError or onComplete.
            getLoadingDialog().show()
            map["Tel"] = phone
            map["PassWord"] = psw
            map["VerificationCode"] = yzm
            map["PushId"] = "temp"
            map["Reference"] = if (recommend.isEmpty()) null else recommend
            RetrofitUtil.createApiService()
                .register(map)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<UserInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        // Adds the subscription to the activity's compositeDisposable.
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        getLoadingDialog().dismiss()
                        ErrorHandler.toastError(e)
                    }

                    override fun onComplete() {
                        getLoadingDialog().dismiss()
                    }

                    override fun onNext(scResult: DataResult<ArrayList<UserInfo>>) {
                        // The server message is shown for every response, whether or not
                        // registration succeeded.
                        ToastCompat.show(scResult.msg)
                        // Only rescode "00" counts as success, and only the first UserInfo in the
                        // returned list is used.
                        if (scResult.rescode == "00") {
                            val info = scResult.data?.get(0)
                            BaseApplication.getInstance().uploadPushId(info?.token)
                            LocalData.getInstance().userInfo = info
                            RxBus.getIntanceBus().post("userinfo")
                            // Result code 200 tells the calling screen that registration
                            // completed.
                            setResult(200)
                            finish()
                        }
                    }
                })
        }
    }

    private fun sendVerificationCode() {
        // No code is requested until the phone number passes validation.
        if (CommonUtils.checkPhone(et_log_phone)) {
            val helper = GetYzmHelper(
                get_yzm,
                et_log_phone,
                0
            )
            helper.sendYzm(null)
        }
    }

    private fun setView() {
        setBackClickListener(null)
        // Toggles between showing and hiding the password
        cb_see_not.setOnCheckedChangeListener { _, b ->
            et_log_psw.inputType =
                if (b) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            // Changing inputType can move the cursor, so it is put back at the end; with "abc"
            // typed, the selection becomes 3.
            et_log_psw.setSelection(et_log_psw.text.toString().length)
        }
        get_yzm.setOnClickListener(this)
        btn_register.setOnClickListener(this)
        iv_bind.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 666 matches the request code passed when the scan screen is opened from iv_bind, and its
        // "ewm" extra becomes the referrer.
        if (resultCode == 200 && requestCode == 666) {
            et_log_recommend.setText(data!!.getStringExtra("ewm"))
        }
    }

    override fun onClick(view: View?) {
        // When antiShake.check returns true, the click is dropped before any action runs.
        if (antiShake.check(view?.id)) return
        when (view?.id) {
            R.id.get_yzm -> sendVerificationCode()
            R.id.btn_register -> submitRegister()
            R.id.iv_bind -> ARouter.getInstance().build("/library/ScanActivity").withBoolean("ewm", true)
                .withString("title", "添加推荐人").navigation(this, 666)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_register)
        // The synthetic view references need the layout set first, so setView must follow
        // setContentView.
        setView()
        bindKeyboardWatcherForView(layout_login, btn_register)
    }

}
