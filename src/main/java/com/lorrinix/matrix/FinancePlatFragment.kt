/*
 * Builds a finance screen with three parts: a banner strip fetched from the server, a fixed list
 * of credit products under a credit-card header, and a one-row loan menu. onViewCreated sets these
 * up once the host activity is known. setFinance1 fills the first RecyclerView, loadFinanceMenu
 * hands its list to setFinance2, and observeNetwork starts watching connectivity, which is what
 * triggers the banner fetch. The banner request is an RxJava call whose subscription goes into
 * compositeDisposable. The bannersLoaded flag lets a regained connection retry until one reply
 * succeeds. Taps on products pass through antiShake.check() and a sign-in check before opening
 * other screens.
 */
package com.lorrinix.matrix

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.yyydjk.library.BannerLayout
import hence.matrix.credit.ui.activity.MyCreditActivity
import hence.matrix.lease.ui.activity.MakeCardActivity
import hence.matrix.lease.ui.fengshudai.FsdLoginHelper
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.BannerInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.MenuInfo
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.ConnectionLiveData
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FinancePlatFragment : BaseFragment() {
    /**
     * Set from the "type" argument in onCreate; it stays 0 when the fragment has no arguments,
     * since Bundle.getInt defaults to 0.
     */
    private var pageType: Int = 0
    /**
     * Assigned only in onViewCreated when an activity is attached; each method here that reads it
     * runs after that assignment, including the banner callbacks, which start from observeNetwork.
     */
    private lateinit var mActivity: BaseActivity
    /**
     * Stays null until a successful reply carries a list, then holds each banner's Imgurl in reply
     * order.
     */
    var bannerUrls: ArrayList<String>? = null

    /**
     * Becomes true on any reply with rescode "00", even when its list is null or empty, so later
     * connectivity changes fetch no more; only other codes or errors leave it false for a retry.
     */
    private var bannersLoaded = false

    private fun loadBanners() {
        // The request runs on the io scheduler and delivers on the main thread, because onNext
        // changes views.
        RetrofitUtil.createApiService()
                .getBanners("anyKey", "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<DataResult<ArrayList<BannerInfo>>> {
                    override fun onComplete() {}
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(dataResult: DataResult<ArrayList<BannerInfo>>) {
                        // Any other code is dropped silently, with no toast.
                        if (dataResult.rescode == "00") {
                            bannersLoaded = true
                            val list1 = dataResult.data
                            if (list1 != null) {
                                bannerUrls = ArrayList()
                                val size = list1.size
                                // An empty list returns before the toolbar is resized, so the
                                // layout keeps its inflated height and the banner gets no URLs.
                                if (size == 0) return
                                // Lets the collapsing toolbar grow to fit the banner; assigning
                                // layoutParams back to the view is what makes it request a new
                                // layout.
                                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
                                        .apply {
                                            layoutParams = requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).layoutParams.apply {
                                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                                            }
                                        }
                                bannerUrls?.clear()
                                for (i in 0 until size) {
                                    bannerUrls?.add(list1[i].Imgurl)
                                }

                                requireView().findViewById<BannerLayout>(R.id.banner_finacy)
                                        .apply {
                                            setImageLoader(GlideImageLoader)
                                            setViewUrls(bannerUrls)
                                            // The cast assumes the pager sits in a RelativeLayout;
                                            // the pager is inset 15dp left and right and 17dp at
                                            // the bottom, with 5dp between pages.
                                            getPager()?.let { pager ->
                                                (pager.layoutParams as RelativeLayout.LayoutParams)
                                                        .let { lp ->
                                                            lp.bottomMargin = ScreenUtils.dip2px(mActivity, 17f)
                                                            lp.leftMargin = ScreenUtils.dip2px(mActivity, 15f)
                                                            lp.rightMargin = ScreenUtils.dip2px(mActivity, 15f)
                                                            pager.layoutParams = lp
                                                        }
                                                pager.pageMargin = ScreenUtils.dip2px(mActivity, 5f)
                                                // Lets the pager's pages draw outside its own bounds
                                                // instead of being clipped at its edges.
                                                pager.clipChildren = false
                                            }
                                        }
                            }
                        }
                    }

                    // bannersLoaded stays false here, so the next "connected" emission fetches
                    // again.
                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                    }
                })
    }

    /**
     * Builds a single hard-coded entry; its route string is what setFinance2 navigates to when
     * that row is tapped.
     */
    private fun loadFinanceMenu() {
        ArrayList<MenuInfo>().apply {
            add(MenuInfo("蜂数贷---让消费无忧", "平均放款4万，大额低息放款快", "0.78%", "申请成功：171572", R.drawable.logo_fsd, "/lease/FengShuDaiActivity", "蜂数贷"))
        }.let {
            setFinance2(it)
        }
    }

    /**
     * The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed; a true
     * value with no successful reply yet starts a fetch, false does nothing, and with no context
     * nothing is observed.
     */
    private fun observeNetwork() {
        context?.let { ConnectionLiveData(it) }?.apply {
            observe(viewLifecycleOwner, Observer {
                if (it && !bannersLoaded) {
                    loadBanners()
                }
            })
        }
    }

    /**
     * Fills the first list with four fixed products whose subtitles come from string resources,
     * and puts a tappable credit-card image above them as the header.
     */
    private fun setFinance1() {
        val menuList = ArrayList<MenuInfo>()
        resources.getString(R.string.credit_rzzn).let { s ->
            menuList.add(MenuInfo("融资租赁", s, R.drawable.icon_rzzl, null))
        }
        resources.getString(R.string.credit_dydk).let { s ->
            menuList.add(MenuInfo("供应链融资", s, R.drawable.icon_hyl, null))
        }
        resources.getString(R.string.credit_shhz).let { s ->
            menuList.add(MenuInfo("售后回租", s, R.drawable.icon_dydk, null))
        }
        resources.getString(R.string.credit_xyd).let { s ->
            menuList.add(MenuInfo("信用贷", s, R.drawable.icon_xyd, null))
        }
        val creditAdapter = object : BaseQuickAdapter<MenuInfo, BaseViewHolder>(R.layout.app_item_finance1, menuList) {
            // Shows the icon as a left compound drawable, and registers the apply button for child
            // clicks so that SimpleClickListener.onItemChildClick fires for it.
            override fun convert(holder: BaseViewHolder, menuInfo: MenuInfo) {
                holder.itemView.apply {
                    findViewById<TextView>(R.id.tv_main_finance_title)
                            .setCompoundDrawablesWithIntrinsicBounds(menuInfo.imageId, 0, 0, 0)
                    findViewById<TextView>(R.id.tv_main_finance_title).text = menuInfo.title
                    findViewById<TextView>(R.id.tv_credit_sub).text = menuInfo.sub
                }
                holder.addOnClickListener(R.id.btn_credit_applyfor)
            }
        }
        // Inflated with a null parent, so any layout params on the header's root are dropped.
        val headerView = layoutInflater.inflate(R.layout.layout_creditcard, null)
        creditAdapter.addHeaderView(headerView)
        headerView.findViewById<View>(R.id.iv_credit_card)
                .setOnClickListener(object : View.OnClickListener {
                    // A tap is ignored when antiShake.check() reports a repeat or when
                    // checkLogin() fails; otherwise the card screen opens.
                    override fun onClick(v: View?) {
                        if (antiShake.check()) {
                            return
                        }
                        if (!LocalData.getInstance().checkLogin()) {
                            return
                        }
                        startActivity(Intent(mActivity, MakeCardActivity::class.java))
                    }

                })
        requireView().findViewById<RecyclerView>(R.id.rcv_main_finance1)
                .apply {
                    layoutManager = LinearLayoutManager(mActivity)
                    adapter = creditAdapter
                    addOnItemTouchListener(object : SimpleClickListener() {
                        // Every row's apply button dials the same service number from resources;
                        // the position is not used.
                        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                            CommonUtils.call(this@apply.context, this@apply.resources.getString(R.string.service_tel_finacy))
                        }

                        // Passes the reported position as the "pos" extra, and leaves the sign-in
                        // gate to gotoActivityAndCheckLogin.
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, pos: Int) {
                            if (antiShake.check()) {
                                return
                            }
                            Intent(mActivity, MyCreditActivity::class.java).apply {
                                putExtra("pos", pos)
                                LocalData.getInstance().gotoActivityAndCheckLogin(mActivity, this)
                            }
                        }

                        override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

                        override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

                    })
                }

    }

    /**
     * Each row shows the entry's title and its plus value; a blank 50dp footer is added below the
     * rows, and the list goes into rcv_finance.
     */
    private fun setFinance2(menu: ArrayList<MenuInfo>) {
        object : BaseQuickAdapter<MenuInfo, BaseViewHolder>(R.layout.item_finance, menu) {
            override fun convert(holder: BaseViewHolder, menuInfo: MenuInfo) {
                holder.setText(R.id.tv_finance_name, menuInfo.title)
                        .setText(R.id.tv_finance_percent, menuInfo.plus)
            }
        }.let {
            View(context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dip2px(mActivity, 50f))
            }.let { v ->
                it.addFooterView(v)
            }
            // a row opens the screen that its route names, once signed in here and to the loan server
            it.setOnItemClickListener { _, _, pos ->
                if (LocalData.getInstance().checkLogin())
                    FsdLoginHelper(mActivity).ensureLogin { ARouter.getInstance().build(menu[pos].url).navigation() }
            }
            requireView().findViewById<RecyclerView>(R.id.rcv_finance).apply {
                layoutManager = LinearLayoutManager(mActivity)
                adapter = it
            }
        }
    }

    /**
     * Reads the arguments before calling super.onCreate; a missing bundle leaves pageType
     * unchanged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val arg = arguments
        arg?.let {
            pageType = it.getInt("type")
            Log.e("type", "" + pageType.toString())
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached here, because the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.activity_finance_plat, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an attached activity nothing is set up and mActivity stays uninitialised.
        activity?.let {
            mActivity = (activity as BaseActivity)
            setFinance1()
            loadFinanceMenu()
            observeNetwork()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Puts the arguments under the "type" key that onCreate reads.
         */
        fun newInstance(type:Int) : FinancePlatFragment {
            val fragment = FinancePlatFragment()
            val bundle = Bundle()
            bundle.putInt("type", 1)
            fragment.arguments = bundle
            return fragment
        }
    }
}
