/*
 * Shows a paged list of people fetched from a remote API, with pull-to-refresh, load-more paging,
 * a debounced search box and, in list mode, an ad banner added once as a list header. onRefresh
 * resets paging and bumps a generation counter before calling loadPeopleList, while load-more
 * calls loadPeopleList with the page index that the previous response advanced. Responses are
 * handled on the main thread, and any tagged with an older generation are dropped, so a slow
 * earlier request cannot overwrite a newer list. The "action" intent extra chooses search mode,
 * where an empty key clears the list instead of querying.
 */
package hence.matrix.digital.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.yyydjk.library.BannerLayout

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.AdInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.MenberInfo
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import java.util.Calendar

import kotlinx.android.synthetic.main.digital_activity_people_list.*

class PeopleListActivity : BaseActivityLight(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    // Values of the "action" intent extra; elsewhere the code also compares that extra against a
    // literal 0, which matches ACTION_LIST.
    companion object {
        const val ACTION_LIST = 0
        const val ACTION_SEARCH = 1
    }

    // Set by the first non-empty ad response; after that, refreshes skip loadAds, so showBanner
    // adds its header only once.
    private var adLoaded: Boolean = false
    private var adapter = object : BaseQuickAdapter<MenberInfo, BaseViewHolder>(R.layout.digital_item_people, ArrayList()) {
        override fun convert(helper: BaseViewHolder, item: MenberInfo) {
            helper.run {
                item.run {
                    setText(R.id.tv_peodt_name, membername)
                    setText(R.id.tv_people_job, jobname)
                    // Age is the current year minus the first four characters of birthday, so a
                    // birthday starting with 1990 gives 35 in 2025; birthday must have at least
                    // four characters that parse as an integer.
                    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                    val birthyear=birthday.substring(0,4)
                    setText(R.id.tv_people_loc, "$juzhudi  ${workyear}年经验  $xueli  ${(currentYear- birthyear.toInt())}岁")
                    setText(R.id.tv_peodt_time, createtime)
                }
            }
        }
    }

    private var searchKey = ""

    // Bumped on each refresh; list responses from an older refresh are ignored
    private var listGeneration = 0

    // Same instance for posting and removing, so typing restarts the search delay
    private val searchRunnable = Runnable { onRefresh() }

    // A non-empty search box is cleared first, which through the text watcher starts a new search;
    // the activity finishes only when the box is already blank.
    override fun onBackPressed() {
        var s = et_people_search.text.toString()
        if (s.trim().isNotEmpty()) {
            et_people_search.setText("")
            return
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_people_list)
        setView()
        setListeners()
        // In search mode no initial load runs; after 200 ms the box takes focus and the keyboard
        // opens, and the list stays empty until a key is typed.
        if (intent.getIntExtra("action", ACTION_LIST) == ACTION_SEARCH) {
            et_people_search.postDelayed({
                et_people_search.requestFocus()
                (et_people_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(et_people_search, 0)
            }, 200)
        } else {
            onRefresh()
        }
    }

    // setBackClickListener is called with null.
    private fun setView() {
        setBackClickListener(null)
        rlv_people.layoutManager = LinearLayoutManager(this)
        rlv_people.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL))
        rlv_people.adapter = adapter
    }

    private lateinit var bannerLayout: BannerLayout

    // Each call inflates and adds another header view, so the adLoaded guard is what keeps it to
    // one; image URLs are HEADURL_RENCAI followed by each ad's imgurl.
    private fun showBanner(data: ArrayList<AdInfo>) {
        val view = layoutInflater.inflate(R.layout.digital_people_headview, null)
        bannerLayout = view.findViewById(R.id.banner)
        adapter.addHeaderView(view)
        val url = ArrayList<String>()
        (0 until data.size).forEach {
            url.add(RetrofitUtil.HEADURL_RENCAI + data[it].imgurl)
        }
        bannerLayout.setImageLoader(GlideImageLoader)
        bannerLayout.setViewUrls(url)
        // Scrolls to the top so the newly added header is in view.
        rlv_people.scrollToPosition(0)
    }

    private object GlideImageLoader : BannerLayout.ImageLoader {
        override fun displayImage(context: Context, path: String, imageView: ImageView) {
            Glide.with(context).load(path).into(imageView)
        }
    }

    private fun setListeners() {
        srl_people.setOnRefreshListener(this)
        adapter.setOnLoadMoreListener(this, rlv_people)
        rlv_people.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A true result from check() means the tap is ignored.
                if (antiShake.check()) {
                    return
                }
                startActivity(Intent(view.context, PeopleDetailActivity::class.java).apply {
                    putExtra("id", adapter.data[position].id)
                })
            }
        })
        et_people_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Paired with onTextChanged, this cancels the pending search on every edit, so the
                // search runs only 500 ms after the last change.
                et_people_search.removeCallbacks(searchRunnable)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The trim removes every leading and trailing character at or below a space.
                searchKey = s.toString().trim { it <= ' ' }
                et_people_search.postDelayed(searchRunnable, 500)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Clearing the text goes through the watcher, so it starts a search with an empty key.
        iv_people_clear.setOnClickListener {
            if (antiShake.check()) return@setOnClickListener
            var s = et_people_search.text.toString()
            if (s.trim().isNotEmpty()) {
                et_people_search.setText("")
            }
        }
    }

    // Posted to the list view, so the body runs later on the main thread. Setting antiShakeEnabled
    // makes the next successful response replace the list rather than append to it, and bumping
    // listGeneration makes requests already in flight ignore their results.
    override fun onRefresh() {
        rlv_people.post {
            antiShakeEnabled = true
            adapter.apply {
                setEnableLoadMore(true)
            }
            srl_people.isRefreshing = true
            listGeneration++
            pageIndex = 1
            // Ads load only in list mode and only until a banner has been shown.
            if (intent.getIntExtra("action", 0) == 0 && !adLoaded) {
                loadAds()
            }
            loadPeopleList(searchKey)
        }
    }

    private fun loadAds() {
        RetrofitUtil.createApiService().adList
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<AdInfo>>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(response: DataResult<ArrayList<AdInfo>>) {
                        if (response.rescode == "00") {
                            val data = response.data
                            if (data != null && !adLoaded && data.size > 0) {
                                adLoaded = true
                                showBanner(data)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    override fun onLoadMoreRequested() {
        // Uses the current search key and the pageIndex that the last successful response
        // advanced.
        loadPeopleList(searchKey)
    }

    protected fun loadPeopleList(title: String) {
        // In search mode an empty key sends no request: the list is emptied and paging is marked
        // ended.
        if (intent.getIntExtra("action", 0) == ACTION_SEARCH && title.isEmpty()) {
            srl_people.isRefreshing = false
            adapter.loadMoreEnd(true)
            adapter.setNewData(ArrayList())
        } else {
            // Captured now so the callbacks below can tell whether a newer refresh has started
            // since this request.
            val generation = listGeneration
            RetrofitUtil.createApiService().getPeopleList(pageSize, pageIndex, title)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<DataResult<ArrayList<MenberInfo>>> {
                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }

                        override fun onNext(response: DataResult<ArrayList<MenberInfo>>) {
                            if (generation != listGeneration) return
                            if (response.rescode == "00") {
                                response.data?.let {
                                    // The first page after a refresh replaces the data, and later
                                    // pages are appended.
                                    if (antiShakeEnabled) {
                                        adapter.setNewData(it)
                                        antiShakeEnabled = false
                                    } else {
                                        adapter.addData(it)
                                    }
                                    // Paging ends once the item count equals the server's total.
                                    // The loadMoreEnd argument is true only when fewer than half a
                                    // page is shown: with pageSize 20 and 7 items it passes true,
                                    // but with 15 items it passes false.
                                    if (adapter.data.size == response.totlecount.toInt()) {
                                        adapter.loadMoreEnd(adapter.data.size < pageSize / 2)
                                    } else {
                                        // Only a partial result advances the page, so the next
                                        // load-more asks for the following page.
                                        pageIndex++
                                        adapter.loadMoreComplete()
                                    }
                                }
                            } else {
                                // A non-"00" code shows the server message and leaves the page
                                // index and data unchanged; onComplete still stops the refresh
                                // indicator.
                                ToastCompat.show(response.msg)
                            }
                        }

                        override fun onError(e: Throwable) {
                            if (generation != listGeneration) return
                            // Errors stop the refresh indicator themselves, and loadMoreFail marks
                            // the load-more footer as failed.
                            ErrorHandler.toastError(e)
                            srl_people.isRefreshing = false
                            adapter.loadMoreFail()
                        }

                        override fun onComplete() {
                            if (generation != listGeneration) return
                            // Only current-generation requests stop the indicator, so a stale
                            // request cannot stop a newer refresh's indicator.
                            srl_people.isRefreshing = false
                        }
                    })
        }
    }
}
