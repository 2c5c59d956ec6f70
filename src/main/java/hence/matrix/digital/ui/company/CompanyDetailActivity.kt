/*
 * Shows one seller's detail page. The company id comes from the launching intent, and a
 * contact-info request fills the header. Only after that request succeeds is the device list
 * requested, because the device call is keyed by the phone number taken from the contact reply.
 * Device pages load one at a time, and while the adapter holds fewer items than the reported
 * total, a scroll-to-bottom listener is armed to fetch the next page. Both requests share the
 * inherited loading dialog and disposable container, and taps pass through the inherited
 * anti-shake check.
 */
package hence.matrix.digital.ui.company

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.snackbar.Snackbar
import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.PlantInfo
import hence.matrix.library.bean.SellerInfo
import hence.matrix.library.ui.WebViewActivity
import hence.matrix.library.ui.view.BottomScrollView
import hence.matrix.library.ui.view.DrawableTextView
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.SnackbarUtil
import hence.matrix.library.utils.StringUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import java.util.ArrayList

/**
 * Registered under this router path, so it can be opened by path as well as by class.
 */
@Route(path = "/plant/CompanyDetailActivity")
class CompanyDetailActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Starts empty and is filled only by loadDevices; the item click handler reads this same list
     * by position.
     */
    private val adapter: BaseQuickAdapter<PlantInfo, BaseViewHolder> = object : BaseQuickAdapter<PlantInfo, BaseViewHolder>(R.layout.item_com_other, ArrayList<PlantInfo>()) {

        // Rows are recycled, so the else branch must hide the three type-specific views again, or
        // a row reused from a type "0" device would keep showing its old model data.
        override fun convert(helper: BaseViewHolder, item: PlantInfo) {
            // Only type "0" devices fill and reveal the model, number and format rows. Other types
            // hide those views.
            if ("0" == item.type) {
                helper.setText(R.id.tv_com_type, "设备型号：" + item.modelNum).getView<View>(R.id.tv_com_type).visibility = View.VISIBLE
                // A fixed asterisk suffix is appended after the full number; no characters of the
                // number are replaced.
                helper.setText(R.id.tv_com_no, "设备编号：" + item.number + "***").getView<View>(R.id.tv_com_no).visibility = View.VISIBLE
                helper.setText(R.id.tv_com_fm, "幅        面：" + item.picture).getView<View>(R.id.tv_com_fm).visibility = View.VISIBLE
            } else {
                helper.getView<View>(R.id.tv_com_type).visibility = View.GONE
                helper.getView<View>(R.id.tv_com_no).visibility = View.GONE
                helper.getView<View>(R.id.tv_com_fm).visibility = View.GONE
            }
            // These rows are set for every type. The exchange row shows 否 only when exchange is
            // exactly "0"; any other value, null included, shows 是.
            helper.setText(R.id.tv_com_lx, "设备类型：" + item.typeID)
                    .setText(R.id.tv_com_jd, "加工精度：" + item.accuracy)
                    .setText(R.id.tv_com_pw, "激光器功率：" + item.power)
                    .setText(R.id.tv_com_jhstm, "交换式台面：" + if ("0" == item.exchange) "否" else "是")
            // RetrofitUtil.Image_Url turns the stored photo path into the load URL; dontAnimate
            // skips the transition and the placeholder shows while loading.
            Glide.with(this@CompanyDetailActivity)
                    .load(RetrofitUtil.Image_Url(item.photo))
                    .dontAnimate()
                    .placeholder(R.drawable.default_pic)
                    .into(helper.getView<View>(R.id.iv_com_pic) as ImageView)
        }
    }

    /**
     * Read once from the "id" extra in setView, which runs before loadContactInfo; stays null if
     * the extra is absent.
     */
    private var companyId: String? = null
    /**
     * Null until a contact reply is shown, so a credit-button tap before then takes the snackbar
     * branch in onClick.
     */
    private var sellerInfo: SellerInfo? = null
    /**
     * Taken from the contact reply and sent as the first argument of the device request, so
     * devices cannot be fetched before contact info arrives.
     */
    private var phone: String? = null

    /**
     * The order matters: setView reads companyId and attaches the adapter before loadContactInfo
     * needs both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_company_detail)
        setView()
        initItemClickListener()
        loadContactInfo()
    }

    /**
     * Sends the stored user's tel, token and user id together with companyId.
     */
    private fun loadContactInfo() {
        loadingDialog.show()
        RetrofitUtil.createApiService()
                .GetContactInfo(LocalData.getInstance().userInfo.tel, LocalData.getInstance().userInfo.token, LocalData.getInstance().userInfo.digitalUserID, companyId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<SellerInfo>> {

                    override fun onSubscribe(d: Disposable) {

                        // Added to the same inherited container as the device request's
                        // subscription.
                        compositeDisposable.add(d)
                    }

                    override fun onNext(response: DataResult<SellerInfo>) {

                        // "00" with data shows the seller and chains loadDevices; "09" logs the
                        // user out and still toasts the message; any other code only toasts. "00"
                        // with null data does nothing.
                        if ("00" == response.rescode && response.data != null) {
                            // phone is stored before loadDevices runs, because that call reads it.
                            showSellerInfo(response.data ?: return)
                            phone = response.data?.user?.phone
                            loadDevices()
                        } else if ("09" == response.rescode) {
                            BaseApplication.getInstance().logoutAndNotify(this@CompanyDetailActivity)
                            ToastCompat.show(response.msg)
                        } else {
                            ToastCompat.show(response.msg)
                        }
                    }

                    // The dialog is dismissed in both onError and onComplete, since a stream ends
                    // with only one of them.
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
     * Sends pageIndex and pageSize as strings; pageIndex advances only after a page that still
     * leaves items outstanding.
     */
    private fun loadDevices() {
        loadingDialog.show()
        RetrofitUtil.createApiService()
                .getCompanyDevices(phone, LocalData.getInstance().userInfo.token, LocalData.getInstance().userInfo.digitalUserID, pageIndex.toString() + "", pageSize.toString() + "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<PlantInfo>>> {

                    override fun onSubscribe(d: Disposable) {

                        compositeDisposable.add(d)
                    }

                    override fun onNext(response: DataResult<ArrayList<PlantInfo>>) {

                        if ("00" == response.rescode) {
                            // The footer spinner is hidden first and shown again below only if
                            // more pages remain.
                            findViewById<ProgressBar>(R.id.footer).visibility = View.GONE
                            // the first page replaces the list, later pages are appended
                            if (antiShakeEnabled) {
                                adapter.setNewData(response.data)
                                antiShakeEnabled = false
                            } else {
                                // A null later page returns early, leaving the footer hidden and
                                // both the scroll listener and pageIndex unchanged.
                                adapter.addData(response.data ?: return)
                            }
                            // Example: total 25 with pageSize 10. After 10 items, 10 < 25 arms the
                            // listener and bumps pageIndex; after 20 the same happens again; after
                            // 25 the check fails and the listener is cleared.
                            if (adapter.data.size < Integer.parseInt(response.totlecount)) {
                                findViewById<ProgressBar>(R.id.footer).visibility = View.VISIBLE
                                // The listener is set again on every page that leaves items
                                // remaining; reaching the scroll bottom requests the next page.
                                findViewById<BottomScrollView>(R.id.scroll_plants).setOnScrollToBottomLintener(object : BottomScrollView.OnScrollToBottomListener {

                                    override fun onScrollToBottom(Xbottom: Boolean) {

                                        loadDevices()
                                    }
                                })
                                pageIndex += 1
                            } else {
                                // Clearing the listener stops further bottom-scroll loads once the
                                // total is reached.
                                findViewById<BottomScrollView>(R.id.scroll_plants).setOnScrollToBottomLintener(null)
                            }
                            // INVISIBLE keeps the title's space in the layout when the list is
                            // empty.
                            findViewById<TextView>(R.id.tv_company_device_title).visibility = if (adapter.data.size > 0) View.VISIBLE else View.INVISIBLE
                        } else if ("09" == response.rescode) {
                            BaseApplication.getInstance().logoutAndNotify(this@CompanyDetailActivity)
                            ToastCompat.show(response.msg)
                        } else {
                            ToastCompat.show(response.msg)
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
     * Type "0" rows open the parameter page built from the H5 base URL and the model number; other
     * types open their own h5Url. A row whose needed value is null or empty does nothing.
     */
    private fun initItemClickListener() {
        findViewById<RecyclerView>(R.id.lv_com_other).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(ad: BaseQuickAdapter<*, *>, view: View, pos: Int) {
                // Taps rejected by the inherited anti-shake check are ignored.
                if (antiShake.check()) {
                    return
                }
                val intent = Intent(this@CompanyDetailActivity, WebViewActivity::class.java)
                if ("0" == adapter.data[pos].type) {
                    if (!adapter.data[pos].modelNum.isNullOrEmpty()) {
                        intent.putExtra("url", RetrofitUtil.HEADURL_H5 + "device-param.html?typename=" + adapter.data[pos].modelNum)
                        intent.putExtra("name", adapter.data[pos].modelNum)
                        startActivity(intent)
                    }
                } else {
                    if (!adapter.data[pos].h5Url.isNullOrEmpty()) {
                        intent.putExtra("url", adapter.data[pos].h5Url)
                        intent.putExtra("name", adapter.data[pos].modelNum)
                        startActivity(intent)
                    }
                }
            }

        })
    }

    /**
     * Must run before loadContactInfo, because it sets companyId.
     */
    private fun setView() {
        setBackClickListener(null)

        companyId = intent.getStringExtra("id")

        // Build.VERSION.SDK is the API level as a string; it is parsed so the ripple backgrounds
        // are applied only on Lollipop or newer.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<View>(R.id.tv_company_zixin).setBackgroundResource(R.drawable.ripple_menu)
            findViewById<View>(R.id.tv_company_show).setBackgroundResource(R.drawable.ripple_menu)
        }

        findViewById<RecyclerView>(R.id.lv_com_other).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.lv_com_other).adapter = adapter

        findViewById<TextView>(R.id.tv_company_zixin).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_company_show).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_company_call).setOnClickListener(this)
        findViewById<Button>(R.id.tv_company_daohang).setOnClickListener(this)
    }

    /**
     * A null company, legal person or address becomes an empty string, so labels never read
     * "null". The company name goes through StringUtils.setHiddenNames before display. The icon is
     * loaded from HEADURL_ZIXIN plus photo only when photo is non-empty; otherwise the layout's
     * image stays.
     */
    @SuppressLint("SetTextI18n")
    fun showSellerInfo(sellerInfo: SellerInfo) {

        this.sellerInfo = sellerInfo
        findViewById<LinearLayout>(R.id.ll_comdt_link).visibility = View.VISIBLE
        val company = if (sellerInfo.user.company == null) "" else sellerInfo.user.company
        val linkman = if (sellerInfo.user.legalPerson == null) "" else sellerInfo.user.legalPerson
        val addrs = if (sellerInfo.user.addr == null) "" else sellerInfo.user.addr
        findViewById<TextView>(R.id.tv_company_name).text = StringUtils.setHiddenNames(this@CompanyDetailActivity, company)
        findViewById<DrawableTextView>(R.id.tv_company_adrs).text = "所在地：$addrs"
        findViewById<TextView>(R.id.tv_company_linkman).text = "联系人：$linkman"
        if (!sellerInfo.photo.isNullOrEmpty())
            Glide.with(this)
                    .load(RetrofitUtil.HEADURL_ZIXIN + sellerInfo.photo)
                    .into(findViewById<RoundedImageView>(R.id.iv_company_icon))
    }

    /**
     * Runs the same fetch as the scroll-bottom listener.
     */
    override fun onLoadMoreRequested() {
        loadDevices()
    }

    /**
     * A 200 result from a child screen is passed on to this screen's caller. Request code 10 also
     * reloads the contact info and, through it, the device list.
     */
    override fun onActivityResult(reqCode: Int, resCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resCode, data)
        if (resCode == 200) {
            setResult(200)

            if (reqCode == 10)
                loadContactInfo()
        }
    }

    override fun onClick(v: View?) {
        // The anti-shake check is keyed on the clicked view's id.
        if (antiShake.check(v?.id)) {
            return
        }
        when (v?.id) {
            // Opens the credit screen only when zx is exactly "1", passing the seller's user as
            // "info". Any other value, or no reply yet, shows a snackbar anchored to the scroll
            // view.
            R.id.tv_company_zixin ->
                if (sellerInfo?.zx != null && sellerInfo?.zx == "1") {
                    intent = Intent(this, CompanyZXActivity::class.java)
                    intent.putExtra("info", sellerInfo?.user)
                    startActivity(intent)
                } else {
                    SnackbarUtil.make(findViewById<BottomScrollView>(R.id.scroll_plants), "公司企业资信暂未开放", Snackbar.LENGTH_SHORT).show()
                }
            R.id.tv_company_show -> {
            }
            R.id.tv_company_call -> {
            }
        }

    }

}
