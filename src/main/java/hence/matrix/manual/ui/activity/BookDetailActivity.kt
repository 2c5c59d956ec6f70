/*
 * Shows one book's details, fetched by the id in the launching intent, and lets the user read it
 * online, download it, or toggle it as a favorite. onCreate builds the two pager pages for summary
 * and catalog, then wires listeners and reads the id, then calls onRefresh. onRefresh posts a
 * spinner update plus loadBookDetails, and the first returned book goes to bindBookInfo, which
 * stores it and fills the header, summary and catalog list. The stored bookInfo is then read by
 * updateCollectIcon, toggleCollection and onClick, so it must be bound before those run. Both
 * requests run on the io scheduler, deliver on the main thread, and add their disposables to
 * compositeDisposable.
 */
package hence.matrix.manual.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.zzhoujay.richtext.RichText

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.library.adapter.MyPagerAdapterForView
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.BookInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.view.MySwipeRefreshLayout
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.TablayoutUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.R

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class BookDetailActivity : BaseActivityLight(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Taken from the "id" extra in setView and sent unchanged in both requests and both outgoing
     * intents; it stays null if the extra is absent.
     */
    private var bookId: String? = null
    /**
     * Assigned only in bindBookInfo, so any read before a successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bookInfo: BookInfo
    private lateinit var viewList: ArrayList<View>
    /**
     * The summary TextView on the first pager page, set in initViews and used as the RichText
     * render target.
     */
    private var infoView: TextView? = null
    private lateinit var rcvBookMenu: RecyclerView

    /**
     * Catalog list adapter, one row per catalog entry; it starts empty and bindBookInfo replaces
     * its data.
     */
    var adapter: BaseQuickAdapter<String, BaseViewHolder> = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.manual_item_menu, ArrayList()) {
        override fun convert(holder: BaseViewHolder, info: String) {
            holder.setText(R.id.tv_book_menu, info)
        }
    }

    private val tabTitles = arrayOf("        详情        ", "        目录        ")

    private fun loadBookDetails() {
        // When no user token exists, the literal "anyKey" is sent in its place.
        RetrofitUtil.createApiService().bookDetails(LocalData.getInstance().userInfo.token ?: "anyKey", bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<BookInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(dataResult: DataResult<ArrayList<BookInfo>>) {
                        when (dataResult.rescode) {
                            "00" -> {
                                // When totlecount is the string "0", only a toast appears and
                                // nothing is bound. Otherwise just element 0 of data is shown, so
                                // for a three-book result the other two are ignored.
                                if (dataResult.totlecount == "0") {
                                    ToastCompat.show("对不起，未找到改设备的电子说明书")
                                } else {
                                    val bookInfo = dataResult.data!![0]
                                    bindBookInfo(bookInfo)
                                }
                            }
                            "09" -> {
                                ToastCompat.show(dataResult.msg)
                                // Code "09" shows the server message and then calls
                                // logoutAndNotify with this activity.
                                BaseApplication.getInstance().logoutAndNotify(this@BookDetailActivity)
                            }
                            else -> ToastCompat.show(dataResult.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Both terminal callbacks clear the spinner, so it stops on success and on
                        // failure alike; onNext never touches it.
                        findViewById<MySwipeRefreshLayout>(R.id.srl_bookdt).isRefreshing = false
                        ErrorHandler.toastError(e)
                    }

                    override fun onComplete() {
                        findViewById<MySwipeRefreshLayout>(R.id.srl_bookdt).isRefreshing = false
                    }
                })
    }

    private fun toggleCollection() {
        // The dialog shown here is dismissed only in onError or onComplete.
        getLoadingDialog().show()
        RetrofitUtil.createApiService().collectBook(LocalData.getInstance().userInfo.token, bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(dataResult: DataResult<*>) {
                        when (dataResult.rescode) {
                            "00" -> {
                                // Result code 200 goes back to the launching activity when this
                                // one finishes.
                                setResult(200)
                                // Flips locally rather than refetching: "0" becomes "1", and any
                                // other value, including "1", becomes "0".
                                bookInfo.collection = if (bookInfo.collection == "0") "1" else "0"
                                updateCollectIcon()
                            }
                            "09" -> {
                                ToastCompat.show(dataResult.msg)
                                BaseApplication.getInstance().logoutAndNotify(this@BookDetailActivity)
                            }
                            else -> ToastCompat.show(dataResult.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        getLoadingDialog().dismiss()
                        ErrorHandler.toastError(e)
                    }

                    override fun onComplete() {
                        getLoadingDialog().dismiss()
                    }
                })
    }

    private fun updateCollectIcon() {
        // The value "0" picks manual_icon_collect_no, and any other value picks
        // manual_icon_collect. The activity is passed as the second argument; onClick handles
        // titlebar_end by calling toggleCollection.
        setTitleBarEndImage(if (bookInfo.collection == "0") R.drawable.manual_icon_collect_no else R.drawable.manual_icon_collect, this)
    }

    private fun bindBookInfo(bookInfo: BookInfo) {
        this.bookInfo = bookInfo
        // Without a token the title-bar icon is never set here.
        if (LocalData.getInstance().userInfo.token != null) {
            updateCollectIcon()
        }
        Glide.with(this)
                .load(bookInfo.cover)
                .placeholder(R.drawable.manual_book_default)
                .into(findViewById<ImageView>(R.id.iv_bookdt))
        findViewById<TextView>(R.id.tv_bookdt_title).text = bookInfo.name
        findViewById<TextView>(R.id.tv_bookdt_company).text = bookInfo.publisher
        try {
            // The summary is URL-decoded as UTF-8 and then rendered as HTML. URLDecoder also turns
            // '+' into a space. If the encoding exception occurs, it is only printed and the
            // summary text stays unset.
            RichText.fromHtml(URLDecoder.decode(bookInfo.summary, "UTF-8")).into(infoView)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Splitting on ";" turns "A;B;C" into three rows, and an empty catalog gives a single
        // empty row. The header container is made visible on the next line, so it stays hidden
        // until data is bound.
        adapter.setNewData(bookInfo.catalog.split(";").toList())
        (findViewById<TextView>(R.id.tv_bookdt_title).parent as ConstraintLayout).visibility = View.VISIBLE
    }

    /**
     * Must run before setView, which uses the lateinit rcvBookMenu assigned here.
     */
    private fun initViews() {
        viewList = ArrayList()
        val view1 = LayoutInflater.from(this).inflate(R.layout.manual_layout_bookdt_info, null)
        val view2 = LayoutInflater.from(this).inflate(R.layout.manual_layout_bookdt_menu, null)
        infoView = view1.findViewById(R.id.tv_book_info)
        rcvBookMenu = view2.findViewById(R.id.rcv_book_menu)
        viewList.add(view1)
        viewList.add(view2)
        // The page order in viewList matches tabTitles order, so tab 0 is the summary page and tab
        // 1 the catalog page.
        val pagerAdapter = MyPagerAdapterForView(tabTitles, viewList)
        findViewById<ViewPager>(R.id.viewpager_bookdt).adapter = pagerAdapter// 设置Tablayout标题
        findViewById<TabLayout>(R.id.tablayout_bookdt).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager_bookdt))
        findViewById<TabLayout>(R.id.tablayout_bookdt).setTabsFromPagerAdapter(pagerAdapter)
        TablayoutUtils.setIndicator(this, findViewById<TabLayout>(R.id.tablayout_bookdt), 10, 10)
    }

    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("书籍详情")
        // Read before onRefresh in onCreate, so the first request already carries the id.
        bookId = intent.getStringExtra("id")
        rcvBookMenu.layoutManager = LinearLayoutManager(this)
        rcvBookMenu.adapter = adapter
        findViewById<MySwipeRefreshLayout>(R.id.srl_bookdt).setOnRefreshListener(this)
        findViewById<View>(R.id.layout_read_online).setOnClickListener(this)
        findViewById<View>(R.id.layout_read_download).setOnClickListener(this)
    }

    /**
     * Both read actions use bookInfo, so they depend on a completed bindBookInfo.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_read_online -> {
                val intent = Intent(this, WebViewPdfOnlineActivity::class.java)
                // Uses the same "anyKey" fallback as loadBookDetails. The raw ";"-separated
                // catalog string is passed on unchanged as "menu".
                val token = LocalData.getInstance().userInfo.token ?: "anyKey"
                intent.putExtra("url", "http://reader.example/src/index.html?token=$token&bookid=$bookId&mode=0&index=1")
                intent.putExtra("name", bookInfo.name)
                intent.putExtra("bookId", bookId)
                intent.putExtra("pdf", 1)
                intent.putExtra("menu", bookInfo.catalog)
                startActivity(intent)
            }
            R.id.layout_read_download -> {
                val intent = Intent(this, DownLoadBookActivity::class.java)
                intent.putExtra("bookName", bookInfo.name)
                intent.putExtra("bookId", bookId)
                startActivity(intent)
            }
            R.id.titlebar_end -> {
                toggleCollection()
            }
        }
    }

    /**
     * The call order matters: views first, then listeners and bookId, then the initial load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_book_detail)
        initViews()
        setView()
        onRefresh()
    }

    /**
     * Also called by the swipe gesture. Posting delays the spinner update and the request until
     * the view's queued work runs, so setting isRefreshing takes effect even during onCreate.
     */
    override fun onRefresh() {
        findViewById<MySwipeRefreshLayout>(R.id.srl_bookdt).post {
            findViewById<SwipeRefreshLayout>(R.id.srl_bookdt).isRefreshing = true
            loadBookDetails()
        }
    }
}
