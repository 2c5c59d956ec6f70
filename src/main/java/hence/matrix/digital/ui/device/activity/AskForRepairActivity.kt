/*
 * Lets a user file a repair request for one device. The device passed in the "info" extra fills
 * the number, company and name fields, a fault type is picked in ChooseCompanyActivity and comes
 * back through onActivityResult, and fault photos are chosen in an embedded
 * MultiImageSelectFragment1. On submit the five input views are checked, the photos are uploaded
 * through UploadImagesHelper, and the joined photo URLs are sent with the form fields to
 * repairDevice. A loading dialog covers the upload and the request, and a "00" reply ends the
 * activity with result 200.
 */
package hence.matrix.digital.ui.device.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.dorlalin.imageSelector.bean.MultiImagesInfo
import com.dorlalin.imageSelector.ui.MultiImageSelectFragment1

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.bean.UploadResultInfo
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.retrofit2.UploadImagesHelper
import hence.matrix.library.utils.toast.ToastCompat

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_ask_for_repair.*

class AskForRepairActivity : BaseActivityLight(), View.OnClickListener {

    // Assigned only in setView, and only when the "info" extra is present; submitRepair reads its
    // phone and type.
    private lateinit var info: PlantInfo
    // Fault type id, set only when ChooseCompanyActivity returns for request 10; submitRepair
    // sends it as FaultType.
    private lateinit var code:String
    private lateinit var imageUploadFragment: MultiImageSelectFragment1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_for_repair)
        setView()
        // One photo group with id 1, shown in 3 columns and holding up to 3 pictures; the upload
        // callback reads it as datas[0].
        val images = ArrayList<MultiImagesInfo>()
        images.add(
            MultiImagesInfo(id = 1, column = 3, title = "设备故障照片", intro = "", picCount = 3, judgment = 0)
        )
        imageUploadFragment = MultiImageSelectFragment1.newInstance(images)
        // The selector fragment is placed into the iv_device_pic container, so picked photos stay
        // in the fragment until upLoadImages asks for them.
        supportFragmentManager.beginTransaction().replace(R.id.iv_device_pic, imageUploadFragment)
            .commit()
    }

    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("在线报修")
        val info: PlantInfo? = intent.getParcelableExtra("info")
        // Without the extra, the fields stay empty and neither click listener is attached, so
        // nothing on the form can be submitted.
        if (null != info) {
            this.info = info
            tv_device_no.text = this.info.number
            tv_device_company.setText(this.info.companyName)
            tv_device_name.setText(this.info.name)
            btn_repair.setOnClickListener(this)
            tv_gzlx.setOnClickListener(this)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 666 with result 200 writes the scanned "ewm" value into the device number, and
        // request 10 stores the chosen fault type id and shows its name.
        if (requestCode == 666 && resultCode == 200) {
            tv_device_no.text = data!!.getStringExtra("ewm")
        }else if(requestCode == 10 && resultCode == 200){
            this.code = data?.getStringExtra("id")!!
            tv_error_type.text = data.getStringExtra("name")
        }else{
            // Any other result is passed on, so the image fragment receives the results of its own
            // photo pickers.
            imageUploadFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        // When antiShake.check() returns true, the click is dropped, which stops repeated taps
        // from starting a second upload or picker.
        if (antiShake.check()) return
        when (v?.id) {
            R.id.btn_repair -> {
                uploadImagesAndSubmit()
            }
            R.id.tv_gzlx->{
                val intent =  Intent(this,ChooseCompanyActivity::class.java)
                intent.putExtra("title","选择故障类型")
                // Request code 10 is matched in onActivityResult to read back "id" and "name".
                startActivityForResult(intent,10)
            }
        }
    }

    private fun uploadImagesAndSubmit() {
        // Every field is checked before the images are collected and uploaded.
        if (!CommonUtils.checkEmpty(tv_device_no, true)) return
        if (!CommonUtils.checkEmpty(tv_device_name, true)) return
        if (!CommonUtils.checkEmpty(tv_device_company, true)) return
        if (!CommonUtils.checkEmpty(tv_error_type, true)) return
        if (!CommonUtils.checkEmpty(et_device_dis, true)) return
        imageUploadFragment.upLoadImages(
                object : MultiImageSelectFragment1.GetImagesListener {
                    override fun onGetImageLocalUrl(datas: ArrayList<MultiImagesInfo>?) {
                        super.onGetImageLocalUrl(datas)
                        getLoadingDialog().show()
                        // The repair is submitted once every picture has been uploaded or skipped
                        var uploadCount = datas?.get(0)?.picList?.size ?: 0
                        var url = ""
                        datas?.get(0)?.picList?.indices?.forEach { index ->

                            var path = datas[0].picList[index].url ?: ""
                            // Paths containing "+" are not uploaded and add no URL, but they still
                            // count as finished.
                            if (path.contains("+")) {
                                uploadCount -= 1
                                if ( uploadCount == 0) {
                                    submitRepair(url)
                                }
                            } else {
                                // Each photo is uploaded under the name "pic" plus its index. The
                                // callbacks can arrive in any order, so the URLs are joined in
                                // completion order.
                                UploadImagesHelper.getInstance().uploadImages(this@AskForRepairActivity,
                                    "",
                                    path,
                                    "pic$index",
                                    object : UploadImagesHelper.OnUploadFinishListener {
                                        override fun onSuccess(response: UploadResultInfo) {

                                            if (response.isSuccess) {
                                                // Only successful uploads add a URL, joined by ";",
                                                // e.g. two uploads give "u0;u1".
                                                url += (if (url.isEmpty()) "" else ";") + response.url
                                                uploadCount -= 1
                                                if ( uploadCount == 0) {
                                                    submitRepair(url)
                                                }
                                            } else {
                                                // A failed upload only shows a toast and leaves the
                                                // count unchanged.
                                                ToastCompat.show("上传失败")
                                            }
                                        }
                                    })
                            }
                        }
                    }

                })
    }

    private fun submitRepair(pics: String) {
        // Showing the dialog again keeps it up for the request. onComplete and onError dismiss it.
        getLoadingDialog().show()

        val params = HashMap<String, Any>()

        params["Token"] = LocalData.getInstance().userInfo.token
        params["UserID"] = LocalData.getInstance().userInfo.tel
        params["Name"] = CommonUtils.getText(tv_device_name)
        params["Number"] = CommonUtils.getText(tv_device_no)
        params["CompanyName"] = CommonUtils.getText(tv_device_company)
        // This is the ";"-joined URL string built from the successful uploads.
        params["FaultPicture"] = pics
        params["FaultType"] = this.code
        params["Phone"] = info.phone ?: ""
        params["Type"] = "0"
        // The mode comes from the launching intent and defaults to 0 when it is absent.
        params["Mode"] = intent.getIntExtra("mode", 0)
        params["FaultDescription"] = CommonUtils.getText(et_device_dis)
        params["SourceType"] = info.type

        RetrofitUtil.createApiService().repairDevice(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<*>> {

                override fun onComplete() {
                    getLoadingDialog().dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    // Adding the subscription to compositeDisposable ties it to the activity's
                    // disposable set.
                    compositeDisposable.add(d)
                }

                override fun onNext(response: DataResult<*>) {
                    // "00" means success, "09" logs the user out through BaseApplication, and any
                    // other code only shows the server message.
                    when (response.rescode) {
                        "00" -> {
                            AlertDialog.Builder(this@AskForRepairActivity)
                                .setMessage("已报修")
                                .setCancelable(false)
                                .setPositiveButton("确定",
                                    DialogInterface.OnClickListener { dialog, which ->
                                        setResult(200)
                                        // The dialog cannot be cancelled, so the activity closes
                                        // with result 200 only when the button is pressed.
                                        finish()
                                    })
                                .show()
                        }
                        "09" -> {
                            BaseApplication.getInstance()
                                .logoutAndNotify(this@AskForRepairActivity)
                            ToastCompat.show(response.msg)
                        }
                        else -> {
                            ToastCompat.show(response.msg)
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    ErrorHandler.toastError(throwable)
                    getLoadingDialog().dismiss()
                }
            })
    }
}
