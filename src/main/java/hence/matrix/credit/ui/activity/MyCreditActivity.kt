/*
 * Shows the user's credit score and a value prediction as two arc progress bars, with a list of
 * four expandable credit items below them. onCreate sets up the adapter and views and then calls
 * loadCreditScore. On success that request fills the first arc and chains loadValuePrediction,
 * which fills the second arc and the list. The loading dialog stays open across both requests.
 * selectedPosition comes from the launching intent and decides which row starts expanded and where
 * the scroll view jumps.
 */
package hence.matrix.credit.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.SimpleClickListener

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.credit.R
import hence.matrix.credit.ui.view.ColorArcProgressBar
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.MyCreditInfo
import hence.matrix.library.bean.CreditScoreInfo
import hence.matrix.library.bean.ValuePredictionInfo
import hence.matrix.library.bean.UserInfo
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.credit_activity_my_credit.*

class MyCreditActivity : BaseActivity(), View.OnClickListener {

    // Parsed score from the first request, 0 when the server sends a blank score; it is also sent
    // as an Int to UnderstandScoreActivity.
    private var creditScore = 0f
    // Index of the row that is expanded on bind and scrolled to; setView reads it from the "pos"
    // extra, whose default of -1 matches no row, so every row starts collapsed.
    private var selectedPosition = 0
    // Assigned in setAdapter, which onCreate runs before any request can call populateCreditInfo.
    private lateinit var creditAdapter: BaseQuickAdapter<MyCreditInfo, BaseViewHolder>
    // Backing list handed to the adapter; rows are only added through creditAdapter.addData.
    private val creditItems: ArrayList<MyCreditInfo> = ArrayList()
    // Content text colour is picked by adapter position modulo 4, e.g. position 5 gives 5 % 4 = 1,
    // "#F37348".
    val colorHexes = arrayOf("#26C3CD", "#F37348", "#5DC2F5", "#6CB92D")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before setAdapter and setView, because both touch synthetic
        // view references; setView also sets selectedPosition before any row is bound.
        setContentView(R.layout.credit_activity_my_credit)
        setAdapter()
        setView()

        loadCreditScore()
    }

    /**
     * 设置信用数据
     */
    private fun loadCreditScore() {
        // The dialog is dismissed in this request's onError or non-"00" branches, or in the
        // chained request's onComplete or onError.
        loadingDialog.show()

        val userInfo: UserInfo = LocalData.getInstance().userInfo
        val api = RetrofitUtil.createApiService()
        val observable = api.getCreditScore(userInfo.tel, userInfo.token, userInfo.digitalUserID)
        // The request runs on the IO scheduler and its callbacks run on the main thread, so they
        // can touch views directly.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<java.util.ArrayList<CreditScoreInfo>>> {
                override fun onSubscribe(d: Disposable) {
                    // Each subscription is added to compositeDisposable, the container
                    // BaseActivity provides.
                    compositeDisposable.add(d)
                }

                override fun onNext(value: DataResult<ArrayList<CreditScoreInfo>>) {
                    // "00" means success, "09" logs the user out, and any other code shows the
                    // server message.
                    when (value.rescode) {
                        "00" -> {
                            try {
                                // Null data skips scoring. An empty list (get(0)) or an unparsable
                                // total throws inside the try, and the exception is only printed.
                                // Either way loadValuePrediction still runs.
                                value.data?.run {
                                    applyCreditScore(get(0).score, get(0).totalSorce)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // The dialog is left open here and the chained request closes it.
                            loadValuePrediction()
                        }
                        "09" -> {
                            loadingDialog.dismiss()
                            BaseApplication.getInstance().logoutAndNotify(this@MyCreditActivity)
                            ToastCompat.show(value.msg)
                        }
                        else -> {
                            loadingDialog.dismiss()
                            ToastCompat.show(value.msg)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)

                    loadingDialog.dismiss()
                }

                override fun onComplete() {

                }

            })
    }

    // A blank score becomes 0, but totalSorce is parsed unchecked, so a bad total throws back to
    // the caller's catch. The listener shows the bar's percent truncated, e.g. 0.736 becomes
    // "73%".
    private fun applyCreditScore(score: String, totalSorce: String) {
        creditScore = if (!TextUtils.isEmpty(score)) score.toFloat() else 0f
        credit_progress1.maxValues = totalSorce.toFloat()
        credit_progress1.currentValues = creditScore
        credit_progress1.setOnSeekArcChangeListener(object : ColorArcProgressBar.OnSeekArcChangeListener {
            override fun onProgressChanged(progress: Float) {
                credit_percent1.text = (credit_progress1.percent * 100).toInt().toString() + "%"
            }
        })
    }

    private fun loadValuePrediction() {
        val userInfo: UserInfo = LocalData.getInstance().userInfo
        val api = RetrofitUtil.createApiService()
        val observable = api.getValuePrediction(userInfo.tel, userInfo.token, userInfo.digitalUserID)
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ValuePredictionInfo>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // There is no "09" branch here, so any non-"00" code only shows a toast;
                // onComplete still dismisses the dialog.
                override fun onNext(value: DataResult<ValuePredictionInfo>) {
                    when (value.rescode) {
                        "00" -> {
                            // Null data leaves the second arc and the list empty.
                            value.data?.let { populateCreditInfo(it) }
                        }
                        else -> {
                            ToastCompat.show(value.msg)
                        }
                    }
                }

                override fun onComplete() {
                    loadingDialog.dismiss()
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)

                    loadingDialog.dismiss()
                }
            })
    }

    // The arrow's visibility stands for the row's state, so the content is hidden only when the
    // arrow is showing.
    fun hideItemContent(arrow: ImageView, content: TextView) {
        if (arrow.visibility == View.VISIBLE) {
            arrow.visibility = View.GONE
            content.visibility = View.GONE
        }
    }

    private fun setAdapter() {
        creditAdapter = object : CreditItemAdapter(this, R.layout.credit_item_my_credit, creditItems) {
            // After the base binding, this sets the colour and collapses every row except
            // selectedPosition. Rows are re-bound when recycled, which resets any manual toggle.
            override fun convert(helper: BaseViewHolder, item: MyCreditInfo) {
                super.convert(helper, item)
                val position = helper.adapterPosition
                val arrow: ImageView = helper.getView(R.id.iv_credit_arrow)
                val content: TextView = helper.getView(R.id.tv_credit_content)
                content.setTextColor(Color.parseColor(colorHexes[position % colorHexes.size]))
                //选中的条目展开，其余收起
                if (position == selectedPosition) {
                    showItemContent(arrow, content)
                } else {
                    hideItemContent(arrow, content)
                }
            }
        }
    }

    private fun populateCreditInfo(creditInfo: ValuePredictionInfo) {
        // The layout manager and adapter are attached only once prediction data arrives, so the
        // list stays empty until then.
        rcv_my_credit.layoutManager = LinearLayoutManager(this)
        rcv_my_credit.adapter = creditAdapter

        //刷新价值预测进度
        credit_progress2.maxValues = creditInfo.valuePrediction.toFloat() / 10000
        // Both values are divided by 10000, so their ratio is kept: a prediction of 250000 and a
        // used value of 50000 give a max of 25.0 and a current of 5.0, which shows "20%".
        credit_progress2.currentValues = creditInfo.usedValue.toFloat() / 10000
        credit_progress2.setOnSeekArcChangeListener(object : ColorArcProgressBar.OnSeekArcChangeListener {
            override fun onProgressChanged(progress: Float) {
                credit_percent2.text = (credit_progress2.percent * 100f).toInt().toString() + "%"
            }
        })

        // Four rows are added in a fixed order, so positions 0 to 3 are the values
        // selectedPosition can match. Each row takes its title, description string, icon and the
        // four fields of the matching sub-object.
        creditAdapter.addData(
            MyCreditInfo(
                "融资租赁",
                resources.getString(R.string.credit_rzzn),
                R.drawable.credit_rzzl,
                creditInfo.rzzl.totalValue,
                creditInfo.rzzl.grade,
                creditInfo.rzzl.rate,
                creditInfo.rzzl.rateName
            )
        )
        creditAdapter.addData(
            MyCreditInfo(
                "供应链\n  金融",
                resources.getString(R.string.credit_dydk),
                R.drawable.credit_gyl,
                creditInfo.gyljr.totalValue,
                creditInfo.gyljr.grade,
                creditInfo.gyljr.rate,
                creditInfo.gyljr.rateName
            )
        )
        creditAdapter.addData(
            MyCreditInfo(
                "售后回租",
                resources.getString(R.string.credit_shhz),
                R.drawable.credit_shhz,
                creditInfo.shhz.totalValue,
                creditInfo.shhz.grade,
                creditInfo.shhz.rate,
                creditInfo.shhz.rateName
            )
        )
        creditAdapter.addData(
            MyCreditInfo(
                "信用贷",
                resources.getString(R.string.credit_xyd),
                R.drawable.credit_xyd,
                creditInfo.xyd.totalValue,
                creditInfo.xyd.grade,
                creditInfo.xyd.rate,
                creditInfo.xyd.rateName
            )
        )

        creditAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)

        // A click on any child view, in any row, dials the service number from resources. Long
        // clicks are ignored.
        rcv_my_credit.addOnItemTouchListener(object : SimpleClickListener() {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                CommonUtils.call(
                    this@MyCreditActivity,
                    resources.getString(R.string.service_tel_finacy)
                )
            }

            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }

            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // antiShake throttles repeated taps.
                if (antiShake.check()) return

                //如果展开，则点击收起，反之依然
                val content: TextView = view.findViewById(R.id.tv_credit_content)
                val arrow: ImageView = view.findViewById(R.id.iv_credit_arrow)
                // The tap toggles the row's content and arrow together, based on the content's
                // visibility. selectedPosition is not changed.
                if (content.visibility == View.VISIBLE) {
                    content.visibility = View.GONE
                    arrow.visibility = View.GONE
                } else {
                    content.visibility = View.VISIBLE
                    arrow.visibility = View.VISIBLE
                }

            }
        })

        //自动跳转到选中的位置
        credit_scrollview.post(Runnable {
            // This is posted so it runs after layout, when the heights are known. The offset is
            // top height minus title height plus the first row's height times selectedPosition,
            // e.g. 600 - 150 + 200 * 2 = 850.
            credit_scrollview.scrollTo(
                0, layou_top.height - layou_title.height + rcv_my_credit
                    .getChildAt(0).height * selectedPosition
            )
        })
    }

    fun showItemContent(arrow: ImageView, content: TextView) {
        // Mirrors hideItemContent and acts only when the arrow is hidden.
        if (arrow.visibility == View.GONE) {
            arrow.visibility = View.VISIBLE
            content.visibility = View.VISIBLE
        }
    }

    // Suppresses lint's API-level check for the calls in this method.
    @SuppressLint("NewApi")
    private fun setView() {
        setBackClickListener(null)
        // A value of -1 leaves every row collapsed in convert.
        selectedPosition = intent.getIntExtra("pos", -1)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Adds top padding equal to the status bar height on KitKat and above.
            layou_title.setPadding(0, ScreenUtils.getStatusHeight(this), 0, 0)
        }

        //监听滑动状态
        credit_scrollview.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(
                v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Past the title's height the title becomes fully opaque. Below that, alpha is
                // scrollY divided by the title height, e.g. 75 / 150 = 0.5, which gives argb alpha
                // 127. A negative scrollY leaves the colour unchanged.
                if (scrollY >= layou_title.height) {
                    layou_title
                        .setBackgroundColor(Color.argb(255, 51, 105, 225))
                } else if (scrollY >= 0) {
                    val alpha: Float = scrollY * 1.0f / layou_title.height
                    val color: Int = Color.argb((255 * alpha).toInt(), 51, 105, 225)
                    layou_title.setBackgroundColor(color)
                }
            }
        })

        btn_add_credit.setOnClickListener(this)
        iv_titlebar_right.setOnClickListener(this)

    }

    override fun onClick(view: View) {
        // Throttled per view id. The right title icon passes the score truncated by toInt, e.g.
        // 712.6 is sent as 712 under the key "score".
        if (antiShake.check(view.id)) return
        when (view.id) {
            R.id.btn_add_credit -> {
                startActivity(Intent(this, AddCreditActivity::class.java))
            }
            R.id.iv_titlebar_right -> {
                val intent = Intent(this, UnderstandScoreActivity::class.java)
                intent.putExtra("score", creditScore.toInt())
                startActivity(intent)
            }
        }
    }


}
