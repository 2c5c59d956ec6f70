/*
 * Shows the stored user's profile, lets them pick a new avatar and saves it to the server.
 * onCreate calls setView, which copies LocalData's UserInfo into the userInfo field and fills the
 * views, and then setListeners wires the title-bar text and three rows to onClick. Saving either
 * resends the current headImg or first uploads photoFile and passes the returned url to
 * editUserInfo. On success, editUserInfo writes the new headImg back to LocalData, posts
 * "userinfo" on RxBus and closes the screen.
 */
package hence.matrix.user.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.dorlalin.imageSelector.ImageSelector

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.UploadResultInfo
import hence.matrix.library.bean.UserInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.retrofit2.UploadImagesHelper
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.user.R

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

class MyInfoActivity : BaseActivity(), View.OnClickListener {
    /**
     * A snapshot taken in setView; editUserInfo changes only its headImg before storing it back.
     */
    private lateinit var userInfo: UserInfo
    /**
     * The local path of the avatar picked on this screen; while it is null, saving skips the
     * upload.
     */
    private var photoFile: File? = null
    private fun setListeners() {
        setTitleBarRightText(0, "保存", this)
        findViewById<FrameLayout>(R.id.fl_head).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_my_authentication).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_my_name).setOnClickListener(this)
    }
    /**
     * Sends name and tel straight from LocalData along with the given avatar url; the loading
     * dialog shown here is dismissed in onError or onComplete.
     */
    private fun editUserInfo(headImg:String?) {
        loadingDialog.show()
        RetrofitUtil.createApiService().editUserInfo(LocalData.getInstance().userInfo.token,LocalData.getInstance().userInfo.name,LocalData.getInstance().userInfo.tel,headImg)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object: Observer<DataResult<*>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: DataResult<*>) {
                    // "00" saves and closes, "09" shows the message and then calls
                    // logoutAndNotify, and any other code only shows the message and keeps the
                    // screen open.
                    when(response.rescode) {
                        "00"-> {
                            userInfo.headImg = headImg
                            LocalData.getInstance().userInfo = userInfo
                            // Subscribers on RxBus receive the plain string "userinfo" and can
                            // reload the profile from LocalData.
                            RxBus.getIntanceBus().post("userinfo")
                            finish()
                        }
                        "09" -> {
                            ToastCompat.show(response.msg)
                            BaseApplication.getInstance().logoutAndNotify(this@MyInfoActivity)
                        }
                        else -> ToastCompat.show(response.msg)
                    }
                }

                override fun onError(throwable: Throwable) {
                    loadingDialog.dismiss()
                    ErrorHandler.toastError(throwable)
                }

                override fun onComplete() {
                    loadingDialog.dismiss()
                }
            })
    }

    private fun setView() {
        setTitleBarName("我的信息")
        setBackClickListener(null)
        userInfo = LocalData.getInstance().userInfo
        // Only the exact string "1" counts as authenticated; null or any other value does not.
        val isRh = userInfo.isRAuthenticated == "1"
        // When authenticated, the name row shows realName with a badge and stops taking focus or
        // showing a cursor, so it cannot be edited.
        findViewById<TextView>(R.id.tv_my_name)?.run {
            if(isRh) {
                setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.shimin, 0)
                text = userInfo.realName
                isCursorVisible = false
                isFocusable = false
                isFocusableInTouchMode = false
            }
        }
        val tvaccount = findViewById<TextView>(R.id.tv_my_account)
        tvaccount.text =userInfo.tel
        // A null or empty headImg leaves the ImageView untouched; skipMemoryCache bypasses Glide's
        // memory cache when loading.
        userInfo.headImg?.let {
            if(it.isNotEmpty()) {
                Glide.with(this).load(it).skipMemoryCache(true).transform(CircleCrop()).into(findViewById<ImageView>(R.id.iv_myinfo))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_my_info)
        setView()
        setListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 10 with result 200 from authentication reruns setView; every other result
        // is passed to ImageSelector.onActivityResult.
        if(requestCode==10&&resultCode==200) {
            setView()
        } else
            ImageSelector.onActivityResult(this,resultCode,data,requestCode)
    }

    override fun onClick(v: View?) {
        // A true result from antiShake.check drops the tap.
        if(antiShake.check(v?.id))
            return
        when(v?.id){
            R.id.fl_head-> {
                // Shows the first picked image as a circular avatar at once and keeps its path for
                // the save step; nothing is uploaded here.
                ImageSelector.openSelector(this,null,false,1,200,200) {
                    Glide.with(this@MyInfoActivity).load(it[0].url).skipMemoryCache(true).transform(CircleCrop()).into(findViewById<ImageView>(R.id.iv_myinfo))
                    photoFile = File(it[0].url)
                }
            }
            R.id.tv_my_authentication -> {
                // Unauthenticated users start authentication with request 10, so a 200 result
                // refreshes this screen; the name row below routes the same way.
                if(LocalData.getInstance().userInfo.isRAuthenticated == "1") {
                    intent = Intent(this,IdentityAuthenticationOKActivity::class.java)
                    startActivity(intent)
                } else {
                    intent = Intent(this,IdAuthenticationActivity::class.java)
                    startActivityForResult(intent,10)
                }
            }
            else -> {
                if(v?.id==R.id.tv_my_name&&LocalData.getInstance().userInfo.isRAuthenticated == "1") {
                    intent = Intent(this,IdentityAuthenticationOKActivity::class.java)
                    startActivity(intent)
                } else if(v?.id==R.id.tv_my_name) {
                    intent = Intent(this,IdAuthenticationActivity::class.java)
                    startActivityForResult(intent,10)
                } else if(v?.id==R.id.titlebar_right) {
                    // With no newly picked photo, saving just resubmits the current headImg.
                    if (photoFile == null) {
                        editUserInfo(userInfo.headImg)
                        return
                    }
                    // The upload is named from the phone number plus "_head", and the profile is
                    // posted only from onSuccess, using the returned url.
                    UploadImagesHelper.getInstance().uploadImages(this, "", photoFile?.absolutePath,
                        "${LocalData.getInstance().userInfo.tel}_head",object: UploadImagesHelper.OnUploadFinishListener {
                            override fun onSuccess(info: UploadResultInfo) {
                                editUserInfo(info.url)
                            }
                        })
                }
            }
        }
    }
}
