/*
 * Runs the real-name verification screen. The user picks a front and a back ID photo, and each is
 * uploaded as soon as it is chosen; then the user enters a name and ID number and submits. Each
 * successful upload stores the server's reference in notarizationInfo, and both the submit check
 * and submitRealName read the photo fields from it. Both network calls run on the IO scheduler and
 * deliver on the main thread. They register their Disposable in compositeDisposable and close the
 * loading dialog when they end. A successful submit updates the cached user, posts "userinfo" over
 * RxBus and finishes with result 200.
 */
package hence.matrix.user.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.dorlalin.imageSelector.ImageSelector

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.PersonNotarizationInfo
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.user.R

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.user_activity_id_authentication.*

import java.io.File

/**
 * 认证身份页面
 */
class IdAuthenticationActivity : BaseActivity(), View.OnClickListener {

    // 人员身份认定信息
    private val notarizationInfo = PersonNotarizationInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_id_authentication)
        setView()
    }

    /**
     * 控件绑定
     */
    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("实名认证")

        // 设置点击事件
        iv_mycard_front.setOnClickListener(this)
        iv_mycard_back.setOnClickListener(this)
        btn_realname_submit.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed to ImageSelector, which is how a photo chosen in the
        // picker gets back to the selectorListener callbacks below.
        ImageSelector.onActivityResult(this, resultCode, data, requestCode)
    }

    override fun onClick(v: View?) {
        // The click is dropped whenever antiShake.check returns true for this view id, so none of
        // the branches below runs.
        if (antiShake.check(v?.id)) return

        // Both photo buttons open the same selector and upload only the first returned item. The
        // first argument to uploadIdImage picks the side: 0 is the front and 1 is the back.
        when (v?.id) {
            // 身份证正面照
            R.id.iv_mycard_front -> ImageSelector.openSelector(this, null, false, 1, -1, -1, selectorListener = { infos ->
                uploadIdImage(0, infos[0].url)
            })
            // 身份证反面照
            R.id.iv_mycard_back -> ImageSelector.openSelector(this, null, false, 1, -1, -1, selectorListener = { infos ->
                uploadIdImage(1, infos[0].url)
            })
            // 提交
            R.id.btn_realname_submit -> {
                // Because of &&, the checks stop at the first failing field, so the photo check
                // runs only once the name and number pass. A photo counts as present only after
                // its upload returned "00" and stored a server reference.
                if (CommonUtils.checkEmpty(et_realname, "您的真实姓名")
                        && CommonUtils.checkEmpty(et_id, "身份账号")
                        && CommonUtils.checkIdentityNo(et_id)) {
                    if (notarizationInfo.idCardFront != null
                            && notarizationInfo.idCardBack != null) {
                        submitRealName()
                    } else {
                        ToastCompat.show("请上传身份证正反面照片")
                    }
                }
            }
        }
    }

    /**
     * 上传身份证照片
     * @param type 0正面  1反面
     */
    private fun uploadIdImage(type: Int, file: String?) {
        // A null path does nothing, so no dialog is shown and no request is sent.
        if (file != null) {
            loadingDialog.show()

            val srcFile = File(file)

            val builder = MultipartBody.Builder()
            val requestFile: RequestBody = RequestBody
                    .create(MediaType.parse("image/*"), srcFile)
            builder.addFormDataPart("file", srcFile.name, requestFile)
            builder.addFormDataPart("Token", LocalData.getInstance().userInfo.token)
            val requestBody = builder.build()

            RetrofitUtil.createApiService()
                    .uploadFile(requestBody)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<DataResult<String>> {
                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }

                        override fun onNext(result: DataResult<String>) {
                            when (result.rescode) {
                                "00" -> {
                                    // Only rescode "00" stores result.data for the chosen side and
                                    // shows the local file as a preview. Other codes leave that
                                    // side's field as it was, so an earlier successful upload
                                    // still counts.
                                    when (type) {
                                    // 用户正面
                                        0 -> {
                                            notarizationInfo.idCardFront = result.data
                                            Glide.with(this@IdAuthenticationActivity).load(file).into(iv_mycard_front)
                                        }
                                    // 用户反面
                                        1 -> {
                                            notarizationInfo.idCardBack = result.data
                                            Glide.with(this@IdAuthenticationActivity).load(file).into(iv_mycard_back)
                                        }
                                    }
                                }

                                "09" -> {
                                    // Code "09" logs the user out through BaseApplication and then
                                    // shows the server message.
                                    BaseApplication.getInstance().logoutAndNotify(this@IdAuthenticationActivity)
                                    ToastCompat.show(result.msg)
                                }

                                else -> ToastCompat.show(result.msg)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // The dialog is dismissed in both onError and onComplete, because only
                            // one of the two ends the stream.
                            loadingDialog.dismiss()
                            ErrorHandler.toastError(e)
                        }

                        override fun onComplete() {
                            loadingDialog.dismiss()
                        }
                    })

        }
    }

    /**
     * 提交身份证照片信息及姓名
     */
    private fun submitRealName() {
        loadingDialog.show()

        val name = et_realname.text.toString().trim()
        val idCardNo = et_id.text.toString().trim()

        val params = HashMap<String, String?>()
        params["Token"] = LocalData.getInstance().userInfo.token
        params["Name"] = name
        params["IdCardNo"] = idCardNo
        params["IdCardFront"] = notarizationInfo.idCardFront
        params["IdCardBack"] = notarizationInfo.idCardBack
        params["IdCardInHand"] = notarizationInfo.idCardInHand

        RetrofitUtil.createApiService()
                .realNameAuthentication(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(result: DataResult<*>) {
                        // The server message is shown for every rescode, before the branch below.
                        ToastCompat.show(result.msg)
                        when (result.rescode) {
                            "00" -> {
                                // The cached user is read, marked "1" for authenticated and given
                                // the trimmed name and number, then assigned back to LocalData so
                                // the change is stored.
                                val userInfo = LocalData.getInstance().userInfo
                                // 表示已认证
                                userInfo.isRAuthenticated = "1"
                                userInfo.realName = name
                                userInfo.idCardNo = idCardNo

                                LocalData.getInstance().userInfo = userInfo

                                // The "userinfo" event on RxBus lets other subscribed screens
                                // react to the changed user data.
                                RxBus.getIntanceBus().post("userinfo")

                                // Result code 200 tells the calling screen that verification went
                                // through before this one closes.
                                setResult(200)
                                finish()
                            }

                            "09" -> BaseApplication.getInstance().logoutAndNotify(this@IdAuthenticationActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        ErrorHandler.toastError(e)
                    }

                    override fun onComplete() {
                        loadingDialog.dismiss()
                    }
                })
    }
}
