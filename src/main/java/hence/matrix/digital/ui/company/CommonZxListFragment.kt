/*
 * Shows one paged list of company records in a fragment, and picks the row layout and binding from
 * a numeric type code in its arguments. newInstance packs method, type, comId and isFirstPage into
 * the arguments, onCreate reads them back, and onViewCreated builds the adapter, wires
 * pull-to-refresh and load-more, and starts the first load when isFirstPage is set. onRefresh and
 * onLoadMoreRequested both end in requestList, which fetches the page at pageIndex. The
 * refreshable flag decides whether the response replaces the rows or is appended to them, so
 * pageIndex and refreshable are the state that refresh, paging and the response handler share.
 */
package hence.matrix.digital.ui.company

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.digital.R
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.ComInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.MySwipeRefreshLayout
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

class CommonZxListFragment :BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Sent as the first argument of ZXGetCommonZXList, so it decides which list the server
     * returns.
     */
    private var method: String? = null
    /**
     * Must be one of the thirteen codes below (0 to 12). Any other value leaves adapter
     * unassigned, and setListener's access to it then throws.
     */
    private var type: Int = 0

    private var comId: String? = null
    /**
     * When true, the list loads as soon as the view is created. When false, nothing is fetched
     * until the user pulls to refresh.
     */
    private var isFirstPage: Boolean = false
    private lateinit var adapter: BaseQuickAdapter<ComInfo, BaseViewHolder>
    companion object {
        private const val TYPE_BRAND = 0   //品牌列表
        private const val TYPE_PATENT = 1   //专利列表
        private const val TYPE_CHANGE_INFO = 2     // 变更信息列表
        private const val TYPE_INVESTMENT = 3     // 对外投资列表
        private const val TYPE_SHAREHOLDER = 4     // 股东背景-投资人背景
        private const val TYPE_SHAREHOLDER_ALT =5   // 股东背景-工商股东
        private const val TYPE_PUNISH = 6     // 行政处罚列表
        private const val TYPE_CHECK = 7     // 立案信息列表
        private const val TYPE_TAX = 8     // 欠税列表
        private const val TYPE_PRODUCT = 9     // 产品信息列表
        private const val TYPE_FINANCING = 10     // 融资信息列表
        private const val TYPE_MORTGAGE = 11     // 抵押信息列表
        private const val TYPE_CLEAR = 12     // 动产信息列表



        // The bundle keys must match the ones onCreate reads. Fragment arguments are kept when the
        // fragment is recreated, so the four values outlive configuration changes.
        fun newInstance(method: String,  type: Int, comId: String, isFirstPage: Boolean):CommonZxListFragment {
            val fragment =
                CommonZxListFragment()
            val args = Bundle()
            args.putString("method", method)
            args.putInt("type", type)
            args.putString("comId", comId)
            args.putBoolean("isFirstPage", isFirstPage)
            fragment.arguments = args
            return fragment
        }

        // Each getter returns one private type code, for use as newInstance's type argument.
        fun getTypeBrand(): Int {
            return TYPE_BRAND
        }

        fun getTypePatent(): Int {
            return TYPE_PATENT
        }

        fun getTypeChangeInfo(): Int {
            return TYPE_CHANGE_INFO
        }

        fun getTypeInvestment(): Int {
            return TYPE_INVESTMENT
        }

        fun getTypeShareholder(): Int {
            return TYPE_SHAREHOLDER
        }

        fun getTypeShareholderAlt(): Int {
            return TYPE_SHAREHOLDER_ALT
        }

        fun getTypePunish(): Int {
            return TYPE_PUNISH
        }

        fun getTypeCheck(): Int {
            return TYPE_CHECK
        }

        fun getTypeTax(): Int {
            return TYPE_TAX
        }

        fun getTypeProduct(): Int {
            return TYPE_PRODUCT
        }

        fun getTypeFinancing(): Int {
            return TYPE_FINANCING
        }

        fun getTypeMortgage(): Int {
            return TYPE_MORTGAGE
        }

        fun getTypeClear(): Int {
            return TYPE_CLEAR
        }

    }


    private fun requestList() {
        // Passes method, two empty strings, comId, and the page index and size as strings. The
        // call runs on the io scheduler and its results are delivered on the main thread, where
        // the adapter and views are touched.
        RetrofitUtil.createApiService().ZXGetCommonZXList(method, "", "", comId, pageIndex.toString(), pageSize.toString()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                Observer<DataResult<ArrayList<ComInfo>>> {
                override fun onNext(response: DataResult<ArrayList<ComInfo>>) {
                    // Only rescode "00" takes the data path. "09" logs the user out, and any other
                    // code shows the server message and marks the load as failed.
                    if ("00" == response.rescode) {
                        // After a refresh the first response replaces all rows, and clearing the
                        // flag makes later pages append instead.
                        if (refreshable) {
                            adapter.setNewData(response.data)
                            refreshable = false
                        } else {
                            // A null data list makes onNext return here, before the paging checks
                            // below.
                            adapter.addData(response.data ?: return)
                        }
                        // The list ends once the row count equals the server's total. For example,
                        // with a total of 23 and 10 rows a page, the first two pages leave 10 and
                        // 20 rows, so pageIndex advances, and the third page brings 23 rows and
                        // ends loading.
                        if (adapter.getData().size == response.totlecount.toInt()) {
                            // The argument hides the load-more footer when fewer than half a page
                            // of rows is shown. With a page size of 10, 4 rows hide it and 7 rows
                            // keep the end footer visible.
                            adapter.loadMoreEnd(adapter.getData().size < pageSize / 2)
                        } else {
                            // The page index advances only when more rows remain, so the next
                            // load-more request asks for the following page.
                            pageIndex++
                            adapter.loadMoreComplete()
                        }
                    } else if ("09" == response.rescode) {
                        BaseApplication.getInstance().logoutAndNotify(activity)
                        ToastCompat.show(response.msg)
                    } else {
                        ToastCompat.show(response.msg)
                        adapter.loadMoreFail()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    // Adds the subscription to compositeDisposable so it can be disposed as part
                    // of that group.
                    compositeDisposable.add(d)
                }


                override fun onComplete() {
                    // The spinner is stopped only while the fragment is attached and its view
                    // still exists, because the response can arrive after the view is gone.
                    if (activity != null && view?.findViewById<MySwipeRefreshLayout>(R.id.srl_common) != null) {
                        view?.findViewById<MySwipeRefreshLayout>(R.id.srl_common)?.isRefreshing = false
                    }
                }

                override fun onError(throwable: Throwable) {
                    // The error toast and loadMoreFail are also skipped when the fragment has lost
                    // its activity or view.
                    if (activity != null && view?.findViewById<MySwipeRefreshLayout>(R.id.srl_common) != null) {
                        ErrorHandler.toastError(throwable)
                        view?.findViewById<MySwipeRefreshLayout>(R.id.srl_common)?.isRefreshing = false
                        adapter.loadMoreFail()
                    }
                }
            })
    }

    private fun initAdapter() {
        // Each branch pairs a row layout with either an inline binder or a named adapter class.
        // Each adapter starts empty and is filled by requestList.
        if (type == TYPE_BRAND) {   //品牌
            adapter = object :
                BaseQuickAdapter<ComInfo, BaseViewHolder>(R.layout.digital_item_zx_brand, ArrayList()) {
                override fun convert(helper: BaseViewHolder, item: ComInfo) {
                    // The image URL is RetrofitUtil.HEADURL_ZIXIN followed by the item's picture
                    // path, and default_logo is shown until it loads. Glide.with(fragment) ties
                    // the request to this fragment's lifecycle.
                    Glide.with(this@CommonZxListFragment).load(RetrofitUtil.HEADURL_ZIXIN+item.getPicture()).placeholder(R.drawable.default_logo).into(helper.getView<View>(R.id.iv_brand) as ImageView)
                    helper.setText(R.id.tv_brand_name, item.getName())
                    helper.setText(R.id.tv_brand_type, item.getType())
                    helper.setText(R.id.tv_brand_status, item.getState())
                    helper.setText(R.id.tv_brand_time, item.getCreateTime())
                }
            }
        } else if (type == TYPE_PATENT) {    //专利
            adapter = object :
                BaseQuickAdapter<ComInfo, BaseViewHolder>(R.layout.digital_item_zx_patent, ArrayList()) {
                override fun convert(helper: BaseViewHolder, item: ComInfo) {
                    helper.setText(R.id.tv_patent_name, item.getName())
                    helper.setText(R.id.tv_patent_type, item.getType())
                    helper.setText(R.id.tv_patent_time, item.getCreateTime())
                }
            }
        } else if (type == TYPE_CHANGE_INFO) {    //变更信息
            adapter = ChangeInfoListAdapter(R.layout.digital_item_zx_changeinfo, ArrayList())
        } else if (type == TYPE_INVESTMENT) {   // 对外投资
            adapter = object :
                BaseQuickAdapter<ComInfo, BaseViewHolder>(R.layout.digital_item_zx_investment, ArrayList()) {
                override fun convert(helper: BaseViewHolder, item: ComInfo) {
                    Glide.with(this@CommonZxListFragment).load(RetrofitUtil.HEADURL_ZIXIN+item.getPhoto()).placeholder(R.drawable.default_logo).into(helper.getView<View>(R.id.iv_investment_pic) as ImageView)
                    helper.setText(R.id.tv_investment_title, item.getInvestCom())
                    helper.setText(R.id.tv_investment_people, "法人："+item.getLegalPerson())
                    // Only the text before the first space of the founding time is shown, so "A B"
                    // displays as "A". A null founding time shows as an empty string.
                    helper.setText(R.id.tv_investment_time_money, "成立时间："+(item.getFoundingTime()?.split(" ")?.get(0)?:"")+"  注册资本："+item.getReCapital())
                    helper.setText(R.id.tv_investment_adrs, "地址："+item.getAddr())
                }
            }
        } else if (type == TYPE_SHAREHOLDER || type == TYPE_SHAREHOLDER_ALT) {
            adapter = ShareholderPeopleListAdapter(R.layout.digital_item_zx_shareholder_people, ArrayList())
        } else if (type == TYPE_PUNISH) {
            adapter = PunishListAdapter(R.layout.digital_item_zx_punish, ArrayList())
            // view is not null here because initAdapter runs from onViewCreated.
            view!!.findViewById<RecyclerView>(R.id.rcv_common).addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(
                    ada: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // When antiShake.check() returns true, the tap is ignored.
                    if(antiShake.check())return
                    // The detail screen gets the tapped row's ID under the "id" extra, looked up
                    // by the adapter position.
                    startActivity(
                        Intent(context,
                            PunishDetailActivity::class.java)
                            .putExtra("id", adapter.getData()[position].getID()))
                }
            })
        } else if (type == TYPE_CHECK) {
            adapter = SpotCheckListAdapter(R.layout.digital_item_zx_check, ArrayList())
        } else if (type == TYPE_TAX) {
            adapter = TaxListAdapter(R.layout.digital_item_zx_tax, ArrayList())
        } else if (type == TYPE_PRODUCT) {
            adapter = object :
                BaseQuickAdapter<ComInfo, BaseViewHolder>(R.layout.digital_item_zx_product, ArrayList()) {
                override fun convert(helper: BaseViewHolder, item: ComInfo) {
                    Glide.with(this@CommonZxListFragment).load(RetrofitUtil.HEADURL_ZIXIN+item.getPhoto()).placeholder(R.drawable.default_logo).into(helper.getView<View>(R.id.iv_productinfo) as ImageView)
                    helper.setText(R.id.tv_productinfo_title, item.getName())
                    helper.setText(R.id.tv_productinfo_area, item.getField())
                    helper.setText(R.id.tv_productinfo_web, item.getWebsite())
                    helper.setText(R.id.tv_productinfo_content, item.getProContent())
                }
            }
        } else if (type == TYPE_FINANCING) {
            adapter = object :
                BaseQuickAdapter<ComInfo, BaseViewHolder>(R.layout.digital_item_zx_financing, ArrayList()) {
                override fun convert(helper: BaseViewHolder, item: ComInfo) {
                    helper.setText(R.id.tv_financing_time, item.getFinancingTime())
                    helper.setText(R.id.tv_financing_stage, item.getPreStage())
                    helper.setText(R.id.tv_financing_money, item.getMoney())
                    helper.setText(R.id.tv_financing_jigou, item.getAgency())
                }
            }
        } else if (type == TYPE_MORTGAGE) {
            adapter = object :
                BaseQuickAdapter<ComInfo, BaseViewHolder>(R.layout.digital_item_zx_mortgage, ArrayList()) {
                override fun convert(helper: BaseViewHolder, item: ComInfo) {
                    // The mortgage layout is bound through the same tv_clear_* view ids as the
                    // clear layout.
                    helper.setText(R.id.tv_clear_time, item.getMorTime())
                    helper.setText(R.id.tv_clear_type, item.getType())
                    helper.setText(R.id.tv_clear_content, item.getMorConetent())
                }
            }
        } else if (type == TYPE_CLEAR) {
            adapter = object :
                BaseQuickAdapter<ComInfo, BaseViewHolder>(R.layout.digital_item_zx_clear, ArrayList()) {
                override fun convert(helper: BaseViewHolder, item: ComInfo) {
                    helper.setText(R.id.tv_clear_time, item.getClearTime())
                    helper.setText(R.id.tv_clear_type, item.getType())
                    helper.setText(R.id.tv_clear_content, item.getClearContent())
                }
            }
        }
        // The layout manager and adapter are set after the branch so that every type gets the same
        // vertical list setup.
        view?.findViewById<RecyclerView>(R.id.rcv_common)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.rcv_common)?.adapter = adapter

    }

    private fun setListener() {
        // This must run after initAdapter, because it uses the lateinit adapter.
        view!!.findViewById<MySwipeRefreshLayout>(R.id.srl_common).setOnRefreshListener(this)
        // BaseQuickAdapter calls onLoadMoreRequested when the user scrolls to the end of this
        // RecyclerView. The empty view shows whenever the adapter holds no rows.
        adapter.setOnLoadMoreListener(this, view?.findViewById(R.id.rcv_common))
        adapter.setEmptyView(R.layout.empty_view)
    }

    override fun onLoadMoreRequested() {
        // Uses the current pageIndex and leaves refreshable alone, so the response is appended.
        requestList()
    }

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, every field keeps its default, and type 0 selects the brand list.
        arguments?.let {
            method = it.getString("method")
            type = it.getInt("type")
            comId = it.getString("comId")
            isFirstPage = it.getBoolean("isFirstPage")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.digital_fragment_common_zx_list, container, false)
    }

    override fun onRefresh() {
        if (view?.findViewById<MySwipeRefreshLayout>(R.id.srl_common) != null) {
            // The work is posted to the swipe layout's queue instead of run inline, so it happens
            // on the main thread after the current call returns.
            view?.findViewById<MySwipeRefreshLayout>(R.id.srl_common)?.post(Runnable {
                // Setting the flag first makes the next response replace the rows instead of being
                // appended to them.
                refreshable = true
                view!!.findViewById<MySwipeRefreshLayout>(R.id.srl_common).isRefreshing = true
                // reset to the first page before the request reads pageIndex
                pageIndex = 1
                requestList()
            })
        }
    }

    override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before setListener and onRefresh use it, so this order is
        // required.
        initAdapter()
        setListener()
        // Only a fragment created with isFirstPage set loads itself here.
        if (isFirstPage) {
            onRefresh()
        }
    }

    override fun onDestroyView() {
        // Only calls super. The subscriptions in compositeDisposable are not touched here.
        super.onDestroyView()
    }
}
