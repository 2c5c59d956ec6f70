/*
 * Collects a credit card application and posts it to the server. The city field is filled from a
 * CityChooseActivity result and the sex field from a CustomBDFragment menu, both opened in
 * onClick. The title bar's right button validates the fields and only then calls
 * submitApplication. submitApplication shows a loading dialog, sends the trimmed values through an
 * RxJava request and answers the response code with a closing dialog, a logout or a toast.
 */
package hence.matrix.lease.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.lease.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.CityChooseActivity
import com.dorlalin.datedialog.CustomBDFragment
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.getTextTrim
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.lease_activity_declaration_card.*

class DeclarationCardActivity : BaseActivityLight(), View.OnClickListener{

    // Reads the views at call time, so the validation in onCreate must pass first; the loading
    // dialog shown here is dismissed in onComplete or onError.
    private fun submitApplication() {
        getLoadingDialog().show()
        val map = HashMap<String, Any>()
        map["Token"] = LocalData.getInstance().userInfo.token
        map["Name"] = et_card_name.getTextTrim()
        map["Tel"] = et_card_phone.getTextTrim()
        map["Company"] = et_card_company.getTextTrim()
        // Only the exact text "男" sends 0; "女" or any other text sends 1.
        map["Sex"] = if (tv_card_sex.getTextTrim() == "男") 0 else 1
        map["City"] = tv_card_city.getTextTrim()
        // Runs the request on the io scheduler and delivers the callbacks on the main thread,
        // where the dialogs and toasts below must run.
        RetrofitUtil.createApiService().creditCardApplication(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<*>> {

                override fun onComplete() {
                    getLoadingDialog().dismiss()
                }
                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                    getLoadingDialog().dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(dataResult: DataResult<*>) {
                    // "00" shows a non-cancelable dialog whose button finishes the activity; "09"
                    // logs the user out and then toasts the server message; any other code only
                    // toasts that message.
                    when (dataResult.rescode) {
                        "00" -> AlertDialog.Builder(this@DeclarationCardActivity)
                            .setMessage("申请已提交")
                            .setCancelable(false)
                            .setPositiveButton("确定"){_, _ -> finish()}
                            .show()
                        "09" -> {
                            BaseApplication.getInstance().logoutAndNotify(this@DeclarationCardActivity)
                            ToastCompat.show(dataResult.msg)
                        }
                        else -> ToastCompat.show(dataResult.msg)
                    }
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the city picker started from onClick
        if (resultCode == 200 && requestCode == 10) {
            // The city is taken only when the picker returns result code 200; a null intent or a
            // missing extra sets the text to null.
            tv_card_city.text = data?.getStringExtra("city")
        }
    }

    override fun onClick(v: View?) {
        // Ignores the click when antiShake.check returns true for this view id.
        if (antiShake.check(v?.id))
            return
        when (v?.id) {
            R.id.tv_city -> {
                // Retargets the activity's own intent to the picker and starts it under request
                // code 10, the code that onActivityResult checks.
                intent.setClass(this, CityChooseActivity::class.java)
                startActivityForResult(intent, 10)
            }
            R.id.tv_sex -> {
                val items = arrayListOf<String>("男", "女")
                val dialog = CustomBDFragment.newInstance()
                dialog.setMenuList(items).setOnItemClickListener { _, _, position ->
                    dialog.dismiss()
                    tv_card_sex.text = items[position]
                }.show(supportFragmentManager, "")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lease_activity_declaration_card)
        setTitleBarName("信用卡申请")
        setBackClickListener(null)
        setTitleBarRightText(0, "提交", View.OnClickListener {
            // && stops at the first failing check, so the fields are checked in the order name,
            // phone, city, sex, company, and submission needs all five to pass.
            if (CommonUtils.checkEmpty(et_card_name, true)
                && CommonUtils.checkPhone(et_card_phone)
                && CommonUtils.checkEmpty(tv_card_city, "请选择城市")
                && CommonUtils.checkEmpty(tv_card_sex, "请选择性别")
                && CommonUtils.checkEmpty(et_card_company, true))
                submitApplication()
        })
        findViewById<TextView>(R.id.titlebar_right).setTextColor(resources.getColor(R.color.red))
        tv_city.setOnClickListener(this)
        tv_sex.setOnClickListener(this)
    }
}
