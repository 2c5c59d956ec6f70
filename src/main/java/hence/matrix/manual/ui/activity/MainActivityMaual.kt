/*
 * Home screen of the manual module: a banner, a horizontal "hot" book strip and a three-column
 * "new" book grid inside a swipe-to-refresh layout. On creation and on each pull, three requests
 * for hot books, new books and banners run in parallel. Each result goes to its own adapter or to
 * the banner, and a book section is made visible the first time its list loads. The refresh
 * spinner is shared by the two book requests, and every subscription is added to BaseActivity's
 * compositeDisposable. Taps open book details, search, the full library filtered by type, or the
 * collection screen behind a login check.
 */
package hence.matrix.manual.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener

import hence.matrix.library.base.BaseActivity
import hence.matrix.library.bean.BannerInfo
import hence.matrix.library.bean.BookInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.manual_activity_main.*

@Route(path = "/maual/MainActivity")
class MainActivityMaual : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    // Adapter for the horizontal hot strip; each cell is sized from the screen width on every
    // bind, so a recycled view is always resized.
    private var hotAdapter: BaseQuickAdapter<BookInfo, BaseViewHolder> = object : BaseQuickAdapter<BookInfo, BaseViewHolder>(R.layout.manual_item_main_hot, arrayListOf<BookInfo>()) {
        override fun convert(helper: BaseViewHolder, item: BookInfo) {
            // each hot item takes a third of the screen width
            val layoutParams = helper.convertView.layoutParams as RecyclerView.LayoutParams
            layoutParams.width = ScreenUtils.getWidth() / 3
            helper.convertView.layoutParams = layoutParams

            // Positions 0, 1 and 2 show the hot marker and later positions hide it. Both branches
            // are needed because views are recycled. INVISIBLE keeps the marker's space, so all
            // cells keep the same layout.
            if (helper.position < 3) {
                helper.getView<View>(R.id.iv_book_hot).visibility = View.VISIBLE
            } else {
                helper.getView<View>(R.id.iv_book_hot).visibility = View.INVISIBLE
            }

            Glide.with(this@MainActivityMaual)
                .load(item.cover)
                .placeholder(R.drawable.manual_book_default)
                .into(helper.getView<ImageView>(R.id.iv_book_pic))
            helper.setText(R.id.tv_book_title, item.name)
        }

    }

    // Adapter for the new-book grid. It binds only the cover, with a placeholder while loading,
    // and the title; setView gives it three columns.
    private var newAdapter: BaseQuickAdapter<BookInfo, BaseViewHolder> = object : BaseQuickAdapter<BookInfo, BaseViewHolder>(R.layout.manual_item_book, arrayListOf<BookInfo>()) {
        override fun convert(helper: BaseViewHolder, item: BookInfo) {
            Glide.with(this@MainActivityMaual)
                .load(item.cover)
                .placeholder(R.drawable.manual_book_default)
                .into(helper.getView<ImageView>(R.id.iv_book_pic))
            helper.setText(R.id.tv_book_title, item.name)
        }
    }

    // Only a "00" reply with a non-empty list changes the banner. Any other reply is ignored
    // silently, errors are toasted, and the refresh spinner is left to the book requests.
    private fun loadBanners(){
        RetrofitUtil.createApiService().getBanners("anyKey","3")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<DataResult<java.util.ArrayList<BannerInfo>>>{
                override fun onNext(t: DataResult<java.util.ArrayList<BannerInfo>>) {
                    if (t.rescode == "00"){
                        if (t.data != null) {
                            val imageUrls = ArrayList<String>()
                            val items = t.data
                            // An empty list returns here, so the banner keeps whatever URLs it
                            // showed before.
                            if (items == null || items.size == 0) {
                                return
                            }
                            imageUrls.clear()
                            for (item in items) {
                                imageUrls.add(item.Imgurl)
                            }
                            // Each successful load attaches a new loader and then replaces the
                            // whole URL list; for three banner entries the banner gets three URLs
                            // in reply order.
                            banner.setImageLoader(BannerImageLoader())
                            banner.setViewUrls(imageUrls)
                        }
                    }
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    ErrorHandler.toastError(e)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     *获取热门图书
     */
    private fun loadHotBooks() {
        // Same request as loadNewBooks except the second argument, "1" here and "2" there. The
        // strip's section stays hidden until a "00" reply arrives, and a failure leaves its
        // visibility unchanged.
        RetrofitUtil.createApiService().bookList("anyKey","1","all",1,12)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<java.util.ArrayList<BookInfo>>> {
                override fun onNext(t: DataResult<java.util.ArrayList<BookInfo>>) {
                    if (t.rescode == "00") {
                        // setNewData replaces the whole list, so a refresh never appends
                        // duplicates.
                        hotAdapter.setNewData(t.data)
                        // show the section that holds the hot list
                        (rcv_main_hot.parent as ConstraintLayout).visibility = View.VISIBLE
                    } else {
                        ToastCompat.show(t.msg)
                    }
                }

                // Whichever of the two book requests ends first clears the spinner, so it can stop
                // while the other request is still running.
                override fun onComplete() {
                    srf_main.isRefreshing = false
                }

                override fun onError(e: Throwable) {
                    srf_main.isRefreshing = false
                    ErrorHandler.toastError(e)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    private fun loadNewBooks() {
        RetrofitUtil.createApiService().bookList("anyKey","2","all",1,12)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<java.util.ArrayList<BookInfo>>> {
                override fun onNext(t: DataResult<java.util.ArrayList<BookInfo>>) {
                    if (t.rescode == "00") {
                        newAdapter.setNewData(t.data)
                        // show the section that holds the new list
                        (rcv_main_new.parent.parent as ConstraintLayout).visibility = View.VISIBLE
                    } else {
                        ToastCompat.show(t.msg)
                    }
                }

                override fun onComplete() {
                    srf_main.isRefreshing = false
                }

                override fun onError(e: Throwable) {
                    srf_main.isRefreshing = false
                    ErrorHandler.toastError(e)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    // Item taps in both lists open BookDetailActivity with the tapped book's ID under "id". A tap
    // is dropped whenever antiShake.check() returns true. The four header views share this
    // activity's onClick.
    private fun bindListeners() {
        srf_main.setOnRefreshListener(this)
        rcv_main_hot.addOnItemTouchListener(object :OnItemClickListener(){
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (antiShake.check()){
                    return
                }
                val intent = Intent(this@MainActivityMaual,BookDetailActivity::class.java)
                intent.putExtra("id",hotAdapter.data[position].ID)
                startActivity(intent)
            }
        })
        rcv_main_new.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (antiShake.check()) {
                    return
                }
                val intent = Intent(this@MainActivityMaual, BookDetailActivity::class.java)
                intent.putExtra("id", newAdapter.data[position].ID)
                startActivity(intent)
            }
        })
        tv_home_search.setOnClickListener(this)
        tv_main_hot_all.setOnClickListener(this)
        tv_main_new_all.setOnClickListener(this)
        iv_home_history.setOnClickListener(this)
    }

    // The hot list scrolls horizontally and the new list uses a three-column grid. The title bar's
    // end icon opens ScanActivity.
    @SuppressLint("WrongConstant")
    private fun setView() {
        setBackClickListener(null)
        setTitleBarEndImage(R.drawable.manual_icon_scan) { startActivity(Intent(this, ScanActivity::class.java)) }
        rcv_main_hot.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rcv_main_hot.adapter = hotAdapter
        rcv_main_new.layoutManager = GridLayoutManager(this, 3)
        rcv_main_new.adapter = newAdapter
    }

    // An open left drawer is closed first; otherwise back finishes the activity.
    override fun onBackPressed() {
        if (drawerlayout.isDrawerOpen(Gravity.LEFT)) {
            drawerlayout.closeDrawer(Gravity.LEFT)
        } else {
            finish()
        }
    }

    // The view id is passed to antiShake.check, and when that check returns true the click is
    // ignored.
    override fun onClick(v: View?) {
        val id = v?.id
        if (antiShake.check(id)) {
            return
        }
        // the started intent also replaces this activity's own intent
        when (id) {
            R.id.tv_home_search -> {
                intent = Intent(this, SearchManualActivity::class.java)
                startActivity(intent)
            }
            R.id.tv_main_hot_all -> {
                intent = Intent(this, BookLibarayActivity::class.java)
                // The type value matches the list argument of the bookList call: 1 for the hot
                // list and 2 for the new list.
                intent.putExtra("type",1)
                startActivity(intent)
            }
            R.id.tv_main_new_all -> {
                intent = Intent(this, BookLibarayActivity::class.java)
                intent.putExtra("type",2)
                startActivity(intent)
            }
            R.id.iv_home_history -> {
                LocalData.gotoActivityAndCheckLogin(
                    this, MyCollectionActivity::class.java,
                    true
                )
            }
        }
    }

    // setView must run before onRefresh so that the adapters and layout managers are in place when
    // results arrive. The first load reuses the pull-to-refresh path.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_main)
        setView()
        // Locking the drawer closed stops the user from swiping it open; the back button still
        // closes it if it is open.
        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        bindListeners()
        onRefresh()
    }

    // Removes this activity's RxBus registration when the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getIntanceBus().unSubscribe(this);
    }

    // The work is posted to the refresh view's queue, so the spinner is set and the three requests
    // start after onCreate returns. The requests run in parallel and may finish in any order.
    override fun onRefresh() {
        srf_main.post {
            srf_main.isRefreshing = true
            loadHotBooks()
            loadNewBooks()
            loadBanners()
        }
    }
}
