/*
 * Runs a login screen that offers two modes through a radio group: login with a verification code
 * and login with a password, each with its own phone field. Every clickable view goes to the
 * single onClick, which checks the fields of the selected mode and then calls login2 with mode 0
 * or 1. login2 sends the request off the main thread, stores the first returned user on success,
 * announces the change on RxBus, uploads the push id and closes the screen. The register and
 * forget-password screens are opened for a result, and onActivityResult either closes this screen
 * or logs in again with the returned credentials.
 */
package hence.matrix.user.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route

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

/**
 * Registered under this ARouter path so other modules can open the screen by path instead of by
 * class reference.
 */
@Route(path = "/user/LoginActivity")
class LoginActivity : BaseLoginActivity(), View.OnClickListener {

    /**
     * 登录接口
     * @param mode 1密码登录 0验证码登录
     */
    private fun login2(phone: String?, passward: String?, mode: Int) {
        // The dialog is shown before subscribing, and either onComplete or onError dismisses it,
        // since only one of them ends the stream.
        getLoadingDialog().show()
        // The mode goes to the server as a string, so 1 becomes "1". The request runs on the io
        // scheduler and the observer callbacks run on the main thread, which lets them touch the
        // dialog and call finish.
        RetrofitUtil.createApiService()
                .login(phone, passward, "temp", "$mode")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<UserInfo>>> {
                    override fun onComplete() {
                        getLoadingDialog().dismiss()
                    }

                    override fun onError(t: Throwable) {
                        getLoadingDialog().dismiss()
                        ErrorHandler.toastError(t)
                    }

                    override fun onNext(result: DataResult<ArrayList<UserInfo>>) {
                        // Only the code "00" counts as success. Any other code shows the server's
                        // msg and leaves the screen open for another try.
                        if ("00" == result.rescode) {
                            // Only the first user in the list is kept. When data is null, a null
                            // user is stored and the push id upload gets a null token.
                            val userInfo = if (result.data != null) result.data!![0] else null
                            LocalData.getInstance().setUserInfo(userInfo)
                            // Posts the plain string "userinfo" so RxBus subscribers can reload
                            // user state before this screen closes.
                            RxBus.getIntanceBus().post("userinfo")
                            BaseApplication.getInstance().uploadPushId(userInfo?.token)
                            finish()
                        } else {
                            ToastCompat.show(result.msg)
                        }
                    }

                    // The subscription is kept in the base class's compositeDisposable so it can
                    // be disposed together with the others held there.
                    override fun onSubscribe(disposable: Disposable) {
                        compositeDisposable.add(disposable)
                    }
                })
    }

    /**
     * 点击获取验证码
     */
    private fun sendVerifyCode() {
        if (CommonUtils.checkPhone(findViewById<EditText>(R.id.et_log_phone))) {
            // A new helper is built on each click from the code button and the phone field of the
            // code tab. It only runs after checkPhone accepts the number.
            val helper = GetYzmHelper(findViewById<TextView>(R.id.get_yzm), findViewById<EditText>(R.id.et_log_phone), 1)
            //调取后台获取验证码接口
            helper.sendYzm(null)
        }
    }


    /**
     * Handles every view registered in bindClickListeners. Ids that match no branch do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
        //去注册
            R.id.tv_log_msg -> {
                // Assigning intent replaces the activity's own intent, so getIntent() on the next
                // line returns the register intent. Request code 10 is matched in
                // onActivityResult.
                intent = Intent(this, RegisterActivity::class.java)
                startActivityForResult(getIntent(), 10)
            }
        //获取验证码
            R.id.get_yzm -> {
                sendVerifyCode()
            }
        //登录
            R.id.btn_action -> {
                // The checked radio button decides which pair of fields is read. If no button is
                // checked, nothing is sent.
                when (findViewById<RadioGroup>(R.id.tablayout_login)?.checkedRadioButtonId) {
                    R.id.rb_yzm -> {
                        /*查询手机号是否合法，情况正常请求网络
                        登陆成功结束界面，登陆失败吐司提示*/
                        if (CommonUtils.checkPhone(findViewById<EditText>(R.id.et_log_phone)) && CommonUtils.checkEmpty(findViewById<EditText>(R.id.et_log_yzm), "验证码")) {
                            // Mode 0 sends the code as the second argument. Because &&
                            // short-circuits, the empty-code toast appears only after the phone
                            // passes its check.
                            login2(CommonUtils.getText(findViewById<EditText>(R.id.et_log_phone)), CommonUtils.getText(findViewById<EditText>(R.id.et_log_yzm)), 0)
                        }
                    }
                    R.id.rb_psw -> {
                        if (CommonUtils.checkPhone(findViewById<EditText>(R.id.et_psw_phone)) && CommonUtils.checkEmpty(findViewById<EditText>(R.id.et_log_psw), "密码")) {
                            login2(CommonUtils.getText(findViewById<EditText>(R.id.et_psw_phone)), CommonUtils.getText(findViewById<EditText>(R.id.et_log_psw)), 1)
                        }
                    }
                }

            }
        //忘记密码
            R.id.tv_login_forget -> {
                // The forget-password screen starts with the phone from the password tab, and
                // request code 20 routes its result back to a password login.
                intent = Intent(this, ForgetPswActivity::class.java)
                intent?.putExtra("phone", CommonUtils.getText(findViewById<EditText>(R.id.et_psw_phone)))
                startActivityForResult(getIntent(), 20)
            }
        //清空输入验证码
            R.id.iv_yzm_clear -> {
                findViewById<EditText>(R.id.et_log_yzm)?.setText("")
            }
        //清空输入手机号
            R.id.iv_phone_clear_yzm -> {
                findViewById<EditText>(R.id.et_log_phone)?.setText("")
            }
            R.id.iv_phone_clear_psw -> {
                findViewById<EditText>(R.id.et_psw_phone)?.setText("")
            }
        }
    }

    private fun setView() {
        setBackClickListener(null)
        // A stored user's tel fills both phone fields, so either tab opens with it.
        val userInfo = LocalData.getInstance().getUserInfo()
        if (userInfo != null) {
            userInfo.tel?.let {
                findViewById<EditText>(R.id.et_psw_phone)?.setText(it)
                findViewById<EditText>(R.id.et_log_phone)?.setText(it)
            }
        }
        findViewById<CheckBox>(R.id.cb_see_not)?.setOnCheckedChangeListener { _, isChecked ->
            findViewById<EditText>(R.id.et_log_psw)?.apply {
                // Switches between the visible and hidden password variants. The selection is then
                // moved to the end so the cursor stays after the last character.
                inputType = if (isChecked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                setSelection(text.toString().length)
            }
        }
        findViewById<EditText>(R.id.et_log_yzm)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // Only the code field has this watcher: its clear icon is GONE while the field is
            // empty and VISIBLE otherwise.
            override fun afterTextChanged(editable: Editable) {
                findViewById<ImageView>(R.id.iv_yzm_clear)?.apply {
                    visibility = if (CommonUtils.getText(this@LoginActivity.findViewById<EditText>(R.id.et_log_yzm)).isEmpty()) View.GONE else View.VISIBLE
                }
            }
        })
        // Switching tabs shows one include and makes the other INVISIBLE, which keeps its layout
        // space. It also copies the trimmed phone from the tab being left, so a number typed on
        // one tab carries over.
        findViewById<RadioGroup>(R.id.tablayout_login)?.setOnCheckedChangeListener { _, checkId ->
            if (checkId == R.id.rb_yzm) {
                findViewById<View>(R.id.include1)?.visibility = View.VISIBLE
                findViewById<View>(R.id.include2)?.visibility = View.INVISIBLE
                val phone = findViewById<EditText>(R.id.et_log_phone)
                if (phone != null) {
                    val s = (findViewById<EditText>(R.id.et_psw_phone))?.text.toString()
                    phone.setText(s.trim())
                }
            } else {
                findViewById<View>(R.id.include1)?.visibility = View.INVISIBLE
                findViewById<View>(R.id.include2)?.visibility = View.VISIBLE
                val phone = findViewById<EditText>(R.id.et_psw_phone)
                if (phone != null) {
                    val s = (findViewById<EditText>(R.id.et_log_phone))?.text.toString()
                    phone.setText(s.trim())
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 is handled. Code 10 means registration finished, so this screen
        // closes. Code 20 logs in with the phone and psw extras in password mode 1.
        if (resultCode == 200) {
            if (requestCode == 10) {
                //注册成功
                finish()
            } else if (requestCode == 20) {
                //忘记密码成功
                val phone = data?.getStringExtra("phone")
                val psw = data?.getStringExtra("psw")
                login2(phone, psw, 1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setView, bindClickListeners and the keyboard watcher,
        // because all of them look up views by id.
        setContentView(R.layout.user_activity_login)
        setView()
        bindClickListeners()
        bindKeyboardWatcherForView(findViewById<ConstraintLayout>(R.id.layout_login), findViewById<Button>(R.id.btn_action))

    }

    private fun bindClickListeners() {
        // These lookups have no null check, unlike the ?. lookups elsewhere, so each of these
        // views must exist in user_activity_login.
        findViewById<TextView>(R.id.tv_log_msg).setOnClickListener(this)
        findViewById<TextView>(R.id.get_yzm).setOnClickListener(this)
        findViewById<Button>(R.id.btn_action).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_forget).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_yzm_clear).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_phone_clear_yzm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_phone_clear_psw).setOnClickListener(this)
    }
}
