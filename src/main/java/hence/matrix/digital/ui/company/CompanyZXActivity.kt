/*
 * Shows one company's credit profile, passed in the "info" extra, and routes taps on its rows to
 * list screens, an image viewer or an in-place expand/collapse. onCreate sets the layout and calls
 * setView, which stores the extra in companyInfo, fills the views through bindInfo and registers
 * this activity as click listener. onClick then dispatches by view id. The zupu row goes through
 * loadZupu, which fetches a photo path over the network and hands a full URL to PhotoActivity.
 * toggleSpread animates the introduction panel's height and keeps expanded and height as state
 * shared between taps.
 */
package hence.matrix.digital.ui.company

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.dorlalin.imageSelector.ui.PhotoActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.digital.R
import hence.matrix.digital.bean.ZxMenuInfo
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.CompanyShowInfo
import hence.matrix.library.bean.CompanyZxInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import io.reactivex.android.schedulers.AndroidSchedulers

class CompanyZXActivity : BaseActivity(), View.OnClickListener {
    /**
     * Flipped at the start of every toggleSpread call; true means the last toggle expanded the
     * panel, and it also picks the label text and the arrow direction.
     */
    private var expanded: Boolean = false
    /**
     * Pixel height of the introduction panel as last written by the animator. Each toggle starts
     * from here, so a tap during a running animation continues from the height reached instead of
     * jumping.
     */
    private var height: Int = 0
    /**
     * Set in setView only when the "info" extra is present. The click listeners are registered in
     * the same branch, so onClick and loadZupu, which read it, cannot run while it is
     * uninitialised.
     */
    private lateinit var companyInfo: CompanyZxInfo

    /**
     * Requests this company's zupu entry using the stored user tel and token plus companyInfo.id.
     * The loading dialog shown here is closed by onComplete or onError, not by onNext.
     */
    private fun loadZupu() {
        loadingDialog.show()
        val apiService = RetrofitUtil.createApiService()
        val tel = LocalData.getInstance().userInfo.tel
        val token = LocalData.getInstance().userInfo.token
        apiService.ZXGetTuPuList(tel, token, companyInfo.id.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<CompanyShowInfo.Company>> {

                    override fun onNext(result: DataResult<CompanyShowInfo.Company>) {
                        // A null data object and a null or empty photo both take the toast branch,
                        // because isNullOrEmpty is true for a null receiver.
                        if (result.rescode == "00") {
                            if (result.data?.photo.isNullOrEmpty()) {
                                ToastCompat.show("该企业还未上传族谱")
                            } else {
                                // The server returns a path, so HEADURL_ZIXIN is prefixed to form
                                // the image URL. The row view is passed to showPhoto along with a
                                // fallback text.
                                PhotoActivity.showPhoto(this@CompanyZXActivity, RetrofitUtil.HEADURL_ZIXIN + result.data?.photo, findViewById<LinearLayout>(R.id.ll_show_zupu), "没有图片")
                            }
                        } else if (result.rescode == "09") {
                            // Rescode "09" logs the user out through the application before the
                            // server message is shown; every other code except "00" only shows the
                            // message.
                            BaseApplication.getInstance().logoutAndNotify(this@CompanyZXActivity)
                            ToastCompat.show(result.msg)
                        } else {
                            ToastCompat.show(result.msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Adds the subscription to the activity's compositeDisposable, so it is
                        // tracked with the activity's other requests.
                        compositeDisposable.add(d)
                    }

                    // Network and parse errors close the dialog and show the error.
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
     * Animates the panel between 0 and finalHeight and rotates the arrow. Example: collapsed with
     * height 0 and finalHeight 540 px, the first call sets expanded to true and animates 0 to 540,
     * and the next call animates 540 back to 0. A tap while the panel is at 300 starts the
     * reversal from 300.
     */
    private fun toggleSpread(layoutSpread: View, ivSpread: ImageView, finalHeight: Int) {
        val va: ValueAnimator

        val ra: RotateAnimation
        expanded = !expanded
        if (expanded) {
            findViewById<TextView>(R.id.tv_show_spread).text = "收起"
            va = ValueAnimator.ofInt(height, finalHeight)
            // The rotation pivots at the image centre (0.5 of its own width and height). It turns
            // the arrow from 0 to 180 degrees on expand and back on collapse.
            ra = RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
        } else {
            findViewById<TextView>(R.id.tv_show_spread).text = "展开"
            va = ValueAnimator.ofInt(height, 0)
            ra = RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
        }

        ra.duration = 300
        // fillAfter keeps the arrow at its end angle once the 300 ms animation ends; without it
        // the image would snap back to its resting orientation.
        ra.fillAfter = true
        ivSpread.startAnimation(ra)

        // Each frame writes the animated value into both the height field and the panel's layout
        // params. requestLayout then makes the new height take effect.
        va.addUpdateListener { animation ->
            height = animation.animatedValue as Int
            layoutSpread.layoutParams.height = height
            layoutSpread.requestLayout()
        }

        va.duration = 300
        va.start()
    }

    /**
     * Runs once from onCreate after the layout is set. If the "info" extra is missing, nothing is
     * bound and no listener is attached, so the screen stays inert.
     */
    private fun setView() {
        setTitleBarName("企业资信")
        setBackClickListener(null)

        val info = intent.getParcelableExtra<CompanyZxInfo>("info")
        if (info != null) {
            companyInfo = info
            val tvName = findViewById<TextView>(R.id.tv_show_title)
            tvName.text = companyInfo.company

            // Build.VERSION.SDK holds the API level as a string. Ripple backgrounds are applied
            // only from API 21 upward; older devices keep their existing backgrounds.
            if (Integer.parseInt(Build.VERSION.SDK) >= 21) {
                findViewById<LinearLayout>(R.id.ll_show_changeinfo).setBackgroundResource(R.drawable.ripple_menu)
                findViewById<LinearLayout>(R.id.ll_show_jingying).setBackgroundResource(R.drawable.ripple_menu)
                findViewById<LinearLayout>(R.id.ll_show_touzi).setBackgroundResource(R.drawable.ripple_menu)
                findViewById<LinearLayout>(R.id.ll_show_zupu).setBackgroundResource(R.drawable.ripple_menu)
                findViewById<LinearLayout>(R.id.ll_show_shangbiao).setBackgroundResource(R.drawable.ripple_menu)
                findViewById<LinearLayout>(R.id.ll_show_gudong).setBackgroundResource(R.drawable.ripple_menu)
            }

            bindInfo(companyInfo)

            // Every view registered here is handled by onClick. The spread row is the only one
            // that still works when companyInfo.id is not positive.
            findViewById<TextView>(R.id.tv_show_info).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_show_spread).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_show_changeinfo).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_show_jingying).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_show_touzi).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_show_zupu).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_show_shangbiao).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_show_gudong).setOnClickListener(this)
        }
    }

    /**
     * Copies the fields of data into views by id. Glide loads the logo only when photo is
     * non-empty, with the same HEADURL_ZIXIN prefix as loadZupu. The validity period is written
     * only when startTime is non-empty; otherwise that view keeps its previous text.
     */
    protected fun bindInfo(data: CompanyZxInfo) {
        if (!data.photo.isNullOrEmpty()) {
            Glide.with(this).load(RetrofitUtil.HEADURL_ZIXIN + data.photo).into(findViewById<RoundedImageView>(R.id.iv_show_pic))
        }
        findViewById<TextView>(R.id.tv_show_people).text = data.legalPerson
        findViewById<TextView>(R.id.tv_show_money).text = data.reCapital
        findViewById<TextView>(R.id.tv_show_date).text = data.foundingTime
        findViewById<TextView>(R.id.tv_show_shehui_no).text = data.creditCode
        findViewById<TextView>(R.id.tv_show_jigou_no).text = data.orgCode
        findViewById<TextView>(R.id.tv_show_comtype).text = data.type
        if (!data.startTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_show_qixian).text = "${data.startTime}  至  ${data.endTime}"
        }
        findViewById<TextView>(R.id.tv_show_jiguan).text = data.reAuthority
        findViewById<TextView>(R.id.tv_show_fzdate).text = data.startDate
        findViewById<TextView>(R.id.tv_show_adrs).text = data.addr
        findViewById<TextView>(R.id.tv_show_range).text = data.scop
    }

    override fun onClick(v: View?) {
        if (v == null) return
        val id = v.id
        // Clicks that antiShake.check rejects for this id are dropped.
        if (antiShake.check(id)) return
        // The spread row needs no company data, so it is handled before the id check.
        if (v.id == R.id.ll_show_spread) {
            val layoutSpread = findViewById<LinearLayout>(R.id.ll_show_introduction)
            val ivSpread = findViewById<ImageView>(R.id.iv_jt)
            // dp_206 is read as a pixel dimension and truncated by toInt to give the expanded
            // target height.
            val finalHeight = resources.getDimension(R.dimen.dp_206).toInt()
            toggleSpread(layoutSpread, ivSpread, finalHeight)
        } else {
            // Every other row needs a positive company id; an id of 0 or below stops here with a
            // toast.
            if (companyInfo.id <= 0) {
                ToastCompat.show("抱歉，暂无信息")
                return
            }
            when (id) {
                R.id.tv_show_info -> {
                    // Retargets the activity's current intent object at CompanyInfoActivity and
                    // puts companyInfo under "info" before starting it.
                    intent.setClass(this, CompanyInfoActivity::class.java)
                    intent.putExtra("info", companyInfo)
                    startActivity(intent)
                }
                R.id.ll_show_shangbiao -> {
                    // Each list row builds a ZxMenuInfo list with one entry per section and sends
                    // it under "menu", with the company id as a string under "id" and a title
                    // under "title". In each list only the first entry passes true as the fourth
                    // argument.
                    val menu = ArrayList<ZxMenuInfo>()
                    menu.add(ZxMenuInfo("商标", "ZXGetShangBiaoList", CommonZxListFragment.getTypeBrand(), true))
                    menu.add(ZxMenuInfo("专利", "ZXGetZhuanLiList", CommonZxListFragment.getTypePatent()))
                    intent = Intent(this, CommonZxListActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("menu", menu)
                    bundle.putString("id", companyInfo.id.toString())
                    bundle.putString("title", "商标专利")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                R.id.ll_show_changeinfo -> {
                    val menu = ArrayList<ZxMenuInfo>()
                    menu.add(ZxMenuInfo("变更信息", "ZXGetChangeList", CommonZxListFragment.getTypeChangeInfo(), true))
                    intent = Intent(this, CommonZxListActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("menu", menu)
                    bundle.putString("id", companyInfo.id.toString())
                    bundle.putString("title", "变更信息")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                R.id.ll_show_touzi -> {
                    val menu = ArrayList<ZxMenuInfo>()
                    menu.add(ZxMenuInfo("对外投资", "ZXGetTouZiList", CommonZxListFragment.getTypeInvestment(), true))
                    intent = Intent(this, CommonZxListActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("menu", menu)
                    bundle.putString("id", companyInfo.id.toString())
                    bundle.putString("title", "对外投资")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                R.id.ll_show_gudong -> {
                    val menu = ArrayList<ZxMenuInfo>()
                    menu.add(ZxMenuInfo("股东", "ZXGetGuDongList", CommonZxListFragment.getTypeShareholder(), true))
                    menu.add(ZxMenuInfo("主要人员", "ZXGetZhuYaoList", CommonZxListFragment.getTypeShareholderAlt()))
                    intent = Intent(this, CommonZxListActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("menu", menu)
                    bundle.putString("id", companyInfo.id.toString())
                    bundle.putString("title", "股东人员")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                R.id.ll_show_jingying -> {
                    val menu = ArrayList<ZxMenuInfo>()
                    menu.add(ZxMenuInfo("行政处罚", "ZXGetPunishList", CommonZxListFragment.getTypePunish(), true))
                    menu.add(ZxMenuInfo("抽查检查", "ZXGetChouChaList", CommonZxListFragment.getTypeCheck()))
                    menu.add(ZxMenuInfo("税务信息", "ZXGetShuiWuList", CommonZxListFragment.getTypeTax()))
                    menu.add(ZxMenuInfo("产品信息", "ZXGetProductInfoList", CommonZxListFragment.getTypeProduct()))
                    menu.add(ZxMenuInfo("融资信息", "ZXGetRongZiList", CommonZxListFragment.getTypeFinancing()))
                    menu.add(ZxMenuInfo("动产抵押", "ZXGetDiYaList", CommonZxListFragment.getTypeMortgage()))
                    menu.add(ZxMenuInfo("清算信息", "ZXGetClearList", CommonZxListFragment.getTypeClear()))
                    intent = Intent(this, CommonZxListActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("menu", menu)
                    bundle.putString("id", companyInfo.id.toString())
                    bundle.putString("title", "经营状态")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                R.id.ll_show_zupu -> loadZupu()
                else -> LocalData.getInstance().forXiaoMiCheckLogin()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_company_zx)
        setView()
    }
}
