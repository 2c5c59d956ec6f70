/*
 * Screen where a signed-in user types feedback and submits it. The button click reads the text
 * field, shows the loading dialog from BaseActivity and sends the trimmed text with the stored
 * token on an IO thread, handling the reply on the main thread. The reply code picks the outcome:
 * a confirmation dialog, a toast followed by logout, or a plain toast. The loading dialog is
 * dismissed on completion or on error, and the subscription joins BaseActivity's
 * compositeDisposable.
 */
package hence.matrix.manual.ui.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FeedBackActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        val s = findViewById<EditText>(R.id.et_feedback).text.toString()
        // Blank or whitespace-only input returns here before the loading dialog is shown, so
        // nothing is sent and no message appears.
        if (s.trim() == ""){
            return
        }
        loadingDialog.show()
        // The field is read and trimmed again at send time, so "  hi " is sent as "hi"; when there
        // is no stored user info the token argument is null.
        RetrofitUtil.createApiService().submitFeedback(LocalData.getInstance().userInfo?.token,findViewById<EditText>(R.id.et_feedback).text.toString().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<DataResult<*>>{
                override fun onNext(t: DataResult<*>) {
                    // "00" means success, "09" shows the server message and then logs the user out
                    // through the application object, and any other code only shows the message.
                    when(t.rescode){
                        "00" ->{
                            showSuccessDialog()
                        }
                        "09" ->{
                            ToastCompat.show(t.msg)
                            BaseApplication.getInstance().logoutAndNotify(this@FeedBackActivity)
                        }
                        else -> {
                            ToastCompat.show(t.msg)
                        }
                    }

                }

                // This runs after onNext, so on success the loading dialog closes while the
                // confirmation dialog stays open.
                override fun onComplete() {
                    loadingDialog.dismiss()
                }

                override fun onError(e: Throwable) {
                    loadingDialog.dismiss()
                    ErrorHandler.toastError(e)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_feed_back)
        setBackClickListener(null)
        setTitleBarName("意见反馈")
        findViewById<Button>(R.id.btn_feedback).setOnClickListener(this)
    }

    /**
     * The dialog cannot be cancelled, so the confirm button is the only way to close it, and that
     * button also finishes the activity.
     */
    fun  showSuccessDialog(){
      AlertDialog.Builder(this).setMessage("您的反馈已提交").setCancelable(false)
          .setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->
              finish()
          }).show()
    }
}
