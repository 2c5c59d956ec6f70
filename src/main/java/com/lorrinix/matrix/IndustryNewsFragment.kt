/*
 * Shows a paged, pull-to-refresh list of news items and opens a detail screen when one is tapped.
 * The type given to newInstance is read in onCreate and picks both the request path from apiTypes
 * and the last query argument. onViewCreated wires up the list, then onRefresh resets pageIndex to
 * 1 and sets srf, so requestNews replaces the list. Later scroll-to-end calls to
 * onLoadMoreRequested append pages. Each response either advances pageIndex or ends loading once
 * the shown count equals the reported total, and each subscription is added to
 * compositeDisposable.
 */
package com.lorrinix.matrix

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.SLIDEIN_BOTTOM
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.library.base.BaseFragment
import hence.matrix.library.bean.DataResultNew
import hence.matrix.library.bean.NewsInfo
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.manual.ui.activity.NewsDetailActivity

import kotlinx.android.synthetic.main.fragment_news.*

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 行业资讯页
 */
class IndustryNewsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Index into apiTypes, so only 0 and 1 select a request path; stays 0 when no arguments are
     * set.
     */
    private var newsType = 0
    /** The next page that comes replaces the list (a refresh), rather than adding to it. */
    private var srf = false
    /**
     * Host activity, captured in setView and used as the context for the layout manager, the
     * header view and the detail intent.
     */
    private var activity: FragmentActivity? = null
    private val adapter = object :
        BaseQuickAdapter<NewsInfo, BaseViewHolder>(R.layout.item_news, ArrayList()) {

        // Binds one row: the title, a summary that falls back to the title when acronymContent is
        // null, the creation date as year-month-day, and a thumbnail.
        override fun convert(holder: BaseViewHolder, info: NewsInfo) {
            holder.setText(R.id.tv_kn_title, info.title)
            holder.setText(R.id.tv_kn_content, info.acronymContent ?: info.title)
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            holder.setText(R.id.tv_kn_tab, sdf.format(info.createTime))
            // first image address in the article body, if any
            val img: String? =
                if (info.mainContent.contains("img src=\"")) info.mainContent.split("img src=\"")[1].split("\"")[0]
                else null
            // For a body like <p><img src="a.jpg"/>, the two splits yield a.jpg; with no such tag,
            // img is null and Glide is given a null model.
            Glide.with(this@IndustryNewsFragment)
                .load(img)
                .placeholder(R.drawable.manual_news)
                .dontAnimate()
                .into(holder.getView<View>(R.id.iv_kn_pic) as ImageView)
        }
    }

    companion object {
        /**
         * Stores the type under the key "type", which onCreate reads back into newsType.
         */
        fun newInstance(type: Int): IndustryNewsFragment {
            val fragment = IndustryNewsFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null)
            newsType = arguments.getInt("type")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_news, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
        onRefresh()
    }

    private fun setView() {
        // The page size of 8 is set before the first request, since requestNews sends it and
        // onNext compares the list size against half of it.
        pageSize = 8
        activity = this.getActivity()
        srf_knowledge.setOnRefreshListener(this)
        adapter.openLoadAnimation(SLIDEIN_BOTTOM)
        rlv_knowledge.layoutManager = LinearLayoutManager(activity)
        rlv_knowledge.adapter = adapter
        // Ties load-more to this list so that scrolling to its end calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, rlv_knowledge)
        adapter.setEmptyView(emptyView)
        // An 8dp-tall strip in the default background colour, added as a header above the first
        // item.
        val headerView = View(activity)
        headerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimension(R.dimen.dp_8).toInt()
        )
        headerView.setBackgroundColor(resources.getColor(R.color.bg_default))
        adapter.addHeaderView(headerView)
        rlv_knowledge.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
                val intent = Intent(activity, NewsDetailActivity::class.java)
                // The tapped item is passed as a Parcelable extra under "info".
                intent.putExtra("info", adapter.data[pos] as Parcelable)
                startActivity(intent)
            }
        })
    }

    override fun onRefresh() {
        // Posted to the view's queue so it runs after pending layout; it re-enables load-more,
        // restarts at page 1 and marks the next page as a replacement.
        srf_knowledge.post {
            srf_knowledge.isRefreshing = true
            adapter.setEnableLoadMore(true)
            pageIndex = 1
            srf = true
            requestNews()
        }
    }

    private val apiTypes = arrayOf("newInfo", "newInfo1")

    /**
     * Requests pageIndex as it stands; onNext only increments it after a page that doesn't reach
     * the total.
     */
    override fun onLoadMoreRequested() = requestNews()

    private fun requestNews() {
        // Runs the request on the io scheduler and delivers results on the main thread, where the
        // adapter and refresh view are changed.
        RetrofitUtil.createApiService()
            .getIndustryNews(apiTypes[newsType], pageIndex, pageSize, "" + newsType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResultNew<NewsInfo>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: DataResultNew<NewsInfo>) {
                    // A failed response marks load-more as failed; a null datas changes nothing.
                    if (response.isSuccess())
                        response.datas?.apply {
                            // A refresh page replaces the list and clears srf, so later pages are
                            // appended.
                            if (srf) {
                                adapter.setNewData(data)
                                srf = false
                            } else adapter.addData(data)
                            // When the shown count equals the reported total, loading ends. With
                            // pageSize 8, a list of 3 passes true (3 < 4) and a list of 12 passes
                            // false. Otherwise pageIndex moves on so the next request fetches the
                            // following page.
                            if (adapter.data.size == total)
                                adapter.loadMoreEnd(adapter.data.size < pageSize / 2)
                            else {
                                ++pageIndex
                                adapter.loadMoreComplete()
                            }
                        }
                    else adapter.loadMoreFail()
                }

                override fun onError(throwable: Throwable) {
                    // The spinner is cleared here and in onComplete, because onNext never clears
                    // it.
                    srf_knowledge.isRefreshing = false
                    adapter.loadMoreFail()
                    ErrorHandler.toastError(throwable)
                }

                override fun onComplete() {
                    srf_knowledge.isRefreshing = false
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
