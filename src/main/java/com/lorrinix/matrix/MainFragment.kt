/*
 * A home-screen fragment that builds a fixed four-item menu grid, a banner, a news flipper and a
 * loan flipper, and routes taps to other screens. When the view is created it wires the click
 * handlers, registers a connectivity receiver, subscribes to RxBus strings and syncs the JPush
 * alias, in that order. Each connectivity broadcast seen while the network is up fetches banners,
 * news and loans, but only for caches that are still empty. Responses arrive on the main thread,
 * fill bannerUrls, newsList and loanList, and rebuild the matching views. onDestroyView undoes the
 * registrations and empties the caches, so a recreated view fetches everything again.
 */
package com.lorrinix.matrix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import hence.matrix.credit.retrofit.ErrorHandler
import hence.matrix.digital.ui.device.activity.AfterSaleActivity
import hence.matrix.lease.bean.LoanInfo
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.BannerInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.DataResultNew
import hence.matrix.library.bean.MenuInfo
import hence.matrix.library.bean.NewsInfo
import hence.matrix.library.ui.WebViewActivity
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.NetworkUtils
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.ui.activity.MyMessageActivity
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_main.*
import java.text.SimpleDateFormat
import java.util.Locale
import hence.matrix.lease.retrofit.RetrofitUtil as RzRetrofitUtil

class MainFragment : BaseFragment(), View.OnClickListener {

    /**
     * Only the scan icon and the news flipper are registered with this listener in setMainMenu;
     * any other id falls through the when and does nothing.
     */
    override fun onClick(v: View) {
        if(antiShake.check(v.id)){     //判断是否多次点击
            return
        }
        when(v.id){
            R.id.iv_main_scan->{
                val localData = LocalData.getInstance()
                // Scanning needs a logged-in user; when logged out, the user gets a toast and the
                // login screen, and the scan is not started after login.
                if(localData.isLogin()){
                    //扫一扫添加推荐人
                    ARouter.getInstance().build("/library/ScanActivity")
                        .withString("title", "添加推荐人").withBoolean("ewm", true)
                        .navigation(mActivity, 666)
                }else{
                    ToastCompat.show("请先登录")
                    ARouter.getInstance().build("/user/LoginActivity")
                        .navigation()
                }
            }
            R.id.main_flipper->{
                // Reuses the intent field rather than a local.
                intent = Intent(mActivity, NewsActivity::class.java)
                startActivity(intent) //跳转新闻动态
            }
        }
    }

    companion object Factory {
        fun create(): MainFragment {
            val fragment = MainFragment()
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without attaching it; the container only supplies layout params.
        val rootView = inflater!!.inflate(R.layout.fragment_main, container, false)
        return rootView

    }

    private var intent: Intent? = Intent()

    override fun onDestroyView() {
        // The receiver can be unregistered only once per registration, so this must stay paired
        // with the registerReceiver call in onViewCreated.
        super.onDestroyView()
        RxBus.getIntanceBus().unSubscribe(this); //解绑RxBus
        mActivity.unregisterReceiver(bReceiver) //注销广播
        // Emptying all three caches here makes bReceiver treat everything as unloaded when the
        // view is recreated.
        bannerUrls.clear()
        newsList = null
        loanList = java.util.ArrayList<LoanInfo>()
    }

    /**
     * Banner image URLs; the receiver reads an empty list as "banners not loaded yet".
     */
    private val bannerUrls = ArrayList<String>()


    private val tag = "RxBus"


    private fun loadBanners() {
        // A failed request or a rescode other than "00" leaves bannerUrls empty, so the next
        // connectivity broadcast retries.
        RetrofitUtil.createApiService().getBanners("anyKey", "0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ArrayList<BannerInfo>>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(res: DataResult<ArrayList<BannerInfo>>) {

                    if (res.rescode == "00") {

                        res.data?.let{
                            // An empty response keeps the banners already shown instead of
                            // clearing them.
                            if (it.size != 0) {
                                bannerUrls.clear()
                                for (index in 0 until it.size) {
                                    bannerUrls.add(it[index].Imgurl)
                                }
                                main_banner.setImageLoader(BannerImageLoader)
                                main_banner.setViewUrls(bannerUrls)
                            }
                            // With one image, auto-play is turned off; with, say, three URLs the
                            // banner's own auto-play setting is left unchanged.
                            if (bannerUrls.size == 1) {
                                main_banner.setAutoPlay(false);
                            }
                        }
                    }
                }
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * null means news has not loaded yet; the receiver also refetches when the list is empty.
     */
    private var newsList: ArrayList<NewsInfo>? = null
    /**
     * Starts as an empty list rather than null, so the first showLoanFlipper call in onViewCreated
     * can iterate it safely.
     */
    private var loanList: ArrayList<LoanInfo>? = java.util.ArrayList<LoanInfo>()
    private fun loadNews() {
        RetrofitUtil.createApiService().getIndustryNews("newInfo", 1, 5,"0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResultNew<NewsInfo>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(res: DataResultNew<NewsInfo>) {
                    if (res.success) {
                        // The list is replaced even when the result is null or empty, and then the
                        // receiver fetches again on the next broadcast.
                        newsList = res.datas?.data
                        val size = newsList?.size ?: 0
                        if (size > 0) {
                            // The flipper's parent is made visible only when there is at least one
                            // news item.
                            val viewGroup = main_flipper.parent as ViewGroup
                            viewGroup.visibility = View.VISIBLE
                            showNewsFlipper()
                        }
                    }
                }
                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                }

                override fun onComplete() {
                }

            })
    }
    private fun loadLoans() {
        RzRetrofitUtil.createRongZuApiService().getCustomerLoans(10)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResultNew<LoanInfo>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(res: DataResultNew<LoanInfo>) {
                    if (res.isSuccess()) {
                        // A missing data list becomes an empty list, which keeps the later
                        // loanList!! from throwing.
                        loanList = res.datas?.data ?: java.util.ArrayList<LoanInfo>()
                        val size = loanList!!.size
                        if (size > 0 ) {
                            layout_flipper.visibility = View.VISIBLE
                            showLoanFlipper()
                        }
                    }
                }
                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                }
                override fun onComplete() {
                }
            })
    }
    private fun showNewsFlipper() {
        // Clearing first stops the flipper from stacking duplicate pages when news loads more than
        // once.
        main_flipper.removeAllViews()
        for (i in newsList!!.indices) {
            val newsInfo = newsList!!.get(i)
            val layout = mActivity.layoutInflater.inflate(R.layout.item_fliper, null)
            val title: TextView = layout.findViewById( R.id.tv_message_title)
            title.setText(newsInfo.title)
            val time = newsInfo.createTime
            val tvTime: TextView = layout.findViewById( R.id.tv_message_time)
            // DateFormat.format(Object) accepts a Date or a millisecond Number; any other type of
            // createTime throws IllegalArgumentException.
            val sdf = SimpleDateFormat("MM月dd日", Locale.getDefault())
            tvTime.setText(sdf.format(time))
            //显示图片
            val mainContent = newsInfo.mainContent
            var imgUrl: String? = null
            if (mainContent.contains("img src=")) {
                val images = mainContent.split("img src=\"".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                //截取图片后续字符串  "http://...jpg"<span...
                val s1 = images.getOrNull(1) ?: ""
                var split = s1.split("\"".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                imgUrl = split.getOrNull(0)
            }
            // With no image tag, imgUrl stays null and only the placeholder drawable is shown.
            Glide.with(this)
                .load(imgUrl)
                .thumbnail(0.1f)
                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                .placeholder(R.drawable.news)
                .into(layout.findViewById(R.id.iv_message) as ImageView)
            main_flipper.addView(layout)
        }
    }
    private fun showLoanFlipper() {
        // On the first call from onViewCreated the list is empty, so this only clears main_he; it
        // fills once loadLoans succeeds.
        main_he.removeAllViews()
        for (i in loanList!!.indices) {
            val loan = loanList!!.get(i)
            val layout = mActivity.layoutInflater.inflate(R.layout.item_fliper2, null)
            val title: TextView = layout.findViewById( R.id.tv_message_title)
            // Each loan becomes one page made from its name and a fixed suffix.
            title.setText(loan.name+"入驻工业矩阵平台")
            main_he.addView(layout)
        }
    }
    private fun initRxBus() {
        Log.e(tag, "initRxBus: ")
        // The subscription is keyed by this fragment and removed in onDestroyView. "relogin"
        // switches the activity to page 2, "jpush" refreshes the alias, and any other string is
        // ignored.
        RxBus.getIntanceBus().doSubscribe(this, String::class.java, Consumer<String> { s ->
            Log.e("RxBus-Mainfragment",s);
            when(s){
                "relogin"->mActivity.setCurrentPage(2)
                "jpush"->{
                    updateJPushAlias();
                }
            }
        }, Consumer<Throwable> { it.printStackTrace() })
    }


    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // This must run first, because setMainMenu, registerReceiver and updateJPushAlias all use
        // the lateinit mActivity. A host that is not a MainActivity throws ClassCastException
        // here.
        mActivity = getActivity() as MainActivity
        setMainMenu()
        mActivity.registerReceiver (bReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) //注册广播
        initRxBus()
        updateJPushAlias();
        showLoanFlipper();

    }
    private val bReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When the network is down nothing is requested. A later broadcast retries only the
            // caches that are still empty, so a successful load is not repeated.
            if (NetworkUtils.isNetworkAvailable()) {
                if(bannerUrls.size == 0) {
                    loadBanners()
                }
                if (newsList == null || newsList!!.size == 0) {
                    loadNews()
                }
                if (loanList == null || loanList!!.size == 0) {
                    loadLoans()
                }
            }
        }
    }

    private fun setMainMenu() {

        main_flipper.setOnClickListener(this) //跳转新闻动态
        iv_main_scan.setOnClickListener(this) //跳转扫一扫
        // The order of this list fixes the positions handled in onSimpleItemClick, so reordering
        // it changes which screen each icon opens.
        var menuInfoList=ArrayList<MenuInfo>()
        menuInfoList.add(MenuInfo("设备助手","IndustryService",R.drawable.icon_shebei1))
        menuInfoList.add(MenuInfo("售后维保","IndustryFinance",R.drawable.icon_shouhou1))
        menuInfoList.add(MenuInfo("消息中心","IndustryMap",R.drawable.icon_xiaoxi))
        menuInfoList.add(MenuInfo("使用帮助","IndustryCredit",R.drawable.icon_bangzhu))
        // Four columns place all four menu items in a single row.
        recycle_main_menu.layoutManager = GridLayoutManager(mActivity, 4)
        val mainMenuAdapter = object : BaseQuickAdapter<MenuInfo, BaseViewHolder>(R.layout.app_item_main, menuInfoList) {
            override fun convert(helper: BaseViewHolder, item: MenuInfo) {
                //菜单名称和图标
                helper.setText(R.id.tv_menu_name, item.title)
                helper.setImageResource(R.id.iv_menu_icon, item.imageId)
            }
        }
        recycle_main_menu.adapter = mainMenuAdapter
        recycle_main_menu.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if(antiShake.check(view.id)){     //判断是否多次点击
                    return
                }
                when(position){
                    // Position 0 switches the host to page 1, and the after-sale and message
                    // entries open only after LocalData's login check.
                    0 ->mActivity.goToPage(1)
                    1 ->{
                        LocalData.gotoActivityAndCheckLogin(mActivity, AfterSaleActivity::class.java, true)
                    }
                    2 ->{
                        LocalData.gotoActivityAndCheckLogin(mActivity, MyMessageActivity::class.java, true);
                    }
                    3 ->{
                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra("url","http://help.example" )
                        intent.putExtra("title", "使用说明")
                        startActivity(intent)
                    }
                }

            }
        })
    }

    //更新JPush推送别名
    fun updateJPushAlias()
    {
        val localData=LocalData.getInstance()
        // When logged out, the alias is deleted and shown notifications are cleared; when logged
        // in, the alias is set to the user's id. Both calls use sequence 1, and this runs at view
        // creation and on each "jpush" RxBus event.
        if(!localData.isLogin()){

            JPushInterface.deleteAlias(mActivity, 1)
            Log.e("JPushInterface", "deleteAlias")
            JPushInterface.clearAllNotifications(mActivity)
        }else{
            JPushInterface.setAlias(mActivity, 1, localData.getUserInfo().id)
            Log.e("JPushInterface", "setAlias")
        }
    }

    /**
     * Assigned in onViewCreated; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: MainActivity
}
