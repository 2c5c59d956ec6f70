/*
 * Displays a downloaded PDF book in an activity with a left drawer menu of the book's files and a
 * title bar that slides away on its own. onCreate builds the views, shows the title bar, fills the
 * menu from DownloadCache, then opens the file named by the "name" extra, if there is one.
 * Choosing a menu row calls openPdf, which sets currentFileName so convert can highlight that row.
 * Tapping the PDF toggles the title bar, and each show schedules a hide on the title bar's
 * handler.
 */
package hence.matrix.manual.ui.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.liulishuo.okdownload.StatusUtil
import hence.matrix.library.base.AppConfig
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.DownloadBookInfo
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.manual.R
import java.io.File

class ReadBookActivity : BaseActivityLight(), OnPageChangeListener, View.OnClickListener {
    private lateinit var bookId: String
    var menuAdapter = object : BaseQuickAdapter<DownloadBookInfo, BaseViewHolder>(
        R.layout.manual_item_menu,
        arrayListOf()
    ) {
        override fun convert(holder: BaseViewHolder, record: DownloadBookInfo) {
            holder.setText(R.id.tv_book_menu, record.extra2)
            // A row is highlighted when it is the open file, so the list must be redrawn after
            // openPdf to move the highlight.
            if (record.saveName == currentFileName) {
                holder.itemView.setBackgroundColor(resources.getColor(R.color.bg_default))
            } else {
                holder.itemView.setBackgroundColor(resources.getColor(android.R.color.transparent))
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun loadBookMenu() {
        val list: ArrayList<DownloadBookInfo> = arrayListOf()
        for ((key, value) in DownloadCache.bookInfos) {
            // The first "_" segment of extra4 identifies the book, so "12_3" belongs to book "12".
            // Only entries whose download task is completed are listed.
            val s = value.extra4.split("_")[0]
            if (s == bookId) {
                // A matching entry with no task is skipped and the remaining entries are still
                // checked.
                val task = DownloadCache.obtainTask(value) ?: continue
                if (StatusUtil.isCompleted(task)) {
                    list.add(DownloadCache.bookInfos[key]!!)
                }
            }
        }
        menuAdapter.setNewData(sortBookMenu(list))
    }

    private var titlebarVisible = true
    private fun hideTitlebar() {
        ObjectAnimator.ofFloat(
            findViewById<View>(R.id.titlebar), "translationY",
            0f, (-findViewById<View>(R.id.titlebar).height - ScreenUtils.getStatusHeight(this).toFloat())
        ).setDuration(300).start()
        titlebarVisible = false
    }

    private var currentFileName: String = ""
    private fun openPdf(fileName: String) {
        currentFileName = fileName
        var file = File(AppConfig.documentDir, currentFileName)
        try {
            findViewById<PDFView>(R.id.pdfview).fromFile(file).defaultPage(0).onPageChange(this).load()
        } catch (e: ArithmeticException) {
            e.printStackTrace()
        }
    }

    /**
     * showTitlebar wraps this lambda in a new Runnable each time. A pending hide can therefore be
     * cancelled only by clearing every callback on the handler, as onClick does.
     */
    private var hideTitlebarAction: (() -> Unit)? = { hideTitlebar() }
    private fun showTitlebar() {
        ObjectAnimator.ofFloat(
            findViewById<View>(R.id.titlebar), "translationY",
            findViewById<View>(R.id.titlebar).translationY, 0f
        ).setDuration(300).start()
        titlebarVisible = true
        // The bar hides itself 3000 ms after it is shown unless that callback is removed first.
        findViewById<View>(R.id.titlebar).postDelayed(hideTitlebarAction?.let { Runnable(it) },3000)
    }

    //将菜单按照 extra4 第二段的序号升序排序
    private fun sortBookMenu(thisBookMenuList: ArrayList<DownloadBookInfo>): ArrayList<DownloadBookInfo> {
        thisBookMenuList.sortWith(BookMenuComparator)
        return thisBookMenuList
    }

    private object BookMenuComparator : Comparator<DownloadBookInfo> {
        override fun compare(info: DownloadBookInfo, info1: DownloadBookInfo): Int {
            var i = 0
            val parts = info.extra4.split("_").dropLastWhile { it.isEmpty() }
            // The second "_" segment is parsed as an integer, so "7_2" sorts before "7_10". An
            // extra4 without a second segment throws here.
            val index = parts[1].toInt()
            val parts1 = info1.extra4.split("_").dropLastWhile { it.isEmpty() }
            val index1 = parts1[1].toInt()
            if (index > index1) i = 1 else if (index == index1) i = 0 else if (index < index1) i = -1
            return i
        }
    }

    private fun setView() {
        setBackClickListener(null)
        setTitleBarEndImage(R.drawable.manual_menu, object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<DrawerLayout>(R.id.drawer_layout_book).openDrawer(Gravity.LEFT)
            }
        })
        setTitleBarName(intent.getStringExtra("bookName"))
        intent.getStringExtra("bookId")?.let {
            bookId = it
            (findViewById<RecyclerView>(R.id.menu_recycleview)).setPadding(0, ScreenUtils.getStatusHeight(this), 0, 0)
            menuAdapter.addHeaderView(layoutInflater.inflate(R.layout.manual_headview_menu, null))
            findViewById<RecyclerView>(R.id.menu_recycleview).layoutManager = LinearLayoutManager(this);
            findViewById<RecyclerView>(R.id.menu_recycleview).adapter = menuAdapter;
            findViewById<PDFView>(R.id.pdfview).setOnClickListener(this)
            findViewById<RecyclerView>(R.id.menu_recycleview).addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                    // antiShake.check drops taps that come too close together.
                    if (antiShake.check()) return
                    val saveName = (menuAdapter.data[i] as DownloadBookInfo).saveName
                    openPdf(saveName)
                    // The whole list is redrawn so convert re-applies the highlight for the new
                    // currentFileName.
                    menuAdapter.notifyDataSetChanged()
                    findViewById<DrawerLayout>(R.id.drawer_layout_book).closeDrawer(Gravity.LEFT)
                    showTitlebar()
                }
            })
        }
    }

    /**
     * openPdf registers this listener, but page changes are ignored.
     */
    override fun onPageChanged(page: Int, pageCount: Int) {}

    override fun onClick(v: View) {
        if (antiShake.check(v.id)) return
        // Pending auto-hides are cleared so a scheduled hide cannot undo this toggle straight
        // away.
        findViewById<View>(R.id.titlebar).handler.removeCallbacksAndMessages(null)
        if(titlebarVisible) hideTitlebar() else showTitlebar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_read_book)
        setView()
        showTitlebar()
        loadBookMenu()
        // Without the "name" extra no PDF is opened, and the reader must pick a file from the
        // menu.
        intent.getStringExtra("name")?.let {
            openPdf(it)
        }
    }
}
