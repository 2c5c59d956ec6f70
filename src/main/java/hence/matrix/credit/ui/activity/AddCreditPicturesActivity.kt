/*
 * Lets the user upload household-register or property-certificate photos for a credit
 * certification, or view photos that were already submitted. onCreate reads a
 * CertifiedAuthenticationInfo extra and a "grade" extra, then builds either the editable screen
 * (setView) or the read-only one (setupDetailView). In edit mode, tapping an image opens
 * ImageSelector, uploads the first picked picture and stores the returned URL in one of three
 * fields. The title-bar upload action checks the fields that creditType requires, then
 * buildCreditInfo fills enRealCreditInfo and submitCredit posts it. A "00" result code sends
 * result 100 back to the caller and closes the screen.
 */
package hence.matrix.credit.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.dorlalin.imageSelector.ImageSelector
import com.dorlalin.imageSelector.bean.PictureInfo

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.credit.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.CertifiedAuthenticationInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.EnRealCreditInfo
import hence.matrix.library.bean.ValuePredictionInfo
import hence.matrix.library.bean.UploadResultInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.retrofit2.UploadImagesHelper
import hence.matrix.library.utils.toast.ToastCompat

class AddCreditPicturesActivity : BaseActivityLight(), View.OnClickListener {

    /**
     * Each URL stays empty until its upload succeeds, and the upload action treats empty as
     * missing. The first image fills this field, the second fills personPhotoUrl and the third
     * fills housePhotoUrl.
     */
    private var mainPhotoUrl: String = ""
    private var personPhotoUrl: String = ""
    private var housePhotoUrl: String = ""

    /**
     * "1" selects household-register photos and "3" selects the property certificate. It falls
     * back to "1" when the extra or its type is null, and both setup methods title any value other
     * than "1" as property.
     */
    private var creditType: String = "1"

    /**
     * This is null when the intent carries no such extra, and then the detail view loads no
     * images.
     */
    var certifiedInfo: CertifiedAuthenticationInfo? = null

    /**
     * buildCreditInfo is the only place that assigns this, so submitCredit must run after it or it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var enRealCreditInfo: EnRealCreditInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.credit_activity_add_credit_pictures)

        certifiedInfo = intent.getParcelableExtra("CertifiedAuthenticationInfo")
        creditType = certifiedInfo?.type ?: "1"
        // grade 1 only shows the already submitted photos
        if (intent.getIntExtra("grade", 0) == 1) {
            setupDetailView()
        } else {
            setView()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is handed to ImageSelector along with its request code, and the activity
        // does no other result handling.
        ImageSelector.onActivityResult(this, resultCode, data, requestCode)
    }

    private fun setView() {
        setBackClickListener(null)

        val topTitle = if (creditType == "1") "添加户口信息" else "添加房产信息"
        setTitleBarName(topTitle)

        // For type "3" only the third image view is shown, so only the house check in the upload
        // action can apply.
        if (creditType == "3") {
            findViewById<RoundedImageView>(R.id.iv_credit_pic01).visibility = View.GONE
            findViewById<RoundedImageView>(R.id.iv_credit_pic02).visibility = View.GONE
            findViewById<RoundedImageView>(R.id.iv_credit_pic03).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_credit_intro).text = "请拍摄你的房产证内容详情页"
        }

        // The checks run in order, and the first one that fails shows its toast and returns, so
        // the user sees one message at a time. Type "1" needs both register photos, type "3" needs
        // only the house photo, and any other type passes straight to buildCreditInfo.
        setTitleBarRightText(0, "上传", object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (creditType == "1" && mainPhotoUrl.isEmpty()) {
                    ToastCompat.show("请上传户口本主页照片")
                    return
                }

                if (creditType == "1" && personPhotoUrl.isEmpty()) {
                    ToastCompat.show("请上传户口本个人页照片")
                    return
                }

                if (creditType == "3" && housePhotoUrl.isEmpty()) {
                    ToastCompat.show("请上传房产证内容页照片")
                    return
                }

                buildCreditInfo()
            }

        })

        // All three views share onClick, which tells them apart by view id.
        findViewById<RoundedImageView>(R.id.iv_credit_pic01).setOnClickListener(this)
        findViewById<RoundedImageView>(R.id.iv_credit_pic02).setOnClickListener(this)
        findViewById<RoundedImageView>(R.id.iv_credit_pic03).setOnClickListener(this)
    }

    private fun setupDetailView() {
        setBackClickListener(null)

        val topTitle = if (creditType == "1") "户口信息" else "房产信息"
        setTitleBarName(topTitle)

        if (creditType == "3") {
            findViewById<RoundedImageView>(R.id.iv_credit_pic01).visibility = View.GONE
            findViewById<RoundedImageView>(R.id.iv_credit_pic02).visibility = View.GONE
            findViewById<RoundedImageView>(R.id.iv_credit_pic03).visibility = View.VISIBLE
        }

        // INVISIBLE hides the instructions but keeps their space, which GONE would not.
        findViewById<TextView>(R.id.tv_credit_intro).visibility = View.INVISIBLE

        // Type "1" fills the first two views, and every other type loads mainPhoto into the third.
        // This matches buildCreditInfo, which sends the house URL as mainPhoto.
        certifiedInfo?.also {
            if (creditType == "1") {
                Glide.with(this)
                    .load(it.mainPhoto)
                    .centerCrop()
                    .placeholder(R.drawable.credit_account01)
                    .into(findViewById<RoundedImageView>(R.id.iv_credit_pic01))
                Glide.with(this)
                    .load(it.personPhoto)
                    .centerCrop()
                    .placeholder(R.drawable.credit_account02)
                    .into(findViewById<RoundedImageView>(R.id.iv_credit_pic02))
            } else {
                Glide.with(this)
                    .load(it.mainPhoto)
                    .centerCrop()
                    .placeholder(R.drawable.credit_house01)
                    .into(findViewById<RoundedImageView>(R.id.iv_credit_pic03))
            }
        }
    }

    override fun onClick(v: View?) {
        // Repeated taps that antiShake.check flags are dropped before any selector opens.
        if (antiShake.check(v?.id)) return
        when (v?.id) {
            // Only pictureInfos[0] is used. The upload name is the user's tel plus a suffix, so
            // with creditType "1" it ends in "_credit_1_1". The view shows the local file, while
            // mainPhotoUrl keeps the uploaded URL.
            R.id.iv_credit_pic01 -> ImageSelector.openSelector(this, null, false, 1, -1, -1) { pictureInfos: ArrayList<PictureInfo> ->
                UploadImagesHelper.getInstance()
                    .uploadImages(
                        this@AddCreditPicturesActivity,
                        "",
                        pictureInfos[0].url,
                        LocalData.getInstance().userInfo.tel + "_credit_${creditType}_1",
                        object : UploadImagesHelper.OnUploadFinishListener {
                            // Only the success callback is implemented, and it dismisses the
                            // loading dialog before storing the URL and showing the picture.
                            override fun onSuccess(uploadResultInfo: UploadResultInfo) {
                                getLoadingDialog().dismiss()
                                mainPhotoUrl = uploadResultInfo.url
                                Glide.with(this@AddCreditPicturesActivity)
                                    .load(pictureInfos[0].url)
                                    .centerCrop()
                                    .placeholder(R.drawable.com_nota_yyzz)
                                    .into(v as ImageView)
                            }

                        }
                    )
            }
            // This follows the same flow as the first image but uses the suffix "_2" and stores
            // the result in personPhotoUrl.
            R.id.iv_credit_pic02 -> ImageSelector.openSelector(this, null, false, 1, -1, -1) { pictureInfos: ArrayList<PictureInfo> ->
                UploadImagesHelper.getInstance()
                    .uploadImages(
                        this@AddCreditPicturesActivity,
                        "",
                        pictureInfos[0].url,
                        LocalData.getInstance().userInfo.tel + "_credit_${creditType}_2",
                        object : UploadImagesHelper.OnUploadFinishListener {
                            override fun onSuccess(uploadResultInfo: UploadResultInfo) {
                                personPhotoUrl = uploadResultInfo.url
                                getLoadingDialog().dismiss()
                                Glide.with(baseContext)
                                    .load(pictureInfos[0].url)
                                    .centerCrop()
                                    .placeholder(R.drawable.com_nota_yyzz)
                                    .into(v as ImageView)
                            }

                        }
                    )
            }
            // Unlike the other two, this upload name ends in "_credit_house" and does not include
            // creditType.
            R.id.iv_credit_pic03 -> ImageSelector.openSelector(this, null, false, 1, -1, -1) { pictureInfos: ArrayList<PictureInfo> ->
                UploadImagesHelper.getInstance()
                    .uploadImages(
                        this@AddCreditPicturesActivity,
                        "",
                        pictureInfos[0].url,
                        LocalData.getInstance().userInfo.tel + "_credit_house",
                        object : UploadImagesHelper.OnUploadFinishListener {
                            override fun onSuccess(uploadResultInfo: UploadResultInfo) {
                                getLoadingDialog().dismiss()
                                housePhotoUrl = uploadResultInfo.url
                                Glide.with(baseContext)
                                    .load(pictureInfos[0].url)
                                    .centerCrop()
                                    .placeholder(R.drawable.com_nota_yyzz)
                                    .into(v as ImageView)
                            }

                        }
                    )
            }
        }
    }

    /**
     * Type "1" sends both register URLs, and type "3" sends housePhotoUrl in the mainPhoto field.
     * Any other type sends only the token, the user id and the type.
     */
    private fun buildCreditInfo() {
        enRealCreditInfo = EnRealCreditInfo().apply {
            this.token = LocalData.getInstance().userInfo.token
            this.userID = LocalData.getInstance().userInfo.digitalUserID
            this.type = creditType
            when (this.type) {
                "1" -> {
                    this.mainPhoto = mainPhotoUrl
                    this.personPhoto = personPhotoUrl
                }
                "3" -> {
                    this.mainPhoto = housePhotoUrl
                }
            }
        }
        submitCredit()
    }

    /**
     * The request runs on the io scheduler and its callbacks run on the main thread. Its
     * Disposable is added to compositeDisposable in onSubscribe.
     */
    private fun submitCredit() {
        RetrofitUtil.createApiService()
            .certifiedAuthentication(enRealCreditInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ValuePredictionInfo>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // A "00" code returns result 100 and closes the activity. Any other code shows
                // response.msg and leaves the screen open, so the user can press upload again with
                // the same URLs.
                override fun onNext(response: DataResult<ValuePredictionInfo>) {
                    when (response.rescode) {
                        "00" -> {
                            setResult(100)
                            finish()
                        }
                        else -> ToastCompat.show(response.msg)
                    }
                }

                // The loading dialog is closed here or in onError, never in onNext.
                override fun onComplete() {
                    getLoadingDialog().dismiss()
                }

                override fun onError(throwable: Throwable) {
                    ErrorHandler.toastError(throwable)
                    getLoadingDialog().dismiss()
                }
            })
    }
}
