/*
 * Shows the text of one penalty record whose id arrives as the "id" string extra. onCreate sets
 * the layout and title bar, then calls loadPunishDetail. That method sends the stored user tel and
 * token with the id, and on the main thread writes punContent from the reply into the detail
 * TextView.
 */
package hence.matrix.digital.ui.company

import android.os.Bundle
import android.widget.TextView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.ComInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import io.reactivex.android.schedulers.AndroidSchedulers

class PunishDetailActivity : BaseActivity() {

    /**
     * Shows the loading dialog and runs the request on the io scheduler. The dialog is closed by
     * onComplete or onError, not by onNext.
     */
    private fun loadPunishDetail() {
        loadingDialog.show()
        val apiService = RetrofitUtil.createApiService()
        val tel = LocalData.getInstance().userInfo.tel
        val token = LocalData.getInstance().userInfo.token
        apiService.ZXGetPuContentList(tel, token, intent.getStringExtra("id")).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ComInfo>> {

                    override fun onNext(result: DataResult<ComInfo>) {
                        if (result.rescode == "00") {
                            // A null data object gives null content, which is assigned to the
                            // TextView as it is.
                            val content = result.data?.punContent
                            findViewById<TextView>(R.id.tv_punish_detail).text = content
                        } else if (result.rescode == "09") {
                            // Rescode "09" logs the user out before the server message is shown;
                            // every other code except "00" only shows the message.
                            BaseApplication.getInstance().logoutAndNotify(this@PunishDetailActivity)
                            ToastCompat.show(result.msg)
                        } else {
                            ToastCompat.show(result.msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    // Errors close the dialog and show the error.
                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        ErrorHandler.toastError(e)
                    }

                    override fun onComplete() {
                        loadingDialog.dismiss()
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_punish_detail)
        setTitleBarName("行政处罚详情")
        setBackClickListener(null)

        loadPunishDetail()
    }
}
