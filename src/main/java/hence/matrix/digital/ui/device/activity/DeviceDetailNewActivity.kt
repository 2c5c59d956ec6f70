/*
 * Shows and edits one device record passed in as a PlantInfo extra, along with its maintenance
 * list, three status fragments, repair actions and deletion. onCreate binds the views, applies
 * type-based editing limits, loads the maintenance records and attaches the fragments, and all
 * later work reads and writes that single info object. Each edit opens a child screen under its
 * own request code. onActivityResult writes the returned value into info and calls updateDevice,
 * which posts the whole record and, on success, rebinds the views and signals other screens
 * through RxBus according to mode. Network calls run on the io scheduler, deliver on the main
 * thread and add their Disposable to compositeDisposable.
 */
package hence.matrix.digital.ui.device.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.dorlalin.imageSelector.ImageSelector
import com.dorlalin.imageSelector.ui.PhotoActivity
import io.reactivex.Observer
import hence.matrix.digital.R
import hence.matrix.digital.bean.MaintenanceFileInfo
import hence.matrix.digital.ui.device.fragment.DeviceStatusLocationFragment
import hence.matrix.digital.ui.device.fragment.DeviceStatusProduceFragment
import hence.matrix.digital.ui.device.fragment.DeviceStatusWorkingFragment
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.DataResultNew
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.bean.UploadResultInfo
import hence.matrix.library.ui.EditTextActivity
import hence.matrix.library.ui.view.BaseCustomViewHolder
import com.dorlalin.datedialog.CustomBDFragment
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.OPEN_Demonstration
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.StringUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.retrofit2.UploadImagesHelper
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Screen for one device; every method reads or writes the shared info field, so nothing here may
 * run before onCreate assigns it from the "info" extra.
 */
@SuppressLint("SetTextI18n")
class DeviceDetailNewActivity : BaseActivity() {

    private lateinit var info: PlantInfo
    private lateinit var locationFragment: DeviceStatusLocationFragment
    private lateinit var produceFragment: DeviceStatusProduceFragment
    private lateinit var workingFragment: DeviceStatusWorkingFragment
    /**
     * Stays -1 until an edit picks a refresh mode. Request 10 sets 0 and request 50 sets 1 only
     * while it is still -1, and request 60 always sets 2. Nothing resets it, so the first choice
     * sticks for later saves: editing the number and then the seat leaves it at 0, so the seat
     * save also reloads the fragments.
     */
    private var mode = -1 //该项修改后的刷新mode

    /**
     * Starts with an empty list and is attached in setView; loadWeibao later hands it filtered
     * results, and its empty view shows when no record is kept.
     */
    private var weibaoAdapter = MaintenanceAdapter(R.layout.item_device_weibao, ArrayList())//服务

    /**
     * Looks the view up again on every read instead of caching it.
     */
    val scrollView: NestedScrollView get() = findViewById<NestedScrollView>(R.id.scrollview_device)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_detail_new)
        // When the extra is missing, none of the setup runs and info and the three fragment fields
        // stay unassigned.
        intent.getParcelableExtra<PlantInfo>("info")?.let {
            info = it
            setView()
            applyTypeRestrictions()
            bindInfo()
            loadWeibao()
            setupFragments()
            // When the shared OPEN_Demonstration value is 9, the page scrolls to the bottom 400 ms
            // later and the value is set back to 0, so this happens only once.
            if (OPEN_Demonstration == 9) {
                scrollView.postDelayed({
                    scrollView.smoothScrollTo(0, scrollView.height)
                    OPEN_Demonstration = 0
                }, 400)
            }
        }
    }

    //-----------------------------------------维保-----------------------------------------
    private fun loadWeibao() {
        // Uses the device API from this module's own retrofit package, not the library
        // RetrofitUtil that the other calls use.
        val apiService = hence.matrix.digital.retrofit.RetrofitUtil.createDeviceApi()

        val token = LocalData.getInstance().userInfo.token

        apiService.getWeibao(token, info.number)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResultNew<MaintenanceFileInfo>> {
                override fun onNext(t: DataResultNew<MaintenanceFileInfo>) {
                    // An unsuccessful result or a null payload leaves the adapter as it was. Only
                    // entries whose datas list is non-empty are kept: if the server returns three
                    // entries and one has empty datas, two rows are shown.
                    if (t.isSuccess()) {
                        val dataList = ArrayList<MaintenanceFileInfo>()
                        t.datas?.data?.let {
                            for (mi in it) {
                                if (mi.datas.isNotEmpty()) {
                                    dataList.add(mi)
                                }
                            }
                            // Runs after every successful load, including reloads from
                            // refreshFragments.
                            weibaoAdapter.setNewData(dataList)

                        }

                    }
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    //-----------------------------------------电话报修-----------------------------------------
    private fun repairDevice(deviceInfo: PlantInfo) {
        // Builds a phone-repair report. Missing user or device text falls back to empty strings,
        // FaultPicture is empty, FaultType is "-1", and SourceType carries the device type.
        val params = HashMap<String, Any?>()
        val token = LocalData.getInstance().userInfo?.token ?: ""
        params["Token"] = token
        val tel = LocalData.getInstance().userInfo?.tel ?: ""
        params["UserID"] = tel // 当前用户ID
        params["Name"] = deviceInfo.name ?: ""
        params["Number"] = deviceInfo.number
        params["CompanyName"] = deviceInfo.companyName ?: ""
        params["Phone"] = deviceInfo.phone ?: ""
        params["FaultPicture"] = ""
        params["FaultType"] = "-1"
        params["FaultDescription"] = "电话报修"
        params["SourceType"] = deviceInfo.type
        params["Type"] = "1"  // 电话报修的 Type 属性为 1

        RetrofitUtil.createApiService().repairDevice(params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<*>> {
                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(t: DataResult<*>) {
                    // The server message is toasted whatever the rescode; "09" also logs the user
                    // out.
                    ToastCompat.show(t.msg)
                    if ("09" == t.rescode) {
                        BaseApplication.getInstance().logoutAndNotify(this@DeviceDetailNewActivity)
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                }

                override fun onComplete() {
                }
            })
    }
    /**
     * Offers only the options whose backing value is non-empty, in a fixed order, so a device with
     * a phone but no company gets a single phone entry. bindInfo shows the button only when at
     * least one of the two exists, so the list is never empty when opened from there.
     */
    private fun showRepairOptions(deviceInfo: PlantInfo) {
        val options = mutableListOf<String>()

        // 第一个选项：在线报修
        if (!StringUtils.isEmpty(deviceInfo.companyName)) {
            options.add("在线报修")
        }

        // 第二个选项：电话报修
        if (!StringUtils.isEmpty(deviceInfo.phone)) {
            options.add("电话报修 ${deviceInfo.phone}")
        }

        val fragment = CustomBDFragment.newInstance()
        fragment.setMenuList(options)
            .setOnItemClickListener(RepairOptionClickListener(this, fragment, options, deviceInfo))
            .show(supportFragmentManager, "repair")
    }

    /**
     * Maps a tapped menu position back to the option text, so options must be the same list that
     * was passed to setMenuList. An online entry opens PlantDetailActivity; a phone entry reports
     * the call and opens the dialer.
     */
    class RepairOptionClickListener(
        private val context: DeviceDetailNewActivity,
        private val fragment: CustomBDFragment,
        private val options: List<String>,
        private val deviceInfo: PlantInfo
    ) : BaseCustomViewHolder.OnItemClickListener {

        override fun onItemClick(v: View?, holder: BaseCustomViewHolder?, pos: Int) {
            // Matches on the text itself, because which entries exist varies per device and pos
            // alone cannot say which one was tapped.
            when (options[pos]) {
                "在线报修" -> {
                    context.startActivity(
                        Intent(context, PlantDetailActivity::class.java).apply {
                            putExtra("info", deviceInfo)
                            putExtra("id", deviceInfo.number)
                        }
                    )
                }
                else -> {
                    // 处理电话报修选项
                    if (options[pos].startsWith("电话报修")) {
                        // 调用电话报修API
                        context.repairDevice(deviceInfo)

                        // 启动拨号界面
                        deviceInfo.phone?.let { phoneNumber ->
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
                            // Reports the call to the server first, then opens the dialer with the
                            // number prefilled; the user still has to place the call.
                            context.startActivityForResult(intent, 1001)
                        }
                    }
                }
            }
            // Dismisses the sheet after any tap, including one that matches neither option.
            fragment.dismiss()
        }
    }
    /**
     * Reloads the maintenance list and pushes info.number into each fragment before asking it to
     * reload, because an edit of the number (request 10, mode 0) is what triggers this path.
     */
    private fun refreshFragments() {
        loadWeibao()
        locationFragment.modNo = info.number
        locationFragment.loadLastPosition()
        locationFragment.loadMonthChart()
        produceFragment.setModX(info.number)
        produceFragment.loadChartData()
        workingFragment.deviceNumber = info.number
        workingFragment.loadPowerInfo()
    }

    /**
     * Creates each fragment for the current number and puts it into its container with a separate
     * commit. refreshFragments and updateDevice use these lateinit fields, so they must not run
     * before this.
     */
    private fun setupFragments() {
        locationFragment = DeviceStatusLocationFragment.newInstance(info.number)
        produceFragment = DeviceStatusProduceFragment.newInstance(info.number)
        workingFragment = DeviceStatusWorkingFragment.create(info.number)

        supportFragmentManager.beginTransaction().replace(R.id.frame_location, locationFragment).commit()
        supportFragmentManager.beginTransaction().replace(R.id.frame_produce, produceFragment).commit()
        supportFragmentManager.beginTransaction().replace(R.id.frame_workstatus, workingFragment).commit()
    }

    /**
     * Runs on creation and again after each successful save, so it only reads from info. The
     * images show the default picture while they load.
     */
    private fun bindInfo() {
        findViewById<TextView>(R.id.tv_device_no).text = info.number
        findViewById<TextView>(R.id.tv_device_name).text = info.name
        findViewById<TextView>(R.id.tv_device_company).text = info.companyName
        findViewById<TextView>(R.id.tv_device_type).text = info.typeName ?: ""
        findViewById<TextView>(R.id.tv_device_seat).text = info.seat
        findViewById<TextView>(R.id.tv_device_team).text = info.groupName
        Glide.with(this).load(info.photo).placeholder(R.drawable.default_pic).into(findViewById<RoundedImageView>(R.id.iv_device_pic))
        Glide.with(this).load(info.devicesImage).placeholder(R.drawable.default_pic).into(findViewById<RoundedImageView>(R.id.iv_device_pic2))

        // Repair button for devices whose type is neither "1" nor "0"
        if (info.type != "1" && info.type != "0") {
            // 检查是否有公司信息或联系电话
            if (!StringUtils.isEmpty(info.companyName) || !StringUtils.isEmpty(info.phone)) {
                // Sets the button again on every rebind; the listener reads info when tapped, so
                // it uses the latest saved values.
                setTitleBarRightText(R.drawable.my_kf, "一键报修", View.OnClickListener {
                    showRepairOptions(info)
                })
            }
        }
    }

    /**
     * For any type other than "1", the record becomes read-only here: the text fields and picture
     * labels are disabled, and delete and scan are hidden. The picture taps in onClick then show
     * the existing photo instead of picking a new one.
     */
    private fun applyTypeRestrictions() {
        if (info.type != "1") {
            findViewById<TextView>(R.id.tv_device_no).isEnabled = false
            findViewById<TextView>(R.id.tv_device_name).isEnabled = false
            findViewById<TextView>(R.id.tv_device_type).isEnabled = false
            findViewById<TextView>(R.id.tv_device_pic).isEnabled = false
            findViewById<TextView>(R.id.tv_device_pic2).isEnabled = false
            findViewById<TextView>(R.id.tv_device_company).isEnabled = false
            findViewById<View>(R.id.btn_del).visibility = View.GONE
            findViewById<View>(R.id.iv_device_scan).visibility = View.GONE
        }
    }

    /**
     * Sends the full record rather than just the changed field, so every edit path first writes
     * into info and then comes here. A type "1" device without a nameplate photo is stopped with a
     * toast before any request, which also blocks edits of other fields until a photo is set.
     */
    private fun updateDevice() {
        if (info.type == "1" && info.photo.isNullOrEmpty()) {
            ToastCompat.show("添加设备铭牌照片")
            return
        }

        loadingDialog.show()
        val params = HashMap<String, Any?>()
        params["ID"] = info.ID.toString() + ""
        params["ResID"] = LocalData.getInstance().userInfo.tel
        params["Token"] = LocalData.getInstance().userInfo.token
        params["UserID"] = LocalData.getInstance().userInfo.tel
        params["Name"] = info.name ?: ""
        params["Number"] = info.number
        params["TypeID"] = info.typeID ?: ""
        params["Photo"] = info.photo ?: ""
        params["DevicesImage"] = info.devicesImage ?: ""
        params["GroupID"] = info.groupID
        params["CompanyName"] = info.companyName ?: ""
        params["CompanyId"] = info.companyID ?: ""
        params["Seat"] = info.seat ?: ""

        // The loading dialog shown above stays up until onError or onComplete closes it.
        RetrofitUtil.createApiService().EquipmentRegisterOrUpdate("ReviseEquipment", params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<*>> {
                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(t: DataResult<*>) {
                    ToastCompat.show(t.msg)
                    // Only "00" and "09" act; any other code just shows the toast. On "00", mode
                    // picks the broadcast: 0 posts GROUP_REFRESH and reloads the fragments, 1
                    // posts GROUP_REFRESH only, 2 posts GROUP_RESET, and -1 posts nothing.
                    when (t.rescode) {
                        "00" -> {
                            when (mode) {
                                -1, 2 -> {
                                }
                                0 -> {
                                    RxBus.getIntanceBus().post("GROUP_REFRESH")
                                    refreshFragments()
                                }
                                1 -> {
                                    RxBus.getIntanceBus().post("GROUP_REFRESH")
                                }
                            }
                            if (mode == 2) {
                                RxBus.getIntanceBus().post("GROUP_RESET")
                            }
                            // Rebinds the header from info and reloads the power info after every
                            // successful save, whatever mode is.
                            bindInfo()
                            workingFragment.loadPowerInfo()
                        }
                        "09" -> {
                            BaseApplication.getInstance().logoutAndNotify(this@DeviceDetailNewActivity)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                    loadingDialog.dismiss()
                }

                override fun onComplete() {
                    loadingDialog.dismiss()
                }
            })
    }

    /**
     * Styles the title bar, wires the maintenance list with its divider and empty view, and fades
     * the bar in as the page scrolls.
     */
    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("设备信息")
        findViewById<FrameLayout>(R.id.digital_include).setBackgroundColor(resources.getColor(R.color.blueDark))
        // Starts fully transparent so the header image shows through until the user scrolls.
        findViewById<FrameLayout>(R.id.digital_include).background.alpha = 0
        findViewById<RecyclerView>(R.id.rcv_weibao).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcv_weibao).addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.VERTICAL))
        findViewById<RecyclerView>(R.id.rcv_weibao).adapter = weibaoAdapter
        val emptyView = layoutInflater.inflate(R.layout.empty_view_small, null)
        emptyView.findViewById<TextView>(R.id.tv_emptyview).text = "暂无维保信息~"
        weibaoAdapter.emptyView = emptyView
        findViewById<NestedScrollView>(R.id.scrollview_device).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                val i = findViewById<ImageView>(R.id.iv_top).getHeight()
                val j = findViewById<FrameLayout>(R.id.digital_include).getHeight()
                // Fraction of the header already scrolled past
                val f = scrollY.toFloat() / (i - j)
                // With an iv_top height of 600 and a bar height of 150, the divisor is 450, so
                // scrollY 225 gives f 0.5 and alpha 127, and 450 or more gives 255. If the two
                // heights are equal, the float division yields infinity or NaN, neither of which
                // is below 1, so alpha is 255.
                if (f < 1) {
                    findViewById<FrameLayout>(R.id.digital_include).background.alpha = (255 * f).toInt()
                }else {
                    findViewById<FrameLayout>(R.id.digital_include).background.alpha = 255
                }
            }
        })

    }

    /**
     * Only result code 200 counts as an accepted edit. Any such result, whatever its request code,
     * ends in updateDevice. ImageSelector.onActivityResult is then given every result regardless
     * of codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 200) {
            when (requestCode) {
                10 -> {
                    info.number = data?.getStringExtra("text")!!
                    // A number change picks mode 0 only if no mode was set before.
                    if (mode == -1) mode = 0
                }
                20 -> {
                    info.name = data?.getStringExtra("text")!!
                }
                30 -> {
                    info.companyName = data?.getStringExtra("text")!!
                }
                40 -> {
                    val name = data?.getStringExtra("name")
                    // The type picker returns both an id and a display name; the id is sent as
                    // TypeID and the name is only shown.
                    info.typeID = data?.getStringExtra("id")!!
                    info.typeName = name!!
                }
                50 -> {
                    info.seat = data?.getStringExtra("text")!!
                    if (mode == -1)mode=1
                }
                60 -> {
                    // A missing id falls back to 0 and a missing name to the default label. Mode
                    // becomes 2 even if another mode was set earlier.
                    info.groupID = data?.getIntExtra("id", 0) ?: 0
                    info.groupName = data?.getStringExtra("name") ?: "我的设备"
                    mode = 2
                }
            }
            updateDevice()
        }
        ImageSelector.onActivityResult(this, resultCode, data, requestCode)
    }

    /**
     * Each branch opens a child screen with the request code that onActivityResult expects: 10 for
     * the number, 20 name, 30 company, 40 type, 50 seat and 60 group.
     */
    fun onClick(view: View) {
        // Returns early when antiShake.check reports true for this view id.
        if (antiShake.check(view.id)) return
        val intent: Intent
        when (view.id) {
            // The scan button and the number field both return through request 10; they differ in
            // the scan extra, and only the field passes the current text.
            R.id.iv_device_scan -> {
                intent = Intent(this, EditTextActivity::class.java)
                intent.putExtra("title", "盒子编号")
                intent.putExtra("scan", 2)
                intent.putExtra("inputType", 16)
                startActivityForResult(intent, 10)
            }
            R.id.tv_device_no -> {
                intent = Intent(this, EditTextActivity::class.java)
                intent.putExtra("title", "盒子编号")
                intent.putExtra("text", CommonUtils.getText(findViewById(R.id.tv_device_no)))
                intent.putExtra("inputType", 16)
                intent.putExtra("scan", 1)
                startActivityForResult(intent, 10)
            }
            R.id.tv_device_name -> {
                intent = Intent(this, EditTextActivity::class.java)
                intent.putExtra("text", CommonUtils.getText(findViewById(R.id.tv_device_name)))
                intent.putExtra("title", "设备名称")
                startActivityForResult(intent, 20)
            }
            R.id.tv_device_seat -> {
                intent = Intent(this, EditTextActivity::class.java)
                intent.putExtra("text", CommonUtils.getText(findViewById(R.id.tv_device_seat)))
                intent.putExtra("title", "设备机位")
                startActivityForResult(intent, 50)
            }
            R.id.tv_device_company -> {
                intent = Intent(this, EditTextActivity::class.java)
                intent.putExtra("title", "厂家")
                intent.putExtra("text", CommonUtils.getText(findViewById(R.id.tv_device_company)))
                startActivityForResult(intent, 30)
            }
            R.id.tv_device_type -> {
                intent = Intent(this, ChooseCompanyActivity::class.java)
                intent.putExtra("title","选择设备类型")
                startActivityForResult(intent, 40)
            }
            R.id.tv_device_team -> {
                startActivityForResult(Intent(this, GroupManagerActivity::class.java), 60)
            }
            // For type "1", the user picks one picture. It is uploaded under a name made from the
            // user's phone and a suffix, and the returned URL is stored and saved. Other types can
            // only view the existing photo.
            R.id.iv_device_pic -> {
                if (info.type != "1") PhotoActivity.showPhoto(this,info.photo,null,"未获取到图片地址")
                else ImageSelector.openSelector(this, null, false, 1, -1, -1) { pictureInfos ->
                    UploadImagesHelper.getInstance().uploadImages(this, "", pictureInfos[0].url, LocalData.getInstance().userInfo.tel + "_device_mp", object : UploadImagesHelper.OnUploadFinishListener {
                        override fun onSuccess(uploadResultInfo: UploadResultInfo) {
                            info.photo = uploadResultInfo.url
                            updateDevice()
                        }
                    })
                }
            }
            // Same flow as the nameplate picture, but it writes devicesImage and uses a different
            // suffix, so the two uploads get distinct names.
            R.id.iv_device_pic2 -> {
                if (info.type != "1") PhotoActivity.showPhoto(this,info.devicesImage,null,"未获取到图片地址")
                else ImageSelector.openSelector(this, null, false, 1, -1, -1) { pictureInfos ->
                    UploadImagesHelper.getInstance().uploadImages(this,"", pictureInfos[0].url, LocalData.getInstance().userInfo.tel + "_device", object : UploadImagesHelper.OnUploadFinishListener {
                        override fun onSuccess(uploadResultInfo: UploadResultInfo) {
                            info.devicesImage = uploadResultInfo.url
                            updateDevice()
                        }
                    })
                }
            }
            // After confirmation, deletes by the record ID and passes the device type as role.
            R.id.btn_del -> AlertDialog.Builder(this)
                    .setMessage("删除设备？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", DialogInterface.OnClickListener { v, i -> deleteEquipment(info.ID.toString() + "", info.type) })
                    .show()
        }
    }

    /**
     * On success, the screen returns result 200, broadcasts GROUP_RESET and DEVICE_COUNT_CHANGE,
     * and closes. Server messages are toasted whatever the outcome, and "09" logs the user out.
     */
    private fun deleteEquipment(id: String, role: String) {
        loadingDialog.show()
        RetrofitUtil.createApiService().DeleteEquipment(LocalData.getInstance().userInfo.tel, LocalData.getInstance().userInfo.token, id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: DataResult<*>) {
                        ToastCompat.show(t.msg)
                        when (t.rescode) {
                            "00" -> {
                                setResult(200)
                                RxBus.getIntanceBus().post("GROUP_RESET")
                                RxBus.getIntanceBus().post("DEVICE_COUNT_CHANGE")
                                finish()
                                // For role "2", the company-device delete for the same id is
                                // started after finish() has been called.
                                if (role == "2") {
                                    deleteCompanyDevices(id)
                                }
                            }
                            "09" -> {
                                BaseApplication.getInstance().logoutAndNotify(this@DeviceDetailNewActivity)
                            }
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

    /**
     * Delegates to the private repairDevice, so holders of an activity instance can report a phone
     * repair for any PlantInfo.
     */
    companion object {
        /** Records the repair asked for by phone (DialPhoneClickListener). */
        fun recordRepairCall(activity: DeviceDetailNewActivity, info: PlantInfo) = activity.repairDevice(info)
    }

    /**
     * The result message is only logged; failures are toasted.
     */
    private fun deleteCompanyDevices(id: String) {
        RetrofitUtil.createApiService().DeleteCompanyDevices(id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: DataResult<*>) {
                        Log.d("delCompanyDevice", t.msg)
                    }

                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                    }

                    override fun onComplete() {
                    }
                })
    }

}
