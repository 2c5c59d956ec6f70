/*
 * onCreate sets up the title bar and ties the tabs to the pager, then fetches the device's
 * maintenance files with the signed-in user's token. The pager gets its adapter only when the
 * reply arrives, so the tabs stay empty until then. Each returned file becomes one
 * BaoyangFileFragment page named after its attachment, and the DeviceComboFragment page always
 * comes last.
 */
package hence.matrix.digital.ui.device.activity

import android.content.Intent
import android.os.Bundle
import hence.matrix.digital.R
import hence.matrix.digital.bean.MaintenanceFileInfo
import hence.matrix.digital.retrofit.ErrorHandler
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.digital.ui.device.fragment.BaoyangFileFragment
import hence.matrix.digital.ui.device.fragment.DeviceComboFragment
import hence.matrix.library.adapter.MyPagerAdapter
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResultNew
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.digital_activity_maintenance_file.*

/**
 * The maintenance file of the device whose box number is the extra "id": a page for the whole machine and one for
 * each part (BaoyangFileFragment), then the service packages; "维保提醒" sets a maintenance reminder for it.
 */
class MaintenanceFileActivity : BaseActivityLight() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_maintenance_file)
        setBackClickListener(null)
        setTitleBarName("维保档案")
        // A missing extra becomes an empty id, which is still sent to the request and to the
        // reminder screen.
        val id = intent.getStringExtra("id") ?: ""
        setTitleBarRightText(0, "维保提醒") {
            startActivity(Intent(this, SetReminderActivity::class.java).putExtra("deviceId", id))
        }
        // Linked before the adapter exists. TabLayout then fills its tabs from the adapter's
        // titles once it is set.
        tab_maintenance.setupWithViewPager(viewpager_maintenance)
        RetrofitUtil.createDeviceApi().getWeibao(LocalData.getInstance().userInfo.token, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResultNew<MaintenanceFileInfo>> {
                override fun onNext(t: DataResultNew<MaintenanceFileInfo>) {
                    // A failed reply only shows its message. Pages are still built, from an empty
                    // list when datas or data is null, which leaves only the service-package page.
                    if (!t.isSuccess()) ToastCompat.show(t.message)
                    val files = t.datas?.data ?: ArrayList()
                    val pages = ArrayList<BaseFragment>(files.map { BaoyangFileFragment.newInstance(it) })
                    pages.add(DeviceComboFragment.newInstance())
                    // Titles follow the order of pages, file names first and the package title
                    // last, so each tab names the page at its own index.
                    val titles = files.map { it.attachment.attachmentName } + "服务套餐"
                    viewpager_maintenance.adapter = MyPagerAdapter(supportFragmentManager, pages, titles.toTypedArray())
                }

                override fun onError(e: Throwable) = ErrorHandler.toastError(e)

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onComplete() {}
            })
    }
}
