/*
 * Lets the user pick one entry from a list fetched from the server and returns that entry to the
 * caller. The "title" extra decides which of three adapters fills the list and which request feeds
 * it. onCreate reads the title in initViews, attaches the matching adapter, then calls onRefresh,
 * which posts to the swipe layout and sends the work to one of three loaders. Each loader
 * subscribes on the io scheduler, observes on the main thread and adds its Disposable to the
 * inherited compositeDisposable. Only the company list pages, using pageIndex, pageSize and the
 * refreshing flag to decide whether results replace the list or extend it.
 */
package hence.matrix.digital.ui.device.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.ManufacturerInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.ErrorInfo
import hence.matrix.library.bean.TypeInfo
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.digital_activity_choose.*
import io.reactivex.schedulers.Schedulers

/**
 * Implements load-more for the company adapter and pull-to-refresh for the swipe layout; initViews
 * registers this activity as both listeners.
 */
class ChooseCompanyActivity : BaseActivityLight(), BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set from the "title" extra in initViews, which must run before anything reads it. Every when
     * in this class switches on it, so a title that matches no branch leaves the list without an
     * adapter and sends no request.
     */
    private lateinit var title: String
    /**
     * All three adapters share one row layout, and only this one is hooked up to load-more paging.
     */
    private val companyAdapter = CompanyAdapter(R.layout.digital_item_choosecompany, ArrayList())
    private val typeAdapter = TypeAdapter(R.layout.digital_item_choosecompany, ArrayList())
    private val errorAdapter = ErrorAdapter(R.layout.digital_item_choosecompany, ArrayList())
    /**
     * True from a refresh until a successful company reply arrives with data, which tells
     * loadCompanies to replace the list instead of appending to it.
     */
    private var refreshing = false

    /**
     * Only companyAdapter registers this listener, so paging always continues the company list.
     */
    override fun onLoadMoreRequested() {
        loadCompanies()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_choose)

        // Must come before the when below, since it assigns the lateinit title.
        initViews()
        when (title) {
            "选择厂家" -> {
                rlv_myplant.adapter = companyAdapter
            }
            "选择设备类型" -> {
                rlv_myplant.adapter = typeAdapter
            }
            "选择故障类型" -> {
                rlv_myplant.adapter = errorAdapter
            }
        }
        // Starts the first load for whichever list was chosen.
        onRefresh()
    }

    private fun initViews() {
        setBackClickListener(null)
        // A missing extra becomes an empty title, which matches none of the branches.
        title = intent.getStringExtra("title") ?: ""
        setTitleBarName(title)

        srl_myplant.setOnRefreshListener(this)

        rlv_myplant.layoutManager = LinearLayoutManager(this)
        rlv_myplant.addItemDecoration(RecycleViewDivider(this, GridLayoutManager.HORIZONTAL, 4, resources.getColor(R.color.divider_grey)))

        companyAdapter.setOnLoadMoreListener(this, rlv_myplant)

        // One touch listener serves all three lists; the title, not the adapter argument, decides
        // which data list the position indexes.
        rlv_myplant.addOnItemTouchListener(object : OnItemClickListener() {

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()

                when(title) {
                    "选择厂家" -> {
                        // Destructuring takes the first two components of the row object as the id
                        // and the name.
                        val (companyId, companyName) = companyAdapter.data[position]
                        intent.putExtra("id", companyId)
                        intent.putExtra("name", companyName)
                    }
                    "选择设备类型" -> {
                        val (catagoryId, catagoryName) = typeAdapter.data[position]
                        intent.putExtra("id", catagoryId)
                        intent.putExtra("name", catagoryName)
                    }
                    "选择故障类型" -> {
                        val (typeId, typeName) = errorAdapter.data[position]
                        intent.putExtra("id", typeId)
                        intent.putExtra("name", typeName)
                    }
                }
                // The caller receives result code 200 with "id" and "name" extras, whichever list
                // was shown.
                setResult(200, intent)
                finish()
            }
        })
    }

    override fun onRefresh() {
        // Posting queues the work on the swipe layout's UI thread, so the spinner can be shown
        // even on the call from onCreate.
        srl_myplant.post(object : Runnable {
            override fun run() {
                companyAdapter.setEnableLoadMore(true)
                srl_myplant.isRefreshing = true
                // Paging restarts at page 1, and refreshing makes the first reply replace the old
                // rows rather than append to them.
                pageIndex = 1
                refreshing = true
                when (title) {
                    "选择厂家" -> {
                        loadCompanies()
                    }
                    "选择设备类型" -> {
                        loadTypes()
                    }
                    "选择故障类型" -> {
                        loadFaultTypes()
                    }
                }
            }
        })
    }

    /**
     * Fetches the type list with no token and no paging; only rescode "00" with non-null data
     * changes the list.
     */
    private fun loadTypes() {
        val apiService = RetrofitUtil.createApiService()
        apiService.typeList
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<TypeInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(r: DataResult<ArrayList<TypeInfo>>) {
                        when (r.rescode) {
                            "00" -> {
                                if (r.data != null) {
                                    typeAdapter.setNewData(r.data)
                                }
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                        // Error and completion both clear the spinner, since either one ends the
                        // stream.
                        srl_myplant.isRefreshing = false
                    }

                    override fun onComplete() {
                        srl_myplant.isRefreshing = false
                    }
                })
    }

    /**
     * Same flow as loadTypes but sends the stored user token. "09" shows the message and logs the
     * user out through the application, and any other code only shows the message.
     */
    private fun loadFaultTypes() {
        val apiService = RetrofitUtil.createApiService()
        // The !! throws if no LocalData instance exists.
        val localData = LocalData.getInstance()!!
        val userInfo = localData.userInfo
        val token = userInfo.token
        apiService.GetFaultType(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<ErrorInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(r: DataResult<ArrayList<ErrorInfo>>) {
                        when (r.rescode) {
                            "00" -> {
                                if (r.data != null) {
                                    errorAdapter.setNewData(r.data)
                                }
                            }
                            "09" -> {
                                ToastCompat.show(r.msg)
                                BaseApplication.getInstance().logoutAndNotify(this@ChooseCompanyActivity)
                            }
                            else -> {
                                ToastCompat.show(r.msg)
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                        srl_myplant.isRefreshing = false
                    }

                    override fun onComplete() {
                        srl_myplant.isRefreshing = false
                    }
                })
    }

    /**
     * Requests page pageIndex of size pageSize with the user token. After a refresh the reply
     * replaces the list; otherwise it is appended.
     */
    private fun loadCompanies() {
        val apiService = RetrofitUtil.createApiService()
        val localData = LocalData.getInstance()!!
        val userInfo = localData.userInfo
        val token = userInfo.token
        apiService.GetCompanyList(token, pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<ManufacturerInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(r: DataResult<ArrayList<ManufacturerInfo>>) {
                        when (r.rescode) {
                            "00" -> {
                                if (r.data != null) {
                                    // The flag is cleared only here, so a refresh whose reply
                                    // fails keeps the next successful reply in replace mode too.
                                    if (refreshing) {
                                        companyAdapter.setNewData(r.data!!)
                                        refreshing = false
                                    } else {
                                        companyAdapter.addData(r.data!!)
                                    }
                                    // A page shorter than the page size means there is nothing more to load
                                    if (r.data!!.size != pageSize) {
                                        // The end footer is hidden when there are fewer than 10
                                        // rows in total. Example: if pageSize were 10 and a
                                        // refresh returned 7 rows, then 7 != 10 and 7 < 10, so the
                                        // call is loadMoreEnd(true).
                                        val gone = companyAdapter.data.size < 10
                                        companyAdapter.loadMoreEnd(gone)
                                    } else {
                                        // A full page means more rows may follow, so the next
                                        // load-more asks for the following page.
                                        pageIndex++
                                        companyAdapter.loadMoreComplete()
                                    }
                                }
                            }
                            "09" -> {
                                ToastCompat.show(r.msg)
                                BaseApplication.getInstance().logoutAndNotify(this@ChooseCompanyActivity)
                            }
                            else -> {
                                ToastCompat.show(r.msg)
                                // Marks the load-more as failed so that paging can be tried again.
                                companyAdapter.loadMoreFail()
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                        srl_myplant.isRefreshing = false
                        // Stops the spinner and also fails the load-more state, so paging can be
                        // retried after a network error.
                        companyAdapter.loadMoreFail()
                    }

                    override fun onComplete() {
                        srl_myplant.isRefreshing = false
                    }
                })
    }
}
