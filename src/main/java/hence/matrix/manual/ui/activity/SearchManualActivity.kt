/*
 * Searches books by keyword and shows hot-search tags above the result list. Each edit to the
 * search box arms a refresh after 500 ms; the refresh resets paging and loads the first page, and
 * the adapter's load-more callback fetches later pages from the same keyword. Tapping a hot tag
 * writes a cleaned-up name into the box, which goes through that same text-watcher path.
 * `listGeneration`, `keyword` and the paging fields are shared by the refresh and the list
 * responses, so replies that belong to an earlier refresh are dropped.
 */
package hence.matrix.manual.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.BookInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.R

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlinx.android.synthetic.main.manual_activity_search.*

/**
 * 搜索操作指南
 */
class SearchManualActivity : BaseActivityLight(), TagFlowLayout.OnTagClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher {

    // Binds each result row: the cover loads with a placeholder, then the title and publisher are
    // shown. The summary is URL-decoded as UTF-8 before display, so a stored "a+b%20c" shows as "a
    // b c".
    private var adapter = object : BaseQuickAdapter<BookInfo, BaseViewHolder>(R.layout.manual_item_book_search, arrayListOf()) {
        override fun convert(holder: BaseViewHolder, bookInfo: BookInfo) {
            val iv = holder.getView<ImageView>(R.id.iv_book_pic)
            Glide.with(this@SearchManualActivity).load(bookInfo.cover).placeholder(R.drawable.manual_book_default).into(iv)
            holder.setText(R.id.tv_book_title, bookInfo.name)
            holder.setText(R.id.tv_book_publish, bookInfo.publisher)
            try {
                holder.setText(R.id.tv_book_info, URLDecoder.decode(bookInfo.summary, "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }
    /**
     * 热门搜索list
     */
    private lateinit var hotList: ArrayList<BookInfo>

    // Updated on every text change and read when a list request is built, so each page request
    // uses the text as it stood when that request started.
    private var keyword = ""

    // Bumped on each refresh; list responses from an older refresh are ignored
    private var listGeneration = 0

    // A single instance, so that `removeCallbacks` can cancel the exact refresh still pending from
    // the previous keystroke.
    private val refreshAction = Runnable { onRefresh() }


    // The result list stays empty until text is entered; only the hot tags load here. `setView`
    // runs first because the hot-search reply writes to `flowlayout`.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_search)
        setView()
        loadHotSearch()
    }

    private fun loadHotSearch() {
        RetrofitUtil.createApiService()
            .hotSearch()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(HotSearchObserver())
    }

    // Captures the current generation so that every callback below can tell whether a refresh has
    // happened since this request was made.
    private fun loadBookList() {
        val generation = listGeneration
        RetrofitUtil.createApiService()
            .bookList("anyKey", "0", keyword, pageIndex, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ArrayList<BookInfo>>> {
                override fun onNext(data: DataResult<ArrayList<BookInfo>>) {
                    if (generation != listGeneration) return
                    if (data.rescode == "00") {
                        // The flag is set by `onRefresh`, so the first successful page after a
                        // refresh replaces the list and later pages are appended.
                        if (antiShakeEnabled) {
                            antiShakeEnabled = false
                            adapter.setNewData(data.data)
                        } else {
                            adapter.addData(data.data!!)
                        }
                        // The list counts as finished once the loaded count equals the total. The
                        // end footer is hidden when the final count is under half a page; with a
                        // pageSize of 10, 3 results hide it and 8 show it. `pageIndex` advances
                        // only when more pages remain.
                        if (adapter.data.size == data.totlecount.toInt()) {
                            adapter.loadMoreEnd(adapter.data.size < pageSize / 2)
                        } else {
                            ++pageIndex
                            adapter.loadMoreComplete()
                        }
                    } else {
                        // Any rescode other than "00" shows the server message and marks the load
                        // as failed. `pageIndex` is not advanced, so the next load-more asks for
                        // the same page again.
                        ToastCompat.show(data.msg)
                        adapter.loadMoreFail()
                    }

                }

                override fun onComplete() {
                    if (generation != listGeneration) return
                    srl_search.isRefreshing = false
                }

                override fun onError(throwable: Throwable) {
                    if (generation != listGeneration) return
                    srl_search.isRefreshing = false
                    adapter.loadMoreFail()
                    ErrorHandler.toastError(throwable)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

            })
    }


    private fun setView() {
        flowlayout.setOnTagClickListener(this)
        rcv_search.layoutManager = LinearLayoutManager(this)
        rcv_search.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.VERTICAL, true))
        rcv_search.adapter = adapter
        adapter.setOnLoadMoreListener(this, rcv_search)
        // The click is ignored whenever `antiShake.check()` returns true. Otherwise the book
        // detail screen opens with the tapped item's ID under "id".
        rcv_search.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(ad: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (antiShake.check())
                    return
                var intent = Intent(this@SearchManualActivity, BookDetailActivity::class.java)
                intent.putExtra("id", adapter.data[position].ID)
                startActivity(intent)
            }
        })
        srl_search.setOnRefreshListener(this)
        et_search.addTextChangedListener(this)
        tv_search_cancle.setOnClickListener { onBackPressed() }
    }

    // Removes a fixed set of words from the tag's name and puts the rest in the search box. The
    // text watcher then schedules the search just as if it had been typed.
    override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
        var tag = hotList[position]
        et_search.setText(
            tag.name?.replace("说明", "")
                ?.replace("使用", "")
                ?.replace("书", "")
                ?.replace("用户", "")
                ?.replace("手册", "")
        )
        return false
    }

    // A first back press clears any non-blank query; that text change leads to a refresh that
    // empties the list. Back on an empty box, and the cancel button, close the screen.
    override fun onBackPressed() {
        if (et_search.text.toString().trim().isNotEmpty())
            et_search.setText("")
        else finish()
    }

    // The work is posted to the refresh view, so it runs on a later main-thread pass rather than
    // inside the caller.
    override fun onRefresh() {
        srl_search.post {
            srl_search.isRefreshing = true
            antiShakeEnabled = true
            // Incrementing the generation makes any list reply still in flight, from an older
            // keyword or page, ignored when it arrives.
            listGeneration++
            pageIndex = 1
            if (keyword.length > 0) {
                loadBookList()
            } else {
                // A blank keyword clears the results and stops the spinner without a network call.
                adapter.setNewData(null)
                srl_search.isRefreshing = false
            }
            // reload the hot tags if they were never loaded or came back empty
            if (!::hotList.isInitialized || hotList.size == 0)
                loadHotSearch()
        }

    }


    override fun afterTextChanged(s: Editable) {
        keyword = s.toString()
        // The refresh runs only if no further edit arrives within 500 ms. beforeTextChanged drops
        // the pending refresh on every keystroke, so typing "abc" quickly produces one
        // search.
        et_search.postDelayed(refreshAction, 500)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        et_search.removeCallbacks(refreshAction)
    }

    // Requests the page at the current `pageIndex`, which the previous successful reply already
    // advanced.
    override fun onLoadMoreRequested() {
        loadBookList()
    }


    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }


    // Success with null data leaves `hotList` as it was; if it was never set, the next refresh
    // asks for the hot list again.
    private inner class HotSearchObserver : Observer<DataResult<ArrayList<BookInfo>>> {

        override fun onNext(data: DataResult<ArrayList<BookInfo>>) {
            if (data.rescode == "00") {
                data.data?.let {
                    hotList = it
                    flowlayout.setAdapter(HotTagAdapter(hotList))
                }
            } else {
                ToastCompat.show(data.msg)
            }
        }

        override fun onError(throwable: Throwable) {
            ErrorHandler.toastError(throwable)
        }

        override fun onSubscribe(d: Disposable) {
            compositeDisposable.add(d)
        }

        override fun onComplete() {
        }

        /**
         * Each tag shows its name cut before the first "使用", so "ABC使用手册" is shown as "ABC". Names
         * without that word are shown whole.
         */
        private inner class HotTagAdapter(list: MutableList<BookInfo>) : TagAdapter<BookInfo>(list) {

            override fun getView(parent: FlowLayout, position: Int, info: BookInfo): View {
                val view = layoutInflater.inflate(R.layout.manual_item_flowlayout, null)
                var tag = info.name!!
                (view.findViewById(R.id.flowlayout_tv) as TextView)
                    .text = if (tag.contains("使用"))
                    tag.substring(0, tag.indexOf("使用"))
                else tag
                return view
            }
        }
    }


}
