/*
 * Registers a new device from a form that collects its number, name, company, seat, type, group
 * and two photos. Clicks all go through onClick, and the scanner, type chooser and group picker
 * report back through onActivityResult, which fills the text fields and plantInfo.
 * validateAndSubmit checks the required inputs, then uploads the nameplate photo and the optional
 * device photo one at a time, with each upload callback moving the flow on. registerDevice then
 * builds its request from the views and from plantInfo, which holds the chosen type and group and
 * the uploaded image URLs.
 */
package hence.matrix.digital.ui.device.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.dorlalin.imageSelector.ImageSelector

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.bean.UploadResultInfo
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.retrofit2.UploadImagesHelper
import hence.matrix.library.utils.toast.ToastCompat

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.digital_activity_add_my_plant.*

import java.util.HashMap
import io.reactivex.schedulers.Schedulers

class AddMyDeviceActivity : BaseActivityLight(), View.OnClickListener {

    /**
     * Local path of the nameplate photo, set by the image selector; submission stops while it is
     * null.
     */
    private var photoPath: String? = null
    /**
     * Local path of the optional device photo; when it stays null, no device photo is uploaded and
     * an empty DevicesImage is sent.
     */
    private var devicesImagePath: String? = null
    /**
     * Shared between picker results, upload callbacks and the request map; an empty photo or
     * devicesImage string means the matching local file still has to be uploaded.
     */
    private val plantInfo = PlantInfo()

    /**
     * Checks the four fields in the order number, name, company, type and returns at the first one
     * CommonUtils.checkEmpty rejects; the seat field is not checked.
     */
    private fun validateAndSubmit() {
        if (!CommonUtils.checkEmpty(tv_device_no, true)) {
            return
        }
        if (!CommonUtils.checkEmpty(tv_device_name, true)) {
            return
        }
        if (!CommonUtils.checkEmpty(tv_device_company, true)) {
            return
        }
        if (!CommonUtils.checkEmpty(tv_device_type, true)) {
            return
        }
        if (photoPath == null) {
            ToastCompat.show("添加设备铭牌照片")
            return
        }

        // An empty URL means the current nameplate photo has not been uploaded yet. Once an upload
        // succeeds its URL is kept and the checks run again, so the device photo goes up next and a
        // retry after a failed registration goes straight to registerDevice.
        if (plantInfo.photo.isNullOrEmpty()) {
            loadingDialog.show()
            UploadImagesHelper.getInstance().uploadImages(this,
                    "",
                    photoPath,
                    LocalData.getInstance().userInfo.tel + "_plant_mp",
                    object : UploadImagesHelper.OnUploadFinishListener {
                        override fun onSuccess(info: UploadResultInfo) {
                            plantInfo.photo = info.url
                            validateAndSubmit()
                        }
                    })
        } else {
            // Once its upload succeeds this branch calls registerDevice directly rather than
            // running the checks again, so the fields are read as they are at that moment.
            if (plantInfo.devicesImage.isNullOrEmpty() && devicesImagePath != null) {
                loadingDialog.show()
                UploadImagesHelper.getInstance().uploadImages(this,
                        "",
                        devicesImagePath,
                        LocalData.getInstance().userInfo.tel + "_plant",
                        object : UploadImagesHelper.OnUploadFinishListener {
                            override fun onSuccess(info: UploadResultInfo) {
                                plantInfo.devicesImage = info.url
                                registerDevice()
                            }
                        })
            } else {
                registerDevice()
            }
        }
    }

    /**
     * Sends the form to the EquipmentRegister call; a missing type is sent as "-1", missing photo
     * URLs as empty strings, and CompanyID is always "0".
     */
    private fun registerDevice() {
        loadingDialog.show()
        val map = HashMap<String, Any>()
        map["ResID"] = LocalData.getInstance().userInfo.tel
        map["Token"] = LocalData.getInstance().userInfo.token
        map["UserID"] = LocalData.getInstance().userInfo.tel
        map["Name"] = CommonUtils.getText(tv_device_name)
        map["Number"] = CommonUtils.getText(tv_device_no)
        map["TypeID"] = plantInfo.typeID ?: "-1"
        map["GroupID"] = plantInfo.groupID
        map["Photo"] = plantInfo.photo ?: ""
        map["DevicesImage"] = plantInfo.devicesImage ?: ""
        map["CompanyName"] = CommonUtils.getText(tv_device_company)
        map["Seat"] = CommonUtils.getText(tv_device_seat)
        map["CompanyID"] = "0"

        // The request runs on the IO scheduler and its result comes back on the main thread; its
        // Disposable is added to compositeDisposable.
        RetrofitUtil.createApiService().EquipmentRegisterOrUpdate("EquipmentRegister", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    // The loading dialog is closed here on success and in onError on failure, so
                    // it stays open while the request is pending.
                    override fun onComplete() {
                        loadingDialog.dismiss()
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: DataResult<*>) {
                        ToastCompat.show(t.msg)
                        // On "00" the screen returns result 200, posts GROUP_RESET on RxBus and
                        // closes; on "09" the user is logged out; any other code only shows the
                        // message and leaves the form open for a retry.
                        if (t.rescode == "00") {
                            setResult(200)
                            RxBus.getIntanceBus().post("GROUP_RESET")
                            finish()
                        } else if (t.rescode == "09") {
                            BaseApplication.getInstance().logoutAndNotify(this@AddMyDeviceActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                        loadingDialog.dismiss()
                    }
                })
    }

    override fun onClick(v: View) {
        // When antiShake.check returns true for this view id, the click is dropped.
        if (antiShake.check(v.id)) return
        when (v.id) {
            // Request code 666 is read back in onActivityResult, where the scanned text fills the
            // device number field.
            R.id.iv_device_scan -> //扫描设备编号
                ARouter.getInstance()
                        .build("/library/ScanActivity")
                        .withString("title", "扫描设备编号")
                        .withBoolean("ewm", true)
                        .navigation(this, 666)
            // Request code 40 is handled in onActivityResult, which stores the returned id and
            // name as the type.
            R.id.tv_device_type -> {
                val intent = Intent(this, ChooseCompanyActivity::class.java)
                intent.putExtra("title", "选择设备类型")
                startActivityForResult(intent, 40)
            }
            // Choosing a new nameplate photo clears the stored URL, so the next submit uploads the
            // new file instead of reusing the old URL.
            R.id.iv_device_pic -> //设备铭牌照片
                ImageSelector.openSelector(this, null, false, 1, -1, -1) { list ->
                    photoPath = list[0].url
                    plantInfo.photo = ""
                    Glide.with(this)
                            .load(photoPath)
                            .transform(CenterCrop())
                            .placeholder(R.drawable.device_placeholder_mp)
                            .into(iv_device_pic)
                }
            // Clearing devicesImage here has the same effect for the device photo.
            R.id.iv_device_pic2 -> //设备照片
                ImageSelector.openSelector(this, null, false, 1, -1, -1) { list ->
                    devicesImagePath = list[0].url
                    plantInfo.devicesImage = ""
                    Glide.with(this)
                            .load(devicesImagePath)
                            .transform(CenterCrop())
                            .placeholder(R.drawable.device_placeholder_zp)
                            .into(iv_device_pic2)
                }
            R.id.btn_add_plant //添加设备
            -> validateAndSubmit()
            // Request code 50 is read back in onActivityResult as the group id and name.
            R.id.tv_device_team -> //分组
                startActivityForResult(Intent(this, GroupManagerActivity::class.java), 50)
            R.id.tv_bind_company -> startActivity(Intent(this, BindCompanyActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_add_my_plant)
        setView()
    }

    /**
     * tv_device_seat gets no click listener because it is typed directly.
     */
    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("添加设备")
        btn_add_plant.setOnClickListener(this)
        iv_device_scan.setOnClickListener(this)
        tv_device_type.setOnClickListener(this)
        iv_device_pic.setOnClickListener(this)
        iv_device_pic2.setOnClickListener(this)
        tv_device_team.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 counts as a pick; any other result leaves the fields as they were.
        if (resultCode == 200) {
            when (requestCode) {
                666 -> {
                    val ewm = data!!.getStringExtra("ewm")
                    tv_device_no.setText(ewm)
                }
                50 -> {
                    // A missing group id is stored as 0.
                    plantInfo.groupID = data?.getIntExtra("id", 0) ?: 0
                    tv_device_team.text = data?.getStringExtra("name") ?: ""
                }
                40 -> {
                    val name = data?.getStringExtra("name")
                    val id = data?.getStringExtra("id") ?: ""
                    // A missing type id is stored as an empty string, not null, so registerDevice
                    // sends it as is instead of "-1".
                    plantInfo.typeID = id
                    plantInfo.typeName = name ?: ""
                    tv_device_type.text = name
                }
            }
        }
        // Runs for every result, whatever its code, so the image selector gets the results of the
        // pickers it opened.
        ImageSelector.onActivityResult(this, resultCode, data, requestCode)
    }
}
