/*
 * Shows the second data-collection list as a two-column grid, loaded page by page from the device
 * data acquisition API with swipe-to-refresh and scroll-to-bottom paging. It also animates a
 * percentage bar from counts kept on DataCollectionActivity. A refresh resets pageIndex to 1 and
 * raises refreshable, so fetchData replaces the adapter's items, stores the server total in
 * secondCount and calls updateProgress; later pages are appended. The scroll listener is installed
 * only while fewer items are shown than the server total. loadingMore stops that listener from
 * starting a second page request before the first one finishes.
 */
package hence.matrix.digital.ui.device.fragment

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.digital.R
import hence.matrix.digital.ui.device.activity.DataCollectionActivity
import hence.matrix.library.bean.DataCollectionInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.BottomScrollView
import hence.matrix.library.ui.view.MySwipeRefreshLayout
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil

class DataCollectionFragment2 : DataCollectionFragmentBase() {

    private var activity: DataCollectionActivity? = null
    /**
     * Created on the first updateProgress call and reused after that; onDestroy cancels it.
     */
    private var animator: ValueAnimator? = null
    /**
     * Set by the scroll-to-bottom listener before it requests a page and cleared in onComplete or
     * onError, so repeated bottom events do not start overlapping requests.
     */
    private var loadingMore = false

    /**
     * Binds each DataCollectionInfo to a cell that shows its dataName in white, on a background
     * chosen by adapter position.
     */
    var adapter = object :
        BaseQuickAdapter<DataCollectionInfo, BaseViewHolder>(
            R.layout.digital_item_collection_3,
            ArrayList()
        ) {
        override fun convert(helper: BaseViewHolder, item: DataCollectionInfo) {
            helper.getView<TextView>(R.id.tv_data_collection3).also {
                it.setTextColor(resources.getColor(R.color.white))
                // two-column grid: rows alternate between dark and accent backgrounds
                it.setBackgroundColor(
                    if (helper.adapterPosition % 4 == 0 || (helper.adapterPosition - 1) % 4 == 0) {
                        // Positions 0 and 1 pass the test and 2 and 3 fail it; for position 5, (5
                        // - 1) % 4 is 0, so it is dark, while position 3 fails both tests and gets
                        // the accent color.
                        resources.getColor(R.color.collection_bg_dark)
                    } else {
                        resources.getColor(R.color.collection_bg_accent)
                    }
                )
                it.text = item.dataName
            }
        }
    }

    /**
     * Requests the page at pageIndex for type 2 on the IO scheduler and handles the reply on the
     * main thread; the subscription goes into the base class's compositeDisposable.
     */
    private fun fetchData() {
        RetrofitUtil.createApiService()
            .GetDeviceDataAcquisition("100100", 2, pageIndex, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ArrayList<DataCollectionInfo>>> {
                override fun onNext(response: DataResult<ArrayList<DataCollectionInfo>>) {
                    // Any other result code is ignored here: the list, footer and listener stay as
                    // they were, and onComplete still stops the refresh spinner.
                    if (response.rescode == "00") {
                        requireView().findViewById<ProgressBar>(R.id.footer)!!
                            .visibility = View.GONE
                        // refreshable is raised only by onRefresh, so the first page after a
                        // refresh replaces the list and updates the shared count, while
                        // scroll-loaded pages append.
                        if (refreshable) {
                            refreshable = false
                            adapter.setNewData(response.data)

                            // totlecount is the server's total for this type, not the size of this
                            // page; updateProgress combines it with firstCount.
                            DataCollectionActivity.secondCount = response.totlecount.toInt()
                            updateProgress()
                        } else {
                            adapter.addData(response.data!!)
                        }
                        // Worked example: with 10 items shown and totlecount 25, the footer and
                        // listener are installed and pageIndex moves from 1 to 2, so the next
                        // bottom scroll asks for page 2; once 25 are shown, the listener is
                        // removed.
                        if (adapter.data.size < response.totlecount.toInt()) {
                            requireView().findViewById<ProgressBar>(R.id.footer).visibility =
                                View.VISIBLE
                            requireView().findViewById<BottomScrollView>(R.id.scrollview_collection2)
                                .setOnScrollToBottomLintener(object :
                                    BottomScrollView.OnScrollToBottomListener {
                                    override fun onScrollToBottom(scrollToBottom: Boolean) {
                                        if (!loadingMore) {
                                            loadingMore = true
                                            fetchData()
                                        }
                                    }
                                })
                            // Incremented only after a page arrives, so pageIndex names the next
                            // page to request.
                            pageIndex++
                        } else {
                            requireView().findViewById<BottomScrollView>(R.id.scrollview_collection2)
                                .setOnScrollToBottomLintener(null)
                        }

                    }
                }

                // Clears both the paging guard and the swipe spinner, whether a refresh or a
                // scroll started the request.
                override fun onComplete() {
                    loadingMore = false
                    requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection2)
                        .isRefreshing = false
                }

                // Makes the same reset as onComplete; pageIndex and any listener installed earlier
                // stay unchanged, so scrolling to the bottom asks for the same page again.
                override fun onError(e: Throwable) {
                    loadingMore = false
                    requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection2)
                        .isRefreshing = false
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
        return inflater.inflate(R.layout.digital_data_collection_fragment2, container, false)
    }

    override fun onDestroy() {
        animator?.cancel()
        super.onDestroy()
    }

    /**
     * Posted to the refresh layout so the state change and spinner run on its next UI pass;
     * resetting pageIndex to 1 with refreshable set makes fetchData reload from the first page and
     * replace the list.
     */
    override fun onRefresh() {
        requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection2).post {
            refreshable = true
            requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection2).isRefreshing =
                true
            pageIndex = 1
            fetchData()
        }
    }

    /**
     * Connects the swipe layout to this fragment's onRefresh and sets a two-column grid, so
     * adapter positions pair into rows for the background pattern.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = getActivity() as DataCollectionActivity?
        requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_collection2)
            .setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_data_collection2)
            .layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rcv_data_collection2)
            .adapter = adapter
        adapter.setEmptyView(
            R.layout.empty_view,
            requireView().findViewById<RecyclerView>(R.id.rcv_data_collection2).parent as ViewGroup
        )
    }

    /**
     * Shows firstCount as a percentage of firstCount plus secondCount, and animates the
     * data_progress width from 0 to that share of digital_collection_bg's width.
     */
    fun updateProgress() {
        with(DataCollectionActivity) {
            // Skips the update until both counts are non-zero, which also rules out division by
            // zero.
            if (firstCount == 0 || secondCount == 0) {
                return

            }
            // Example: firstCount 30 and secondCount 10 give 3000 / 40 = 75, shown as "75%"; toInt
            // truncates the Float result.
            val percent = (firstCount * 100f / (firstCount + secondCount)).toInt()
            requireView().findViewById<TextView>(R.id.tv_collection_percentage).text =
                "${percent}%"
            // Read at call time; if the layout has not been measured yet, the width is 0 and the
            // bar animates to 0.
            val bgWidth = requireView().findViewById<LinearLayout>(R.id.digital_collection_bg).width
            if (animator == null) {

                animator =
                    ValueAnimator.ofInt(0, (percent / 100f * bgWidth).toInt())
                animator?.apply {
                    duration = 800
                    repeatCount = 0
                    addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            // Uses getView() with safe calls, so frames that arrive when the view
                            // is gone change nothing.
                            getView()?.findViewById<RoundedImageView>(R.id.data_progress)?.apply {
                                val params = layoutParams
                                params.width = animation.animatedValue as Int
                                layoutParams = params
                            }

                        }

                    })
                }
            }

            // Each call resets the range to 0..target; for example, 75% of a 400-pixel background
            // animates to 300.
            animator!!.setIntValues(0, (percent / 100f * bgWidth).toInt())
            // An animation that is already running is not restarted.
            if (!animator!!.isRunning) {
                animator!!.start()
            }

        }


    }

    /**
     * Builds the fragment with an empty arguments bundle.
     */
    companion object Factory {
        fun create(): DataCollectionFragment2 = DataCollectionFragment2().apply {
            arguments = Bundle().apply {
            }
        }

    }
}
