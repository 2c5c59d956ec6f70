/*
 * Shows the third data-collection list as a two-column grid, filled page by page from the device
 * data acquisition API, with swipe-to-refresh and scroll-to-bottom paging. onViewCreated calls
 * setView to connect the refresh layout, grid and adapter. onRefresh resets pageIndex and sets
 * refreshable, so fetchData replaces the list. Each later page is appended while fewer items are
 * shown than the server's total, and the loading flag keeps scroll events from starting a request
 * while one is pending.
 */
package hence.matrix.digital.ui.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.digital.R
import hence.matrix.library.bean.DataCollectionInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.BottomScrollView
import hence.matrix.library.ui.view.MySwipeRefreshLayout
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil

class DataCollectionFragment3 : DataCollectionFragmentBase() {

    /**
     * True from the start of fetchData until onComplete or onError, so scroll-to-bottom events
     * during a request are ignored.
     */
    private var loading = false



    var adapter = object :
        BaseQuickAdapter<DataCollectionInfo, BaseViewHolder>(R.layout.digital_item_collection_3,
            ArrayList()) {
        // Position 4 gives 4 % 4 == 0 and is dark; position 6 fails both tests and gets the accent
        // color, so each two-cell row alternates.
        override fun convert(helper: BaseViewHolder, item: DataCollectionInfo) {
            helper.getView<TextView>(R.id.tv_data_collection3).also {
                // two-column grid: rows alternate between dark and accent backgrounds
                it.setBackgroundColor(
                    if (helper.adapterPosition%4==0 ||( helper.adapterPosition-1)%4==0) {
                        resources.getColor(R.color.collection_bg_dark)
                    } else {
                        resources.getColor(R.color.collection_bg_accent)
                    })
                it.text = item.dataName
            }
        }
    }

    /**
     * Clears loading before setting up the views, so paging starts unblocked each time the view is
     * created.
     */
    private fun setView(){
        loading = false
        requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection3).setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_data_collection3).layoutManager = GridLayoutManager(context,2)
        requireView().findViewById<RecyclerView>(R.id.rcv_data_collection3).adapter = adapter
        adapter.setEmptyView(R.layout.empty_view,requireView().findViewById<RecyclerView>(R.id.rcv_data_collection3).parent as ViewGroup)

    }
    private fun fetchData() {
        // Raised for every request, whether a refresh or a scroll started it.
        loading = true
        RetrofitUtil.createApiService()
            .GetDeviceDataAcquisition("100100", 3, pageIndex, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ArrayList<DataCollectionInfo>>> {
                override fun onNext(response: DataResult<ArrayList<DataCollectionInfo>>) {
                    // Only result code "00" updates the list; other codes leave it as it is, and
                    // onComplete still stops the spinner.
                    if (response.rescode == "00") {
                        requireView().findViewById<ProgressBar>(R.id.footer)!!
                            .visibility = View.GONE
                        // refreshable comes from onRefresh; the first page after it replaces the
                        // items, and later pages append.
                        if (refreshable) {
                            adapter.setNewData(response.data)
                            refreshable = false
                        } else {
                            adapter.addData(response.data!!)
                        }
                        // Example: with 20 items shown and totlecount 45, the listener is set and
                        // pageIndex advances to the next page; at 45 the listener is removed, so
                        // scrolling no longer fetches.
                        if (adapter.data.size < response.totlecount.toInt()) {
                            requireView().findViewById<BottomScrollView>(R.id.scrollview_collection3).setOnScrollToBottomLintener(object :BottomScrollView.OnScrollToBottomListener{
                                override fun onScrollToBottom(scrollToBottom: Boolean) {
                                    if (!loading) fetchData()
                                }
                            })
                            // Advanced after a page arrives, so the next scroll request asks for
                            // the following page.
                            pageIndex++
                            requireView().findViewById<ProgressBar>(R.id.footer).visibility = View.VISIBLE
                        }else{
                            requireView().findViewById<BottomScrollView>(R.id.scrollview_collection3).setOnScrollToBottomLintener(null)
                        }
                    }
                }

                override fun onComplete() {
                    loading = false
                    requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection3).isRefreshing = false
                }

                // Resets the guard with pageIndex unchanged, so the failed page can be requested
                // again by scrolling.
                override fun onError(e: Throwable) {
                    loading = false
                    requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection3).isRefreshing = false
                    ErrorHandler.toastError(e)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.digital_data_collection_fragment3, container, false)
    }


    /**
     * Posted so the spinner and page reset run on the refresh layout's next UI pass; pageIndex 1
     * with refreshable set makes fetchData reload and replace the list.
     */
    override fun onRefresh() {
        requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection3).post {
            refreshable = true
            requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection3).isRefreshing = true
            pageIndex = 1
            refreshable = true
            fetchData()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()

    }

    /**
     * Returns a new instance with an empty arguments bundle.
     */
    companion object Factory{
        fun create() = DataCollectionFragment3().apply {
            arguments = Bundle().apply {
            }
        }

    }
}
