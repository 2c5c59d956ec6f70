/*
 * Lists the devices whose next maintenance falls in one range of remaining hours, loaded a page at
 * a time with pull-to-refresh and load-more. onViewCreated wires the refresh layout and the
 * adapter, then calls onRefresh. onRefresh resets pageIndex to 1 and fetches through
 * onLoadMoreRequested, which every later load-more also uses. The range is the pair of
 * neighbouring BOUNDS chosen by the "bucket" argument that create stores. Page 1 replaces the
 * list, later pages are appended, and pageIndex moves on only while the server reports more items
 * than are shown.
 */
package hence.matrix.digital.ui.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.digital.R
import hence.matrix.digital.bean.WeiBaoInfo
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResultNew
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.digital_fragment_common_zx_list.*

/**
 * A page of BaoyangExpiresActivity: the devices whose next maintenance is due within one bucket of remaining hours.
 */
class BaoyangExpiresFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    // Remaining hours are maintainTime minus workTime as an Int; a negative value is shown as
    // overdue hours with the sign dropped, e.g. maintainTime 500 and workTime 530 give -30, shown
    // as "已超时30小时".
    private val adapter = object : BaseQuickAdapter<WeiBaoInfo, BaseViewHolder>(R.layout.item_baoyang_expires, ArrayList()) {
        override fun convert(helper: BaseViewHolder, item: WeiBaoInfo) {
            val remain = (item.maintainTime - item.workTime).toInt()
            // The parts line joins each detail's type with "、"; an empty details list leaves it
            // blank.
            helper.setText(R.id.tv_baoyang_no, item.boxNumber)
                .setText(R.id.tv_baoyang_hours, if (remain < 0) "已超时${-remain}小时" else "剩余${remain}小时")
                .setText(R.id.tv_baoyang_company, "${item.companyName}  ${item.installPosition ?: ""}")
                .setText(R.id.tv_baoyang_parts, item.details.joinToString("、") { it.type })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.digital_fragment_common_zx_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        srl_common.setOnRefreshListener(this)
        rcv_common.layoutManager = LinearLayoutManager(context)
        rcv_common.adapter = adapter
        // Load-more is bound to rcv_common so the adapter can show its footer and call
        // onLoadMoreRequested near the end of the list.
        adapter.setOnLoadMoreListener(this, rcv_common)
        // The empty view's text is set before it is attached, so an empty first page reads "暂无设备".
        emptyView.findViewById<TextView>(R.id.tv_empty).text = "暂无设备"
        adapter.emptyView = emptyView
        onRefresh()
    }

    override fun onRefresh() {
        // With pageIndex back at 1, onNext replaces the list instead of appending to it.
        pageIndex = 1
        srl_common.isRefreshing = true
        onLoadMoreRequested()
    }

    override fun onLoadMoreRequested() {
        val user = LocalData.getInstance().userInfo
        // Without arguments the bucket is 0, the overdue range. The bucket must lie in 0..3 for
        // BOUNDS[bucket + 1] to exist.
        val bucket = arguments?.getInt("bucket") ?: 0
        RetrofitUtil.createDeviceApi()
            .getWeibaoList(pageIndex, pageSize, user.token, user.tel, BOUNDS[bucket], BOUNDS[bucket + 1], user.tel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResultNew<WeiBaoInfo>> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription joins compositeDisposable with the fragment's other
                    // subscriptions.
                    compositeDisposable.add(d)
                }

                override fun onNext(result: DataResultNew<WeiBaoInfo>) {
                    val page = result.datas
                    // A failed answer or one without a page keeps the current rows and marks
                    // load-more failed; the refresh spinner is stopped in onComplete.
                    if (!result.isSuccess() || page == null) {
                        ToastCompat.show(result.message)
                        adapter.loadMoreFail()
                        return
                    }
                    if (pageIndex == 1) adapter.setNewData(page.data) else adapter.addData(page.data)
                    // Once the rows shown reach the server's total, loading stops. For example, a
                    // total of 25 with 25 rows shown ends it. On page 1 loadMoreEnd(true) hides
                    // the "no more" footer.
                    if (adapter.data.size >= page.total) {
                        adapter.loadMoreEnd(pageIndex == 1)
                    } else {
                        // pageIndex advances only here, so a failed page is asked for again on the
                        // next load-more.
                        pageIndex++
                        adapter.loadMoreComplete()
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                    // The ?. lets this run after the view is gone, when the synthetic property is
                    // null.
                    srl_common?.isRefreshing = false
                    adapter.loadMoreFail()
                }

                override fun onComplete() {
                    srl_common?.isRefreshing = false
                }
            })
    }

    companion object {
        /** Page i holds the devices whose remaining hours h are BOUNDS[i] < h <= BOUNDS[i + 1]: due, 60, 180, more. */
        private val BOUNDS = intArrayOf(Int.MIN_VALUE, 0, 60, 180, Int.MAX_VALUE)

        /**
         * The bucket goes into the arguments, so the fragment keeps it when it is recreated. For
         * example, create(1) lists devices with 0 < h <= 60.
         */
        fun create(bucket: Int) = BaoyangExpiresFragment().apply {
            arguments = Bundle().apply { putInt("bucket", bucket) }
        }
    }
}
