/*
 * Shows a list of book download entries, each with a status button and a progress bar, driven by
 * okdownload tasks that DownloadCache hands out per item. When the launching intent carries a
 * "bookId" extra, the list is a catalogue fetched from the server and a bottom "download all" bar
 * is shown; otherwise it lists every entry in DownloadCache.bookInfos. Each load enqueues tasks
 * with a listener from createListener, which writes offset and length into the item and redraws
 * its row. convert then turns the task status into button text and bar visibility through
 * updateItemStatus. The text of btn_download_all doubles as the state for onClick, and
 * completedCount, reset on each load or press, decides when that button locks.
 */
package hence.matrix.manual.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3

import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.DownloadBookInfo
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.manual_activity_down_load_book.*

class DownLoadBookActivity : BaseActivityLight(), SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener {

    // Runs on swipe gestures and once from onCreate; posting to the layout defers showing the
    // spinner and calling loadBooks until the view's message queue runs on the main thread.
    override fun onRefresh() {

        srl_book_menu.apply {
            post {
                isRefreshing = true
                loadBooks()
            }
        }
    }

    // Evaluated once on first use and then cached, so the layout choice in setView and every
    // convert call see the same mode for the activity's life.
    private val hasBookIdLazy = lazy { intent.hasExtra("bookId") }
    lateinit var adapter: BaseQuickAdapter<DownloadBookInfo, BaseViewHolder>
    // Compared with the adapter's row count in the listener's completed callback.
    private var completedCount = 0
    // Becomes null if the intent lacks the extra; it is sent to catalogList only when hasBookId is
    // true.
    private var bookId: String? = ""

    private fun hasBookId(): Boolean {
        return hasBookIdLazy.value
    }

    // setView must run before onRefresh, because loadBooks uses adapter, which is a lateinit
    // assigned in setView.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_down_load_book)
        setView()
        onRefresh()
    }

    private fun setView() {
        setBackClickListener(null)
        setTitleBarName(intent.getStringExtra("bookName"))
        bookId = intent.getStringExtra("bookId")
        if (hasBookId()) {
            // The download-all bar is made visible only in catalogue mode; otherwise it keeps the
            // visibility the layout declares.
            layout_bottom_menu.visibility = View.VISIBLE
        }
        // Catalogue mode uses the book-menu row layout; manager mode uses a row that also has a
        // chapter-name field.
        adapter = object : BaseQuickAdapter<DownloadBookInfo, BaseViewHolder>(
            if (hasBookId()) R.layout.manual_item_book_menu else R.layout.manual_item_download_manager,
            mutableListOf()
        ) {
            override fun convert(helper: BaseViewHolder, item: DownloadBookInfo) {
                // In catalogue mode the row title is extra2; in manager mode extra1 is the title
                // and extra2 fills the chapter field.
                helper.setText(
                    R.id.tv_book_name,
                    if (hasBookId()) item.extra2 else item.extra1
                )
                if (!hasBookId()) {
                    helper.setText(R.id.tv_book_captername, item.extra2)
                }
                // Makes the status button report to the item-child click listener registered
                // further down in setView.
                helper.addOnClickListener(R.id.iv_book_status)
                val button = helper.getView<Button>(R.id.iv_book_status)
                val pb = helper.getView<ProgressBar>(R.id.progressBar)
                updateItemStatus(button, pb, item)
            }
        }
        rcv_book_menu.layoutManager = LinearLayoutManager(this)
        rcv_book_menu.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        rcv_book_menu.adapter = adapter
        srl_book_menu.setOnRefreshListener(this)
        btn_download_all.setOnClickListener(this)
        rcv_book_menu.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // position comes from the clicked row and indexes adapter.data directly, the same
                // indices the listeners from createListener redraw.
                val item = this@DownLoadBookActivity.adapter.data[position]
                DownloadCache.obtainTask(item)?.also { task ->
                    StatusUtil.getStatus(task)?.also { status ->
                        when (status) {
                            // A running task is paused by cancelling it; its listener's canceled
                            // callback then redraws the row.
                            StatusUtil.Status.RUNNING ->
                                task.cancel()
                            // These statuses start or resume the download with a listener that
                            // does not cancel on connect, and the cache's book infos are then
                            // saved.
                            StatusUtil.Status.IDLE, StatusUtil.Status.PENDING, StatusUtil.Status.UNKNOWN -> {
                                DownloadCache.obtainTask(item)?.enqueue(
                                    createListener(
                                        position,
                                        item,
                                        false
                                    )
                                )
                                DownloadCache.saveBookInfos()
                            }
                            StatusUtil.Status.COMPLETED -> {
                                Intent(this@DownLoadBookActivity, ReadBookActivity::class.java).apply {
                                    putExtra("name", item.saveName)
                                    putExtra("bookName", item.extra1)
                                    putExtra("chapterName", item.extra2)
                                    // The book id is the part of extra4 before the first
                                    // underscore, so "123_7" gives "123"; without an underscore
                                    // the whole value is used.
                                    putExtra("bookId", item.extra4.split("_")[0])
                                    startActivity(this)
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        })
    }

    // Resets the button and bar to the plain "下载" look first, since view holders are reused, then
    // overrides them from the task's current status. Items with no task in DownloadCache.tasks
    // keep that default.
    private fun updateItemStatus(button: Button, pb: ProgressBar, item: DownloadBookInfo) {
        // Max and progress come from the fields the listeners write into the item.
        pb.max = item.totalLengh.toInt()
        pb.progress = item.progress.toInt()
        button.text = "下载"
        pb.visibility = View.GONE
        button.setTextColor(resources.getColor(R.color.text_grey))
        DownloadCache.tasks[item.saveName]?.apply {
            StatusUtil.getStatus(this)?.also {
                when (it) {
                    StatusUtil.Status.IDLE -> {
                        button.text = "继续"
                        pb.visibility = View.VISIBLE
                        button.setTextColor(resources.getColor(R.color.text_grey))
                    }
                    StatusUtil.Status.RUNNING -> {
                        button.text = "暂停"
                        pb.visibility = View.VISIBLE
                        button.setTextColor(resources.getColor(R.color.text_grey))
                    }
                    StatusUtil.Status.PENDING -> {
                        button.text = "等待中"
                        pb.visibility = View.VISIBLE
                        button.setTextColor(resources.getColor(R.color.text_grey))
                    }
                    StatusUtil.Status.UNKNOWN -> {
                        button.text = "下载"
                        pb.visibility = View.GONE
                        button.setTextColor(resources.getColor(R.color.text_grey))
                    }
                    StatusUtil.Status.COMPLETED -> {
                        // Only the finished state uses colorPrimaryDark; its "阅读" label matches
                        // the click handler, which opens ReadBookActivity for COMPLETED.
                        button.text = "阅读"
                        button.setTextColor(resources.getColor(R.color.colorPrimaryDark))
                        pb.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads DownloadCache's book infos every time the activity returns to the foreground,
        // for example after coming back from ReadBookActivity.
        DownloadCache.loadBookInfos()
    }

    private fun loadBooks() {
        // Reset so the download-all lock counts completions for the new list only.
        completedCount = 0
        if (hasBookId()) {
            RetrofitUtil.createApiService().catalogList(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<DownloadBookInfo>>> {
                    override fun onNext(t: DataResult<ArrayList<DownloadBookInfo>>) {
                        t.run {
                            // Only rescode "00" fills the list; any other code shows the server
                            // message and leaves stopping the spinner to onComplete.
                            if (rescode == "00") {
                                // Pull-to-refresh is switched off after the first successful
                                // catalogue load.
                                srl_book_menu.isEnabled = false
                                t.data!!.run {
                                    size.also {
                                        // Index i is the item's position in the list later passed
                                        // to setNewData, so each listener redraws the right row.
                                        for (i in 0..(it - 1)) {
                                            val item = this[i]
                                            if (item.url == null)
                                                continue
                                            // Only entries already present in
                                            // DownloadCache.bookInfos are restored; other
                                            // catalogue items wait for a click.
                                            if (!DownloadCache.bookInfos.containsKey(item.saveName))
                                                continue
                                            DownloadCache.obtainTask(item)?.apply {
                                                Log.e(
                                                    "OkDownload_Status",
                                                    StatusUtil.getStatus(this).toString()
                                                )
                                                // Tasks with UNKNOWN status are skipped. The rest
                                                // are enqueued with cancelOnConnect true, so
                                                // connected fills in the offset and length and then
                                                // stops the task.
                                                if (StatusUtil.getStatus(this) != StatusUtil.Status.UNKNOWN) {
                                                    enqueue(createListener(i, item, true))
                                                }
                                            }
                                        }
                                    }
                                    // The adapter takes the same item objects the listeners
                                    // mutate, so their progress shows up on redraw.
                                    adapter.setNewData(this)
                                }
                                srl_book_menu.isRefreshing = false
                            } else ToastCompat.show(msg)
                        }
                    }

                    override fun onComplete() {
                        srl_book_menu.isRefreshing = false
                    }

                    override fun onError(e: Throwable) {
                        // Errors are shown as a toast and the spinner is stopped; the list keeps
                        // whatever data it had before.
                        ErrorHandler.toastError(e)
                        srl_book_menu.isRefreshing = false
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Tracked in the inherited compositeDisposable with the activity's other
                        // subscriptions.
                        compositeDisposable.add(d)
                    }

                })
        } else {
            val list = ArrayList<DownloadBookInfo>()
            // Every cached entry is listed, and its position is list.size - 1 right after it is
            // added; for example, the third entry gets 2.
            DownloadCache.bookInfos.values.forEach {
                list.add(it)
                DownloadCache.obtainTask(it)?.enqueue(createListener(list.size - 1, it, true))
            }
            adapter.setNewData(list)
            srl_book_menu.isRefreshing = false
        }
    }

    // Builds a listener bound to one row. position is the adapter index to redraw, and item is the
    // object whose progress fields are written. cancelOnConnect is true when only restoring state
    // and false for real downloads.
    private fun createListener(
        position: Int,
        item: DownloadBookInfo,
        cancelOnConnect: Boolean
    ) = object : DownloadListener3() {
        override fun connected(
            task: DownloadTask,
            blockCount: Int,
            currentOffset: Long,
            totalLength: Long
        ) {
            // When only restoring state, stop once the current offset and total length are known
            if (cancelOnConnect)
                task.cancel()
            // These values are recorded even after the cancel above, which lets a restored row
            // show its partial progress.
            item.progress = currentOffset
            item.totalLengh = totalLength
            adapter.notifyItemChanged(position)
        }

        override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
            // Only the offset changes here; the total length was set in connected.
            item.progress = currentOffset
            adapter.notifyItemChanged(position)
        }

        override fun error(task: DownloadTask, e: Exception) {
            // Just redraws the row; updateItemStatus then picks the label from the task's status.
            adapter.notifyItemChanged(position)
        }

        override fun started(task: DownloadTask) {
        }

        override fun canceled(task: DownloadTask) {
            adapter.notifyItemChanged(position)
        }

        override fun warn(task: DownloadTask) {
        }

        override fun completed(task: DownloadTask) {
            // The redraw switches the row to its "阅读" state.
            adapter.notifyItemChanged(position)
            // This counts every completed callback since the last load or "全部下载" press. When it
            // reaches the row count, the button is locked.
            completedCount++
            if (completedCount == adapter.data.size) {
                // The new label matches none of the onClick branches that start or pause
                // downloads.
                btn_download_all.text = "已全部下载"
                btn_download_all.isEnabled = false
            }
        }

        override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
        }
    }

    // Only btn_download_all is given this listener; matching on its text makes it a two-state
    // toggle between "全部下载" and "全部暂停".
    override fun onClick(view: View) {

        view.id.also {
            // When antiShake.check reports true, the click is dropped.
            if (antiShake.check(it)) return
            when (btn_download_all.text.toString()) {
                "全部下载" -> {
                    // Reset so the lock counts only the completions from this round.
                    completedCount = 0
                    // Each row gets a full listener with its own index, so progress and completion
                    // redraw the matching row.
                    adapter.data.forEachIndexed { index, downloadBookInfo ->
                        run {
                            DownloadCache.obtainTask(
                                downloadBookInfo
                            )?.enqueue(
                                createListener(
                                    index,
                                    downloadBookInfo,
                                    false
                                )
                            )
                        }
                    }
                    DownloadCache.saveBookInfos()
                    btn_download_all.text = "全部暂停"
                }
                "全部暂停" -> {
                    // Only rows whose saveName has a task in DownloadCache.tasks are cancelled,
                    // and each canceled callback redraws its row.
                    adapter.data.forEach { DownloadCache.tasks[it.saveName]?.cancel() }
                    btn_download_all.text = "全部下载"
                }
                "下载完成" -> {
                }
                else -> {
                }
            }
        }
    }


}
