/*
 * Shows the value passed in the "ewm" intent extra and, on a button tap, sends the displayed text
 * with the stored user token to the bindReferrer API. onCreate fills the text view and wires the
 * button only when that extra is present. bindReferrer2 runs the request on the IO scheduler and
 * handles its outcome on the main thread. A response toasts its message and closes the screen,
 * while an error only toasts. The subscription is registered with the base class's
 * compositeDisposable.
 */
package hence.matrix.library.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import hence.matrix.library.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BindContactActivity : BaseActivityLight() {

    /**
     * Assigned only when the extra exists; it is read only right after that assignment, so the
     * lateinit is never read unset.
     */
    private lateinit var ewmValue: String

    /**
     * Sends the text view's trimmed contents rather than ewmValue, so what is submitted is
     * whatever the view shows when the tap happens.
     */
    private fun bindReferrer2() {
        val map = HashMap<String, String>()
        val num = findViewById<TextView>(R.id.tv_num).text.toString().trim()
        map["Reference"] = num
        val userInfo = LocalData.getInstance().userInfo
        map["token"] = userInfo.token
        val api = RetrofitUtil.createApiService()
        api.bindReferrer(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    // Any emitted result closes the screen, whatever its content, after its msg is
                    // toasted.
                    override fun onNext(result: DataResult<*>) {
                        ToastCompat.show(result.msg)
                        finish()
                    }

                    // Errors are shown to the user and the screen stays open.
                    override fun onError(e: Throwable) {
                        // Falls back to fixed text when the exception carries no message.
                        ToastCompat.show(e.message ?: "绑定失败")
                    }

                    override fun onComplete() {}
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bindcontact)
        setBackClickListener(null)
        setTitleBarName("扫一扫，绑定推荐人")
        val ewm = intent.getStringExtra("ewm")
        // Without the extra the button gets no listener, so tapping it does nothing.
        if (ewm != null) {
            ewmValue = ewm
            findViewById<TextView>(R.id.tv_num).text = ewmValue
            findViewById<Button>(R.id.btn_scan).setOnClickListener {
                // Taps for which the base class's antiShake check returns true are dropped, so
                // rapid taps do not send repeated requests.
                if (antiShake.check())
                    return@setOnClickListener
                bindReferrer2()
            }
        }
    }
}
