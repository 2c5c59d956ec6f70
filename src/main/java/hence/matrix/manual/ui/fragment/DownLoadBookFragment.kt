/*
 * Shows downloaded books in a three-column grid inside MyCollectionActivity, built by matching
 * files in AppConfig.documentDir against records held in DownloadCache. onResume and
 * pull-to-refresh both go through onRefresh, which reloads the records, rebuilds the adapter data
 * with one item per book id, and then leaves select mode. A long press enters select mode, where
 * taps toggle each item's isSelect flag and the host activity's title bar is switched to show a
 * right-side action and a left exit button. That right action reaches onClick, which deletes the
 * selected books' files on a background thread, saves the cache and refreshes again. The
 * selectMode field and the items' isSelect flags are state shared by the adapter's convert, the
 * touch listener and the title-bar handlers.
 */
package hence.matrix.manual.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.SimpleClickListener

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.library.base.AppConfig
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.BookInfo
import hence.matrix.library.bean.DownloadBookInfo
import hence.matrix.library.utils.setEmptyViewToRec
import hence.matrix.manual.R
import hence.matrix.manual.ui.activity.DownLoadBookActivity
import hence.matrix.manual.ui.activity.MyCollectionActivity
import hence.matrix.manual.ui.activity.DownloadCache

import kotlinx.android.synthetic.main.manual_fragment_down_load_book.*

import java.util.ArrayList
import java.util.HashMap

class DownLoadBookFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    /**
     * Read by convert to show or hide every checkbox, and by the item click handlers to choose
     * between toggling a selection and opening a book.
     */
    var selectMode = false
    private lateinit var adapter: BaseQuickAdapter<BookInfo, BaseViewHolder>
    private lateinit var activity: MyCollectionActivity
    companion object {
        /**
         * Arguments are set to an empty Bundle; nothing is put into it.
         */
        fun createFragment(): DownLoadBookFragment {
            val fragment = DownLoadBookFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.manual_fragment_down_load_book, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so files added or removed while the fragment was hidden show up,
        // and select mode is always left on return.
        onRefresh()
    }

    private fun setView() {
        // The host must be MyCollectionActivity; any other activity makes this cast throw.
        activity = getActivity() as MyCollectionActivity//获取activity实例
        adapter = object : BaseQuickAdapter<BookInfo, BaseViewHolder>(R.layout.manual_item_book, ArrayList<BookInfo>()) {
            override fun convert(holder: BaseViewHolder, bookInfo: BookInfo) {
                val checkBox = holder.getView<CheckBox>(R.id.cb_sel)
                val coverIv = holder.getView<ImageView>(R.id.iv_book_pic)
                // Cover URL comes from extra3 and the title from extra1 of the record chosen for
                // this book id in showRecords.
                Glide.with(activity)
                        .load(bookInfo.downloadBookInfo.extra3)
                        .placeholder(R.drawable.manual_book_default)
                        .into(coverIv)
                // Checkbox visibility is recomputed on each bind, so notifyDataSetChanged after
                // changing selectMode updates every visible cell.
                checkBox.visibility = if (selectMode) View.VISIBLE else View.GONE
                checkBox.isChecked = bookInfo.isSelect
                holder.setText(R.id.tv_book_title, bookInfo.downloadBookInfo.extra1)
            }
        }
        rcv_custom.layoutManager = GridLayoutManager(getActivity(), 3)
        rcv_custom.adapter = adapter
        srl_custom.setOnRefreshListener(this)
        adapter.bindToRecyclerView(rcv_custom)
        rcv_custom.setEmptyViewToRec(adapter, "",null,0)

        rcv_custom.addOnItemTouchListener(object : SimpleClickListener() {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (selectMode) {
                    // Position indexes adapter.data directly; the flag flip is only drawn after
                    // the full-data refresh below.
                    val book = this@DownLoadBookFragment.adapter.data[position]
                    book.isSelect = !book.isSelect
                    this@DownLoadBookFragment.adapter.notifyDataSetChanged()
                } else {
                    val intent = Intent(getActivity(), DownLoadBookActivity::class.java)
                    val book = this@DownLoadBookFragment.adapter.data[position]
                    intent.putExtra("bookName", book.downloadBookInfo.extra1)
                    intent.putExtra("bookId",book.ID)
                    startActivity(intent)
                }
            }
            // A long press only acts outside select mode: it enters the mode and selects the
            // pressed book in one step. Long presses inside select mode do nothing.
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (!selectMode) {
                    enterSelectMode()
                    val book = this@DownLoadBookFragment.adapter.data[position]
                    book.isSelect = !book.isSelect
                    this@DownLoadBookFragment.adapter.notifyDataSetChanged()
                }
            }
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}
            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}
        })
    }

    fun enterSelectMode() {
        selectMode = true
        adapter.notifyDataSetChanged()

        // The right title action is only offered when the ViewPager shows page index 1; on other
        // pages the text is cleared and its listener set to null.
        if (activity.findViewById<ViewPager>(R.id.viewpager_coll).currentItem == 1) {
            activity.setTitleBarRightText(0, "删除", this)
        } else {
            activity.setTitleBarRightText(0, "", null)
        }

        activity.findViewById<ImageView>(R.id.titlebar_back).visibility = View.GONE

        activity.findViewById<TextView>(R.id.titlebar_left).visibility = View.VISIBLE
        // The left title text replaces the back arrow as the way out of select mode.
        activity.findViewById<TextView>(R.id.titlebar_left).setOnClickListener(View.OnClickListener { exitSelectMode() })
    }

    fun exitSelectMode() {
        // Clears every selection so that re-entering select mode starts with nothing checked.
        for (i in 0 until adapter.data.size) {
            adapter.data[i].isSelect = false
        }
        selectMode = false
        adapter.notifyDataSetChanged()

        // Restores the normal right action, again only on page index 1, still routed to this
        // fragment's onClick.
        if (activity.findViewById<ViewPager>(R.id.viewpager_coll).currentItem == 1) {
            activity.setTitleBarRightText(0, "下载记录", this)
        } else {
            activity.setTitleBarRightText(0, "", null)
        }

        activity.findViewById<View>(R.id.titlebar_back).setVisibility(View.VISIBLE)
        activity.findViewById<View>(R.id.titlebar_left).setVisibility(View.GONE)
    }


    @SuppressLint("CheckResult")
    private fun loadDownloadRecords() {
        val recordList = ArrayList<DownloadBookInfo>()
        // Reloads the cache before matching so bookInfos reflects what was last saved.
        DownloadCache.loadBookInfos()
        val documentDir = AppConfig.documentDir
        if (!documentDir.exists()) {
            documentDir.mkdirs()
        }
        val files = documentDir.listFiles() ?: return
        for (file in files) {
            // A record is listed only when a file in the document directory has a name that is a
            // key in bookInfos.
            if (DownloadCache.bookInfos.containsKey(file.name)) {
                val downloadBookInfo = DownloadCache.bookInfos[file.name]
                        ?: return
                recordList.add(downloadBookInfo)
            }
        }
        showRecords(recordList)
    }

    private fun showRecords(recordList: ArrayList<DownloadBookInfo>) {
        val recordMap = HashMap<String, DownloadBookInfo>()
        for (record in recordList) {
            // The book id is the part of extra4 before the first underscore, e.g. "42_1" and
            // "42_2" both give "42". Records sharing an id collapse to one entry, and the later
            // record in file listing order wins.
            val id = record.extra4.split("_")[0]
            recordMap[id] = record
        }
        val books = ArrayList<BookInfo>()
        // HashMap iteration order decides the grid order, so it is not sorted by id or name.
        for ((key, value) in recordMap) {
            val book = BookInfo(ID = key, downloadBookInfo = value)
            books.add(book)
        }

        adapter.setNewData(books)

        // Stops the spinner that onRefresh started; this runs synchronously within the same
        // onRefresh call.
        srl_custom.isRefreshing = false
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        // Order matters: the spinner is shown, the records are loaded and shown (which hides it
        // again), then exitSelectMode resets flags and the title bar on the new data.
        srl_custom.isRefreshing = true//刷新时状态设为true 显示进度条
        //读取本地下载记录
        loadDownloadRecords()
        exitSelectMode()
    }

    override fun onClick(v: View) {
        // Reached as the title bar's right-side listener. In select mode it deletes; otherwise it
        // opens DownLoadBookActivity without bookName or bookId extras.
        if (selectMode) {//sel_mode时 删除选中的书籍
            deleteSelectedBooks()
        } else {
            startActivity(Intent(getContext(), DownLoadBookActivity::class.java))
        }
    }

    private fun deleteSelectedBooks() {
        // The scan and deletion run on a new thread and emit no items, only completion or an
        // error.
        Observable.create(ObservableOnSubscribe<String> { e ->
            val documentDir = AppConfig.documentDir
            if (!documentDir.exists()) {
                documentDir.mkdirs()
            }
            // For each selected book, the whole directory is listed again and matched by the id
            // prefix of the cached record's extra4.
            for (book in adapter.data) {
                if (book.isSelect) {
                    val files = documentDir.listFiles() ?: return@ObservableOnSubscribe
                    for (file in files) {
                        // Only names without a dot are considered; other files are never deleted
                        // here.
                        if (!file.name.contains(".")) {
                            val downloadBookInfo = DownloadCache.bookInfos[file.name]
                            val extra4 = downloadBookInfo?.extra4?.split("_")
                            if (extra4 != null && extra4[0] == book.ID) {
                                file.delete()
                                // Both the record and its task entry are removed under the file
                                // name, so the saved cache no longer lists the book.
                                DownloadCache.bookInfos.remove(file.name)
                                DownloadCache.tasks.remove(file.name)
                            }
                        }
                    }
                }
            }
            e.onComplete()
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(s: String) {

            }

            // Both terminal callbacks run on the main thread. They save the cache even after an
            // error, so the removals made before the failure are kept.
            override fun onError(e: Throwable) {
                DownloadCache.saveBookInfos()
                // onRefresh touches the synthetic views, so it is skipped once the fragment's view
                // has been destroyed.
                if (view != null) onRefresh()//出错后刷新页面
            }

            override fun onComplete() {
                DownloadCache.saveBookInfos()
                if (view != null) onRefresh()
            }
        })
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
