/*
 * Shows a paged three-column grid of books from a remote list API, with pull-to-refresh and
 * load-more. onViewCreated wires the grid, then calls onRefresh, which resets pageIndex to 1 and
 * sets reloading so the next successful page replaces the list instead of being appended. Later
 * load-more requests call loadBooks with the current pageIndex. Each success either advances
 * pageIndex or, once the item count reaches the server total, ends paging. Tapping a book opens
 * its detail screen, and a result code of 200 from that screen triggers a full refresh.
 */
package hence.matrix.manual.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.library.base.BaseApplication
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.BookInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.R
import hence.matrix.manual.ui.activity.BookDetailActivity

import kotlinx.android.synthetic.main.manual_fragment_custom_list.*

import java.util.ArrayList

class BookFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * True means the next successful page replaces the adapter data (first load or refresh). It is
     * cleared after that replacement so later pages are appended.
     */
    private var reloading = true

    /**
     * Binds each grid cell to one BookInfo: the cover image, with a placeholder while it loads,
     * and the title.
     */
    private var adapter = object : BaseQuickAdapter<BookInfo, BaseViewHolder>(R.layout.manual_item_book, ArrayList()) {

        override fun convert(holder: BaseViewHolder, bookInfo: BookInfo) {

            val iv = holder.getView<ImageView>(R.id.iv_book_pic)
            // Glide.with(fragment) ties the image request to this fragment's lifecycle.
            Glide.with(this@BookFragment)
                .load(bookInfo.cover)
                .placeholder(R.drawable.manual_book_default)
                .into(iv)

            holder.setText(R.id.tv_book_title, bookInfo.name)
        }

    }
    private fun setView(){

        pageSize = 20

        rcv_custom.layoutManager = GridLayoutManager(activity, 3)
        rcv_custom.adapter = adapter
        // The tapped position indexes adapter.data, and that book's ID is sent as the "id" extra
        // with request code 10. A tap is ignored when antiShake.check() returns true.
        rcv_custom.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if(antiShake.check()){
                    return
                }
                val intent = Intent(this@BookFragment.activity, BookDetailActivity::class.java)
                intent.putExtra("id", adapter.data[position].ID)
                startActivityForResult(intent, 10)
            }
        })
        // Scrolling near the end of rcv_custom calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, rcv_custom)
        srl_custom.setOnRefreshListener(this)
        adapter.emptyView = emptyView
    }

    private fun loadBooks(){
        // The request runs on the io scheduler and results arrive on the main thread. Each
        // subscription is added to compositeDisposable.
        RetrofitUtil
                .createApiService()
                .bookList(LocalData.getInstance().getUserInfo().token, "3", "all", pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<BookInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(data: DataResult<ArrayList<BookInfo>>) {
                        when(data.rescode){
                            "00" ->{
                                // If data is null on success, the list and reloading stay
                                // unchanged, but the end-of-list check below still runs.
                                if(data.data != null) {
                                    if (reloading) {
                                        adapter.setNewData(data.data)
                                        reloading = false
                                    } else {
                                        adapter.addData(data.data!!)
                                    }
                                }
                                // Paging ends when the loaded count equals totlecount. For
                                // example, with totlecount "45" and pageSize 20, pages of 20, 20
                                // and 5 give 45, so loadMoreEnd runs. Its argument is true only
                                // when fewer than 10 items (pageSize / 2) are loaded, such as a
                                // total of 6.
                                if(adapter.data.size == Integer.parseInt(data.totlecount)){
                                    adapter.loadMoreEnd(adapter.data.size < pageSize / 2)
                                }else{
                                    // pageIndex advances only when more items remain, so the next
                                    // load-more asks for the following page.
                                    pageIndex++
                                    adapter.loadMoreComplete()
                                }
                            }
                            "09" -> {
                                ToastCompat.show(data.msg)
                                // On code "09" the message is shown and the user is logged out;
                                // paging state is left as is.
                                BaseApplication.getInstance().logoutAndNotify(activity)
                            }else -> {
                                ToastCompat.show(data.msg)
                                adapter.loadMoreFail()
                            }
                        }
                    }

                    // Stops the refresh spinner and marks load-more as failed, so the adapter can
                    // offer a retry.
                    override fun onError(throwable: Throwable) {
                        srl_custom.isRefreshing = false
                        adapter.loadMoreFail()
                        ErrorHandler.toastError(throwable)
                    }

                    override fun onComplete() {
                        // Hides the refresh spinner after a response with any result code.
                        srl_custom.isRefreshing = false
                    }

                })
    }

    override fun onLoadMoreRequested() {
        loadBooks()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(resultCode){
            // Only resultCode 200 refreshes; requestCode is not checked.
            200 -> onRefresh()
        }
    }

    companion object Factory {
        fun newInstance(): BookFragment {
            val fragment = BookFragment()
            val bundle = Bundle()
            // The fragment gets an empty arguments Bundle.
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.manual_fragment_custom_list, container, false)
    }

    override fun onRefresh() {

        // pageIndex and reloading must both be reset before loadBooks runs, so that page 1
        // replaces the list rather than being appended. The work is posted to the view's message
        // queue, not run inline.
        srl_custom.post {
            pageIndex = 1
            reloading = true
            srl_custom.isRefreshing = true

            loadBooks()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
        // Runs the first load once setView has attached the adapter and listeners.
        this.onRefresh()
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
