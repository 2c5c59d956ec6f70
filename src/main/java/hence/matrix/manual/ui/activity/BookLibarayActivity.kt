/*
 * Shows a three-column grid of books, fetched page by page from the bookList service for the type
 * passed in the "type" extra, with pull-to-refresh and load-more. onCreate wires the views and
 * then calls onRefresh, which resets pageIndex to 1 and sets antiShakeEnabled so the next response
 * replaces the list rather than appending. requestBooks runs the call on the io scheduler and
 * handles results on the main thread, where it either ends paging or advances pageIndex. Tapping a
 * book opens BookDetailActivity with that book's ID.
 */
package hence.matrix.manual.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.bean.BookInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.library.utils.showImage
import hence.matrix.manual.R
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.manual_activity_book_libaray.*

class BookLibarayActivity: BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        const val STATE_REFRESH = 1

        const val STATE_LOAD_MORE = 2
    }

    private var bookType = 0
    private val topBadgeImages = intArrayOf(
        R.drawable.manual_shuku_image_top01,
        R.drawable.manual_shuku_image_top02,
        R.drawable.manual_shuku_image_top03)


    // The adapter starts with an empty list; requestBooks fills it through setNewData on refresh
    // and addData on load-more.
    private var adapter: BaseQuickAdapter<BookInfo, BaseViewHolder> = object : BaseQuickAdapter<BookInfo, BaseViewHolder>(
        R.layout.manual_item_book, ArrayList()) {

        override fun convert(helper: BaseViewHolder, item: BookInfo) {
            // Only type 1 shows the top-three badges on the first three items
            val ivTop3 = helper.getView<ImageView>(R.id.iv_top3)
            // Badge index equals adapterPosition, so positions 0 to 2 map to the three entries of
            // topBadgeImages.
            if (bookType == 1 && helper.adapterPosition < 3) {
                ivTop3.setImageResource(topBadgeImages[helper.adapterPosition])
            } else {
                // Clearing the image is needed because holders are recycled, so a badge bound at
                // position 0 would otherwise reappear further down.
                ivTop3.setImageResource(0)
            }
            val ivBook = helper.getView<ImageView>(R.id.iv_book_pic)
            ivBook.showImage(this@BookLibarayActivity,
                item.cover, placeholder = R.drawable.manual_book_default)
            helper.setText(R.id.tv_book_title, item.name)
        }

    }

    private fun requestBooks() {

        RetrofitUtil.createApiService().bookList("anyKey",
            "$bookType",
            "all",
            pageIndex,
            pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ArrayList<BookInfo>>> {


                override fun onNext(responseBody: DataResult<ArrayList<BookInfo>>) {
                    // Only rescode "00" is handled as success; any other code shows msg and marks
                    // load-more as failed.
                    if (responseBody.rescode == "00") {
                        // antiShakeEnabled set by onRefresh means replace the list; it is cleared
                        // here so later pages append.
                        if (antiShakeEnabled) {
                            adapter.setNewData(responseBody.data)
                            antiShakeEnabled = false
                        } else {
                            adapter.addData(responseBody.data!!)
                        }
                        // Paging stops once the loaded count equals totlecount, e.g. 45 loaded of
                        // totlecount 45.
                        if (adapter.data.size == Integer.parseInt(responseBody.totlecount)) {

                            // The argument is true only when the whole list is under half a page,
                            // e.g. with pageSize 10 a list of 4 gives 4 < 5, true.
                            adapter.loadMoreEnd(adapter.data.size < pageSize / 2)
                        } else {
                            // pageIndex only advances when more remain, so after a failure the
                            // same page is requested again.
                            pageIndex++
                            adapter.loadMoreComplete()
                        }

                    } else {
                        ToastCompat.show(responseBody.msg)
                        adapter.loadMoreFail()
                    }
                }

                override fun onError(e: Throwable) {
                    // The refresh spinner is cleared on both error and completion so it cannot
                    // stay stuck.
                    srl_custom.isRefreshing = false
                    adapter.loadMoreFail()
                    ErrorHandler.toastError(e)
                }

                override fun onComplete() {
                    srl_custom.isRefreshing = false
                }

                override fun onSubscribe(d: Disposable) {
                    // Keeping the Disposable in compositeDisposable lets the pending request be
                    // disposed together with the activity's others.
                    compositeDisposable.add(d)
                }
            })
    }

    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("书库")
        // bookType must be set before any request, because it is sent to bookList and controls the
        // badges.
        bookType = intent.getIntExtra("type", 0)

        rcv_custom.layoutManager = GridLayoutManager(this, 3)

        rcv_custom.adapter = adapter
        srl_custom.setOnRefreshListener(this)
        rcv_custom.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // When antiShake.check() returns true the tap is dropped, so only the first of
                // rapid repeated taps opens a detail screen.
                if (antiShake.check()) {
                    return
                }
                startActivity(Intent(this@BookLibarayActivity, BookDetailActivity::class.java).apply {
                    // The qualified this is needed because the listener's own adapter parameter
                    // shadows the activity field.
                    putExtra("id", this@BookLibarayActivity.adapter.data[position].ID)
                })
            }
        })

        adapter.setOnLoadMoreListener(this, rcv_custom)
    }

    override fun onLoadMoreRequested() {
        requestBooks()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_book_libaray)
        setView()
        onRefresh()
    }


    override fun onRefresh() {

        // Posting defers the work until srl_custom is laid out, so the spinner shows even when
        // called from onCreate.
        srl_custom.post {
            srl_custom.isRefreshing = true
            antiShakeEnabled = true
            pageIndex = 1
            requestBooks()
        }

    }
}
