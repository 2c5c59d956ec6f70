/*
 * Shows a paged list of data collection points for device "100100", type 1, fetched through
 * RetrofitUtil with pageIndex, pageSize and refreshable from DataCollectionFragmentBase.
 * onViewCreated wires the list, swipe refresh and load-more, then calls onRefresh. onRefresh
 * resets to page 1 and sets refreshable, so the first response replaces the list and reports the
 * total to DataCollectionActivity. Later load-more responses append, and pageIndex advances only
 * while rows remain. Each row picks a coloured bar from dataValue and an icon from dataName, with
 * the second icon of each pair used when the value is not 0.
 */
package hence.matrix.digital.ui.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.activity.DataCollectionActivity
import hence.matrix.library.bean.DataCollectionInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.digital_data_collection_fragment1.*

class DataCollectionFragment1: DataCollectionFragmentBase(), BaseQuickAdapter.RequestLoadMoreListener {

    // Set by cast in onViewCreated, which throws if the fragment is hosted by any other activity.
    private var activity: DataCollectionActivity? = null

    companion object {
        fun newInstance(): DataCollectionFragment1 {
            val fragment = DataCollectionFragment1()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    // This adapter starts empty and is filled only by loadData3.
    var adapter1: BaseQuickAdapter<DataCollectionInfo, BaseViewHolder> = object : BaseQuickAdapter<DataCollectionInfo, BaseViewHolder>(R.layout.item_collection_1, ArrayList()) {
        override fun convert(helper: BaseViewHolder, item: DataCollectionInfo) {
            helper.setText(R.id.tv_collection_1, item.dataName)
            val redView = helper.getView<View>(R.id.view_collection_progress_red)
            val imageView = helper.getView<ImageView>(R.id.iv_collection_1)
            val greenView = helper.getView<View>(R.id.view_collection_progress_green)
            val blueView = helper.getView<View>(R.id.view_collection_progress_blue)

            // 1 when the data value is 0; picks the first icon of each pair
            val increment: Int = if (item.dataValue == 0) 1 else 0

            // A value of 0 shows only the red bar and 1 only the green bar; any other value,
            // including negatives, shows the blue bar.
            when(item.dataValue) {
                0-> {
                    blueView.visibility = View.INVISIBLE
                    greenView.visibility = View.INVISIBLE
                    redView.visibility = View.VISIBLE
                }
                1 -> {
                    blueView.visibility = View.INVISIBLE
                    greenView.visibility = View.VISIBLE
                    redView.visibility = View.INVISIBLE
                }
                else -> {
                    blueView.visibility = View.VISIBLE
                    greenView.visibility = View.INVISIBLE
                    redView.visibility = View.INVISIBLE
                }
            }
            val dataname = item.dataName
            // The first matching branch wins. The five substring tests come before the four exact
            // names, so a name containing both "报警" and "故障" gets the alarm icon. When no branch
            // matches, this bind sets no image.
            when{
                dataname.contains("报警") -> {
                    imageView.setImageResource(if (increment == 1 )R.drawable.icon_baojing else R.drawable.icon_baojing_z)
                }
                dataname.contains("检测") -> {
                    imageView.setImageResource(if (increment==1) R.drawable.icon_jiance_y else R.drawable.icon_jiance_z)
                }
                dataname.contains("ready") -> {
                    imageView.setImageResource(if (increment ==1) R.drawable.icon_ready_y else R.drawable.icon_ready_z)
                }
                dataname.contains("body") -> {
                    imageView.setImageResource(if (increment ==1) R.drawable.icon_boday_y else R.drawable.icon_boday_z)
                }
                dataname.contains("故障")-> {
                    imageView.setImageResource(if (increment == 1) R.drawable.icon_baojing_y else R.drawable.icon_guzhang_z)
                }
                dataname == "运行" -> {
                    imageView.setImageResource(if(increment == 1 )R.drawable.icon_yunxing_y else R.drawable.icon_yunxing_z)
                }
                dataname == "复位" -> {
                    imageView.setImageResource(if(increment == 1 )R.drawable.icon_fuwei_y else R.drawable.icon_fuwei_z)
                }
                dataname == "停止" -> {
                    imageView.setImageResource(if (increment == 1 )R.drawable.icon_tingzhi_y else R.drawable.icon_tingzhi_z)
                }
                dataname == "急停" ->{
                    imageView.setImageResource(if (increment == 1) {
                        R.drawable.icon_jiting_y
                    } else {
                        R.drawable.icon_jiting_z
                    })
                }
            }
        }
    }

    private fun loadData3() {
        // This request uses pageIndex as it stands, so callers must set it first; onRefresh resets
        // it to 1, and onNext advances it.
        RetrofitUtil.createApiService().GetDeviceDataAcquisition("100100", 1, pageIndex, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ArrayList<DataCollectionInfo>>> {
                override fun onComplete() {
                    // Stops the refresh spinner once the stream finishes, whether the data came
                    // from a refresh or from load-more.
                    srl_data_collection1.isRefreshing = false
                }

                override fun onSubscribe(d: Disposable) {
                    // The subscription is kept in the base class's compositeDisposable rather than
                    // held here.
                    compositeDisposable.add(d)
                }
                override fun onNext(response: DataResult<ArrayList<DataCollectionInfo>>) {
                    // Only rescode "00" counts as success; any other code marks load-more as
                    // failed and leaves the data and pageIndex unchanged.
                    if (response.rescode == "00") {
                        // refreshable is true only for the first response after onRefresh.
                        // Clearing it makes every later page append instead of replace.
                        if(refreshable) {
                            DataCollectionActivity.setTotalCount(response.totlecount.toInt())
                            adapter1.setNewData(response.data)
                            refreshable = false
                        } else {
                            // data is asserted non-null on appended pages, so a null page here
                            // throws.
                            adapter1.addData(response.data!!)
                        }
                        // For example, with a total of 25 and a page size of 10, pages 1 and 2
                        // leave 20 rows and pageIndex at 3. Page 3 brings the count to 25, which
                        // ends loading; false keeps the end footer visible.
                        if (adapter1.data.size == response.totlecount.toInt()) {
                            adapter1.loadMoreEnd(false)
                        } else {
                            pageIndex++
                            adapter1.loadMoreComplete()
                        }
                    } else {
                        adapter1.loadMoreFail()
                    }
                }
                override fun onError(throwable: Throwable) {
                    // On failure the spinner stops, the load-more state becomes failed, and the
                    // error is shown as a toast; pageIndex is not advanced.
                    srl_data_collection1.isRefreshing = false
                    adapter1.loadMoreFail()
                    ErrorHandler.toastError(throwable )
                }

            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.digital_data_collection_fragment1, container, false)
    }

    override fun onRefresh() {
        // Runs the reset on the UI thread through the layout's queue. refreshable and pageIndex
        // are set before loadData3, so the request asks for page 1 and its result replaces the
        // list.
        srl_data_collection1.post {
            refreshable = true
            srl_data_collection1.isRefreshing = true
            pageIndex = 1
            loadData3()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = getActivity() as DataCollectionActivity
        rcv_data_collection1.layoutManager = LinearLayoutManager(context)
        rcv_data_collection1.adapter = adapter1
        srl_data_collection1.setOnRefreshListener(this)
        // Load-more is bound to this RecyclerView; each trigger calls loadData3 with refreshable
        // already false.
        adapter1.setOnLoadMoreListener(this, rcv_data_collection1)
        // The empty view is inflated into the RecyclerView's parent.
        adapter1.setEmptyView(R.layout.empty_view, rcv_data_collection1.parent as ViewGroup)
        // Performs the first load as a refresh, so the initial page replaces the data and sets the
        // total count.
        onRefresh()
    }

    override fun onLoadMoreRequested() {
        // Fetches the page in pageIndex, which the last successful response has already advanced.
        loadData3()
    }
}
