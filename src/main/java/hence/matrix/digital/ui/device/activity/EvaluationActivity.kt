/*
 * Screen where the user rates and comments on a repair. setupViews wires the title-bar publish
 * button to submitEvaluation and keeps a description label in step with the star rating.
 * submitEvaluation shows the loading dialog and builds a request from the stored user's token and
 * phone, the intent's id, the stars and the trimmed comment. It posts the request on the io
 * scheduler and handles the reply on the main thread. Success sets result 200 and finishes, while
 * code "09" logs the user out.
 */
package hence.matrix.digital.ui.device.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.SimpleRatingBar
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.getTextTrim
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class EvaluationActivity : BaseActivityLight() {

    private fun setupViews() {
        // The right-hand title-bar text becomes the publish button, so submitting works only after
        // setupViews has run.
        this.setTitleBarRightText(0, "发布") { this.submitEvaluation() }
        this.findViewById<SimpleRatingBar>(R.id.rbar_evalution).setOnRatingChangeListener(object : SimpleRatingBar.OnRatingChangeListener {
            override fun onRatingChange(oldRating: Float, rating: Float) {
                this@EvaluationActivity.findViewById<TextView>(R.id.tv_evaluation_des).text =
                    when (rating.toInt()) {
                        1 -> "很差"
                        2 -> "一般"
                        3 -> "满意"
                        4 -> "非常满意"
                        5 -> "无可挑剔"
                        else -> ""
                    }
            }
        })
    }

    private fun submitEvaluation() {
        super.getLoadingDialog().show()
        val params = HashMap<String, Any>()
        params["Token"] = LocalData.getInstance().userInfo.token
        // The id defaults to 0 when the launching intent carries no "id" extra.
        params["ID"] = this.intent.getIntExtra("id", 0)
        // The server gets whole stars only, so a bar showing 3.5 sends 3.
        params["Star"] = findViewById<SimpleRatingBar>(R.id.rbar_evalution).rating.toInt()
        params["Comment"] = findViewById<EditText>(R.id.et_evaluation).getTextTrim()
        params["Commentator"] = LocalData.getInstance().userInfo.tel
        RetrofitUtil.createApiService().setRepairComment(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<*>> {
                override fun onNext(response: DataResult<*>) {
                    val rescode = response.rescode
                    if (rescode != null) {
                        // Each branch checks the hash first and then confirms with equals, so only
                        // exact codes match. "00" hashes to 48*31+48 = 1536 and "09" to 48*31+57 =
                        // 1545.
                        when (rescode.hashCode()) {
                            1536 -> if (rescode.equals("00")) {
                                // Result code 200 tells the launching screen that the evaluation
                                // was accepted.
                                this@EvaluationActivity.setResult(200)
                                this@EvaluationActivity.finish()
                            }

                            1545 -> if (rescode.equals("09")) {
                                BaseApplication.getInstance()
                                    .logoutAndNotify(this@EvaluationActivity)
                            }
                        }
                    }

                    // The server message is shown for every response, including after a successful
                    // finish or a logout.
                    ToastCompat.show(response.msg)
                }

                // The loading dialog is dismissed here or in onError, since the stream ends
                // through exactly one of them.
                override fun onComplete() {
                    this@EvaluationActivity.getLoadingDialog().dismiss()
                }

                override fun onError(throwable: Throwable) {
                    ErrorHandler.toastError(throwable)
                    this@EvaluationActivity.getLoadingDialog().dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    // Holding the subscription in the base activity's compositeDisposable ties it
                    // to that container instead of leaving it loose.
                    this@EvaluationActivity.compositeDisposable.add(d)
                }
            })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_evaluation)
        super.setBackClickListener(null)
        super.setTitleBarName("评价")
        this.findViewById<TextView>(R.id.titlebar_right).setTextColor(this.resources.getColor(R.color.red))
        this.setupViews()
    }
}
