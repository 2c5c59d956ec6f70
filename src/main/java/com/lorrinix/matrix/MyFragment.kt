/*
 * Shows the signed-in user at the top and turns each row tap into a screen launch. The screens map
 * pairs each row id with its target activity, and onViewCreated gives every key of that map this
 * fragment as click listener, so a row added to the map is clickable with no other change. onClick
 * chooses the route by target class: settings and share open at once, the two loan screens first
 * pass FsdLoginHelper, and the rest go through LocalData's login check. The header is refreshed in
 * onResume, not once at creation, so it follows sign-in changes.
 */
package com.lorrinix.matrix

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import hence.matrix.digital.ui.device.activity.MyDeviceActivity
import hence.matrix.lease.ui.activity.MyMenbersActivity
import hence.matrix.lease.retrofit.ErrorHandler
import hence.matrix.lease.retrofit.RetrofitUtil
import hence.matrix.lease.ui.fengshudai.FsdLimitActivity
import hence.matrix.lease.ui.fengshudai.FsdLoginHelper
import hence.matrix.lease.ui.fengshudai.MyLoanProductListActivity
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.showImage
import hence.matrix.manual.ui.activity.MyCenterActivity
import hence.matrix.manual.ui.activity.MyCollectionActivity
import hence.matrix.manual.ui.activity.MyMessageActivity
import hence.matrix.manual.ui.activity.ShareActivity
import hence.matrix.user.ui.MyInfoActivity
import hence.matrix.user.ui.PerformanceActivity
import hence.matrix.user.ui.RealNameActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_my.*

/**
 * 我的：the signed-in user at the top, and a row for each personal screen.
 */
class MyFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_my, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViewById is not null-checked, so every id in screens must exist in fragment_my, or a
        // null view throws here.
        for (id in screens.keys) view.findViewById<View>(id).setOnClickListener(this)
    }

    /** Shows who is signed in each time the tab comes back, e.g. after logging in or editing the profile. */
    override fun onResume() {
        super.onResume()
        val localData = LocalData.getInstance()
        val user = localData.userInfo
        // Signed in, the name shows, or the phone number when name is null. Signed out, both lines
        // show sign-in prompts instead.
        tv_my_name.text = if (localData.isLogin) user.name ?: user.tel else "登录 / 注册"
        tv_my_tel.text = if (localData.isLogin) user.tel else "登录后查看个人信息"
        // The avatar is set in both states from user.headImg, with default_head passed to
        // showImage.
        iv_my_head.showImage(context, user.headImg, R.drawable.default_head)
    }

    override fun onClick(v: View) {
        if (antiShake.check(v.id)) return
        // getValue throws for an id missing from screens. Only keys of screens get this listener,
        // so each click has an entry.
        val screen = screens.getValue(v.id)
        // Branches match by class, so two ids with the same activity, such as layout_my_head and
        // tv_my_info, take the same branch.
        when (screen) {
            SettingActivity::class.java -> startActivity(Intent(context, screen))
            ShareActivity::class.java -> startActivity(Intent(context, screen)
                .putExtra("title", getString(R.string.app_name))
                .putExtra("text", "工业矩阵：设备、金融、征信一站服务")
                .putExtra("url", "http://www.industry.example/download"))
            // A signed-out user is sent to gotoActivityAndCheckLogin like the other rows. A
            // signed-in user must first pass ensureLogin, whose callback opens the screen through
            // openLoans.
            MyLoanProductListActivity::class.java, FsdLimitActivity::class.java ->
                if (!LocalData.getInstance().isLogin) LocalData.gotoActivityAndCheckLogin(requireContext(), screen, true)
                else FsdLoginHelper(requireActivity()).ensureLogin { openLoans(screen) }
            else -> LocalData.gotoActivityAndCheckLogin(requireContext(), screen, true)
        }
    }

    /** The loan screens, once signed in to the loan server; the limit screen shows the granted credit. */
    private fun openLoans(screen: Class<*>) {
        // The loan list opens at once. Only the limit screen waits for the credit figure.
        if (screen == MyLoanProductListActivity::class.java) return startActivity(Intent(context, screen))
        // The request runs on the io scheduler, its result is handled on the main thread, and the
        // subscription joins compositeDisposable. creditAmount goes into the "limit" extra as an
        // Int. On error a toast shows and the limit screen is not opened.
        compositeDisposable.add(RetrofitUtil.createApiService()
            .fsdLoanCredit(LocalData.getInstance().userInfo.tel, RetrofitUtil.PRODUCT, RetrofitUtil.CHANNEL)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ startActivity(Intent(context, screen).putExtra("limit", it.creditAmount.toInt())) }, ErrorHandler::toastError))
    }

    companion object {
        /** The screen that each row opens; all but settings and sharing need a signed-in user. */
        private val screens = mapOf(
            R.id.layout_my_head to MyInfoActivity::class.java,
            R.id.tv_my_info to MyInfoActivity::class.java,
            R.id.tv_my_center to MyCenterActivity::class.java,
            R.id.tv_my_realname to RealNameActivity::class.java,
            R.id.tv_my_performance to PerformanceActivity::class.java,
            R.id.tv_my_device to MyDeviceActivity::class.java,
            R.id.tv_my_loan to MyLoanProductListActivity::class.java,
            R.id.tv_my_limit to FsdLimitActivity::class.java,
            R.id.tv_my_members to MyMenbersActivity::class.java,
            R.id.tv_my_message to MyMessageActivity::class.java,
            R.id.tv_my_collection to MyCollectionActivity::class.java,
            R.id.tv_my_share to ShareActivity::class.java,
            R.id.tv_my_setting to SettingActivity::class.java
        )

        fun newInstance() = MyFragment()
    }
}
