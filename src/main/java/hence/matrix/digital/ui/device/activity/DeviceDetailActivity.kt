/*
 * Shows one device record, received as a PlantInfo under the "info" Intent extra, and lets the
 * user edit, delete or report it for repair. onCreate loads the record, disables fields for types
 * other than "1", then fills the views. Each editable row opens another screen with its own
 * request code. onActivityResult writes the returned value into plantInfo and calls
 * reviseEquipment, which sends the whole record and, on success, refreshes the views and posts
 * RxBus events. Every network call follows the same Rx pattern: work on the io scheduler, results
 * on the main thread, and the Disposable added to compositeDisposable.
 */
package hence.matrix.digital.ui.device.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.dorlalin.imageSelector.ImageSelector
import com.dorlalin.imageSelector.ui.PhotoActivity

import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.bean.UploadResultInfo
import hence.matrix.library.ui.EditTextActivity
import com.dorlalin.datedialog.CustomBDFragment
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.StringUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.retrofit2.UploadImagesHelper
import hence.matrix.library.utils.toast.ToastCompat

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DeviceDetailActivity : BaseActivityLight() {

    /**
     * Assigned only in loadDeviceInfo when the Intent carries a PlantInfo under "info".
     * updateViews reads it right after, so the activity needs that extra to start.
     */
    private lateinit var plantInfo: PlantInfo

    /**
     * 修改模式，-1=未修改，0=编号或机位已修改，1=分组已修改
     */
    private var groupChangeMode = -1

    /**
     * Second delete call, made only after DeleteEquipment succeeds for a type "2" record. It shows
     * no loading dialog. A success only logs the reply message, and an error is shown as a toast.
     */
    private fun deleteCompanyDevice(id: String) {
        RetrofitUtil.createApiService().DeleteCompanyDevices(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(response: DataResult<*>) {
                        Log.d("delCompanyDevice", response.msg)
                    }

                    override fun onComplete() {

                    }
                })

    }

    /**
     * The loading dialog shown here is dismissed in onError or in onComplete, whichever ends the
     * stream. Rescode "00" sets result 200, posts GROUP_RESET and DEVICE_COUNT_CHANGE, and closes
     * the screen. "09" logs the user out. Any other code only shows the reply message.
     */
    private fun deleteEquipment(id: String, type: String) {
        getLoadingDialog().show()
        RetrofitUtil
                .createApiService()
                .DeleteEquipment(LocalData.getInstance().userInfo.tel,
                        LocalData.getInstance().userInfo.token,
                        id
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onError(throwable: Throwable) {
                        getLoadingDialog().dismiss()
                        ErrorHandler.toastError(throwable)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(response: DataResult<*>) {
                        ToastCompat.show(response.msg)
                        if ("00" == response.rescode) {
                            setResult(200)
                            RxBus.getIntanceBus().post("GROUP_RESET")
                            RxBus.getIntanceBus().post("DEVICE_COUNT_CHANGE")
                            finish()
                            // This runs after finish(), which only asks for the activity to close,
                            // so the company-device delete is still sent for type "2".
                            if (type == "2") {
                                deleteCompanyDevice(id)
                            }
                        } else if ("09" == response.rescode) {
                            BaseApplication.getInstance().logoutAndNotify(this@DeviceDetailActivity)
                        }
                    }

                    override fun onComplete() {
                        getLoadingDialog().dismiss()
                    }
                })
    }

    /**
     * 提交报修信息
     */
    fun callRepairDevice(info: PlantInfo) {

        // Fault type, description and Type are fixed values. The reply message is shown, and "09"
        // logs the user out.
        val params: MutableMap<String, Any> = HashMap()
        params["Token"] = LocalData.getInstance().userInfo!!.token
        params["UserID"] = LocalData.getInstance().userInfo!!.tel
        params["Name"] = info.name ?: ""
        params["Number"] = info.number
        params["CompanyName"] = info.companyName ?: ""
        params["Phone"] = info.phone ?: ""
        params["FaultPicture"] = ""
        params["FaultType"] = "-1"
        params["FaultDescription"] = "电话报修"
        params["SourceType"] = info.type
        params["Type"] = "1"

        val service = RetrofitUtil.createApiService()
        service.repairDevice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(response: DataResult<*>) {
                        ToastCompat.show(response.msg)
                        if ("09" == response.rescode) {
                            BaseApplication.getInstance().logoutAndNotify(this@DeviceDetailActivity)
                        }
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Builds the menu from the record itself. The "在线报修" entry appears only when companyName is
     * non-empty, and the phone entry only when phone is non-empty, in that order. With companyName
     * empty and phone "123", the list is just ["电话报修 123"], so index 0 is the phone entry. The
     * click listener gets the same list and record.
     */
    private fun showRepairDialog(info: PlantInfo) {
        val data = ArrayList<String>()
        if (!StringUtils.isEmpty(info.companyName)) {
            data.add("在线报修")
        }

        if (!StringUtils.isEmpty(info.phone)) {
            data.add("电话报修 ${info.phone}")
        }

        val f = CustomBDFragment.Companion.newInstance()
        f.setMenuList(data)
                .setOnItemClickListener(hence.matrix.digital.ui.device.activity.ItemClickListener(this, f, data, info))
                .show(supportFragmentManager, "repair")
    }

    /**
     * Maps a clicked position to its menu text rather than to a fixed meaning, because either
     * entry may be missing. Positions outside 0..1 are ignored. For type "2" only the phone entry
     * acts. For other types the online entry calls callRepairDevice and the phone entry calls
     * contactUs2.
     */
    private inner class ItemClickListener(
        private val activity: DeviceDetailActivity, f: CustomBDFragment, data: ArrayList<String>,
        private val info: PlantInfo
    ) {
        private val fragment: CustomBDFragment
        private val data: ArrayList<String>
        fun onItemClick(v: View, pos: Int) {
            fragment.dismiss()
            if (pos in 0..1) {
                if (info.type == "2") {
                    // The check uses contains with the trailing space because the phone number is
                    // appended to this text. info.phone!! holds here because that entry is only
                    // added when phone is non-empty.
                    if (data[pos].contains("电话报修 ")) {
                        CommonUtils.contactUs2(activity, info.phone!!, "139")
                    }
                } else {
                    if (data[pos] == "在线报修") {
                        callRepairDevice(info)
                    } else if (data[pos].contains("电话报修 ")) {
                        CommonUtils.contactUs2(activity, info.phone!!, "139")
                    }
                }
            }
        }

        /**
         * Copies the constructor arguments f and data into the fields. activity and info are
         * already properties through the constructor.
         */
        init {
            fragment = f
            this.data = data
        }
    }

    /**
     * Looks up every view again on each call, so calling it after a successful save shows the
     * edited values. A null typeName shows as empty text. Glide shows default_pic while the photo
     * and device image load.
     */
    private fun updateViews() {
        val tvDeviceNo = findViewById<TextView>(R.id.tv_device_no)
        tvDeviceNo.text = plantInfo.number

        val tvDeviceName = findViewById<TextView>(R.id.tv_device_name)
        tvDeviceName.text = plantInfo.name

        val tvDeviceCompany = findViewById<TextView>(R.id.tv_device_company)
        tvDeviceCompany.text = plantInfo.companyName

        val tvDeviceType = findViewById<TextView>(R.id.tv_device_type)
        tvDeviceType.text = if (plantInfo.typeName == null) "" else plantInfo.typeName

        val tvDeviceSeat = findViewById<TextView>(R.id.tv_device_seat)
        tvDeviceSeat.text = plantInfo.seat

        val tvDeviceTeam = findViewById<TextView>(R.id.tv_device_team)
        tvDeviceTeam.text = plantInfo.groupName

        val ivDevicePic = findViewById<RoundedImageView>(R.id.iv_device_pic)
        Glide.with(this)
                .load(plantInfo.photo)
                .placeholder(R.drawable.default_pic)
                .into(ivDevicePic)

        val ivDevicePic2 = findViewById<RoundedImageView>(R.id.iv_device_pic2)
        Glide.with(this)
                .load(plantInfo.devicesImage)
                .placeholder(R.drawable.default_pic)
                .into(ivDevicePic2)
        if (plantInfo.type == "1" || plantInfo.type == "0") {
            // 这两种类型不显示报修按钮
        } else {
            // With neither companyName nor phone set, the repair menu would have no entries, so no
            // title-bar button is added.
            if (StringUtils.isEmpty(plantInfo.companyName) && StringUtils.isEmpty(plantInfo.phone)) {
                return
            }
            setTitleBarRightText(R.drawable.my_kf, "一键报修") { v ->
                showRepairDialog(plantInfo)
            }
        }
    }

    /**
     * If the extra is missing, nothing is assigned. For any type other than "1", the number, name,
     * type, both pictures and company rows are disabled, and delete and scan are hidden. Seat and
     * group rows are not disabled here, so they stay clickable for every type.
     */
    private fun loadDeviceInfo() {
        val info = intent.getParcelableExtra<PlantInfo>("info")
        if (info != null) {
            plantInfo = info
            if (plantInfo.type != "1") {
                findViewById<View>(R.id.tv_device_no).isEnabled = false
                findViewById<View>(R.id.tv_device_name).isEnabled = false
                findViewById<View>(R.id.tv_device_type).isEnabled = false
                findViewById<View>(R.id.tv_device_pic).isEnabled = false
                findViewById<View>(R.id.tv_device_pic2).isEnabled = false
                findViewById<View>(R.id.tv_device_company).isEnabled = false
                findViewById<View>(R.id.btn_del).visibility = View.GONE
                findViewById<View>(R.id.iv_device_scan).visibility = View.GONE
            }
        }
    }

    /**
     * Sends the full record rather than only the changed field. Nulls become "", except TypeID,
     * which becomes "-1". For type "1" an empty photo blocks the request with a toast. The edit
     * already written into plantInfo by onActivityResult stays there, but the views are not
     * refreshed.
     */
    private fun reviseEquipment() {
        if (plantInfo.type == "1" && (plantInfo.photo == null || plantInfo.photo!!.isEmpty())) {
            ToastCompat.show("添加设备铭牌照片")
            return
        }
        getLoadingDialog().show()
        val params: MutableMap<String, Any> = HashMap()
        params["ID"] = plantInfo.ID.toString()
        params["ResID"] = LocalData.getInstance().userInfo.tel
        params["Token"] = LocalData.getInstance().userInfo.token
        params["UserID"] = LocalData.getInstance().userInfo.tel
        params["Name"] = plantInfo.name ?: ""
        params["Number"] = plantInfo.number
        params["TypeID"] = plantInfo.typeID ?: "-1"
        params["Photo"] = plantInfo.photo ?: ""
        params["GroupID"] = plantInfo.groupID
        params["CompanyName"] = plantInfo.companyName ?: ""
        params["DevicesImage"] = plantInfo.devicesImage ?: ""
        params["CompanyId"] = plantInfo.companyID ?: ""
        params["Seat"] = plantInfo.seat ?: ""

        val service = RetrofitUtil.createApiService()
        service.EquipmentRegisterOrUpdate("ReviseEquipment", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                        getLoadingDialog().dismiss()
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(response: DataResult<*>) {
                        ToastCompat.show(response.msg)
                        // On "00", groupChangeMode chooses the event: 0 posts GROUP_REFRESH, 1
                        // posts GROUP_RESET, and -1 posts nothing. The mode is not reset after a
                        // save, so later saves post the same event again. updateViews runs only on
                        // this branch, so a failed save leaves the old text on screen.
                        when (response.rescode) {
                            "00" -> {
                                setResult(200, resultIntent)
                                if (groupChangeMode == 0) {
                                    RxBus.getIntanceBus().post("GROUP_REFRESH")
                                } else if (groupChangeMode == 1) {
                                    RxBus.getIntanceBus().post("GROUP_RESET")
                                }
                                updateViews()
                            }
                            "09" -> BaseApplication.getInstance().logoutAndNotify(this@DeviceDetailActivity)
                        }
                    }

                    override fun onComplete() {
                        getLoadingDialog().dismiss()
                    }
                })
    }

    /**
     * Returned as the result data by setResult after a successful save. Nothing in this class puts
     * extras into it.
     */
    var resultIntent = Intent()

    /**
     * Only resultCode 200 is handled. Request codes map as follows: 10 number, 20 name, 30
     * company, 40 type (name and id), 50 seat, 60 group. For any request code with result 200,
     * reviseEquipment runs once the fields are updated. ImageSelector.onActivityResult is called
     * for every result, whatever the code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 200) {
            when (requestCode) {
                10 -> {
                    val newText = data?.getStringExtra("text")
                    plantInfo.number = newText!!
                    // Number and seat edits raise the mode from -1 to 0 but never lower it. For
                    // example, changing the group (mode 1) and then the number keeps mode 1, so
                    // the save posts GROUP_RESET.
                    if (groupChangeMode == -1) {
                        groupChangeMode = 0
                    }
                }
                20 -> {
                    val name = data?.getStringExtra("text")
                    plantInfo.name = name!!
                }
                30 -> {
                    val company = data?.getStringExtra("text")
                    plantInfo.companyName = company!!
                }
                40 -> {
                    val typeName = data?.getStringExtra("name")
                    val typeID = data?.getStringExtra("id")
                    plantInfo.typeID = typeID!!
                    plantInfo.typeName = typeName!!
                }
                50 -> {
                    val text = data?.getStringExtra("text")
                    if (groupChangeMode == -1) {
                        groupChangeMode = 0
                    }
                    plantInfo.seat = text!!
                }
                60 -> {
                    // A missing group id becomes 0, and a missing name becomes "我的设备".
                    plantInfo.groupID = data?.getIntExtra("id", 0) ?: 0
                    val groupName = data?.getStringExtra("name") ?: "我的设备"
                    plantInfo.groupName = groupName
                    groupChangeMode = 1
                }
            }
            reviseEquipment()
        }
        ImageSelector.onActivityResult(this, resultCode, data, requestCode)
    }


    fun onClick(v: View) {
        // Returns early when antiShake.check flags this view id, so the click does nothing.
        if (antiShake.check(v.id)) {
            return
        }
        // The scan icon and the number row both use request code 10, so their results go through
        // the same number branch. They differ only in the "scan" extra and in whether the current
        // text is passed.
        if (v.id == R.id.iv_device_scan) {
            val intent = Intent(this, EditTextActivity::class.java)
            intent.putExtra("title", "盒子编号")
            intent.putExtra("scan", 2)
            intent.putExtra("inputType", 16)
            startActivityForResult(intent, 10)
        } else if (v.id == R.id.tv_device_no) {
            val intent = Intent(this, EditTextActivity::class.java)
            intent.putExtra("title", "盒子编号")
            intent.putExtra("text", CommonUtils.getText(findViewById<TextView>(R.id.tv_device_no)))
            intent.putExtra("inputType", 16)
            intent.putExtra("scan", 1)
            startActivityForResult(intent, 10)
        } else if (v.id == R.id.tv_device_name) {
            val intent = Intent(this, EditTextActivity::class.java)
            intent.putExtra("text", CommonUtils.getText(findViewById<TextView>(R.id.tv_device_name)))
            intent.putExtra("title", "设备名称")
            startActivityForResult(intent, 20)
        } else if (v.id == R.id.tv_device_seat) {
            val intent = Intent(this, EditTextActivity::class.java)
            intent.putExtra("text", CommonUtils.getText(findViewById<TextView>(R.id.tv_device_seat)))
            intent.putExtra("title", "设备机位")
            startActivityForResult(intent, 50)
        } else if (v.id == R.id.tv_device_company) {
            val intent = Intent(this, EditTextActivity::class.java)
            intent.putExtra("title", "厂家")
            intent.putExtra("text", CommonUtils.getText(findViewById<TextView>(R.id.tv_device_company)))
            startActivityForResult(intent, 30)
        } else if (v.id == R.id.tv_device_type) {
            val intent = Intent(this, ChooseCompanyActivity::class.java)
            intent.putExtra("title", "选择设备类型")
            startActivityForResult(intent, 40)
        } else if (v.id == R.id.tv_device_team) {
            val intent = Intent(this, GroupManagerActivity::class.java)
            startActivityForResult(intent, 60)
        } else if (v.id == R.id.iv_device_pic) {
            // Types other than "1" can only view the picture. Type "1" picks one image, uploads
            // list[0], stores the returned url and saves at once through reviseEquipment. Only
            // onSuccess is handled, so a failed upload leaves the record unchanged.
            if (plantInfo.type != "1") {
                PhotoActivity.showPhoto(
                        this,
                        plantInfo.photo,
                        findViewById<View>(R.id.iv_device_pic) as RoundedImageView,
                        ""
                )
            } else {
                ImageSelector.openSelector(this, null, false, 1, -1, -1) { list ->
                    UploadImagesHelper.getInstance().uploadImages(
                            this@DeviceDetailActivity,
                            "",
                            list[0].url,
                            LocalData.getInstance().userInfo.tel + "_device_mp",
                            object : UploadImagesHelper.OnUploadFinishListener {
                                override fun onSuccess(info: UploadResultInfo) {
                                    plantInfo.photo = info.url
                                    reviseEquipment()
                                }
                            })
                }
            }
        } else if (v.id == R.id.iv_device_pic2) {
            if (plantInfo.type != "1") {
                PhotoActivity.showPhoto(
                        this,
                        plantInfo.devicesImage,
                        findViewById<View>(R.id.iv_device_pic2) as RoundedImageView,
                        ""
                )
            } else {
                ImageSelector.openSelector(this, null, false, 1, -1, -1) { list ->
                    UploadImagesHelper.getInstance().uploadImages(
                            this@DeviceDetailActivity,
                            "",
                            list[0].url,
                            LocalData.getInstance().userInfo.tel + "_device",
                            object : UploadImagesHelper.OnUploadFinishListener {
                                override fun onSuccess(info: UploadResultInfo) {
                                    plantInfo.devicesImage = info.url
                                    reviseEquipment()
                                }
                            })
                }
            }
        } else if (v.id == R.id.btn_del) {
            // Deletion happens only after the positive button of this dialog. The record type is
            // passed on so deleteEquipment can decide whether to make the extra company-device
            // call.
            AlertDialog.Builder(this)
                    .setMessage("删除设备？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { dialog: DialogInterface?, which: Int ->
                        deleteEquipment(plantInfo.ID.toString() + "", plantInfo.type)
                    }.show()
        }
    }

    /**
     * The order matters. The layout must be set before loadDeviceInfo looks up views, and
     * loadDeviceInfo must assign plantInfo before updateViews reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_detail)
        setBackClickListener(null)
        setTitleBarName("设备详情")
        loadDeviceInfo()
        updateViews()
    }
}
