/*
 * Lists the user's messages page by page with pull-to-refresh and load-more, and opens a detail
 * screen on tap. onRefresh resets paging and marks the next response as a replacement, and
 * fetchMessages requests the current page with the user's token. Its observer replaces or appends
 * the list, then either advances pageIndex or ends loading once the adapter holds totlecount
 * items. The load-more listener calls fetchMessages again for the advanced page, and each
 * subscription is added to compositeDisposable.
 */
package hence.matrix.manual.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.MsgInfo
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.R
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.manual_activity_my_message.*

/**
 * FileName: MyMessageActivity
 */
class MyMessageActivity : BaseActivity() , SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener{
    private val msgList = ArrayList<MsgInfo>()
    private var adapter = object : BaseQuickAdapter<MsgInfo, BaseViewHolder>(R.layout.manual_item_msg, msgList){
        override fun convert(helper: BaseViewHolder, item: MsgInfo) {
            helper.setText(R.id.tv_msg_title, item.title)
            helper.setText(R.id.tv_msg_content, item.content)
            helper.setText(R.id.tv_msg_time, item.addTime)
        }
    }

    private fun fetchMessages(){
        // Page index and size are sent as strings; results arrive on the main thread, so the
        // observer may update views directly.
        RetrofitUtil.createApiService().messageList(
            LocalData.getInstance().userInfo.token,
            "" + pageIndex.toString(),
            "" + pageSize.toString()
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DataResult<ArrayList<MsgInfo>>>{
                override fun onComplete() {
                    srl_msg.isRefreshing =false
                }

                override fun onNext(data: DataResult<ArrayList<MsgInfo>>) {
                    when(data.rescode){
                        "00" ->{
                            // onRefresh sets antiShakeEnabled, so the first response after a
                            // refresh replaces the list and later responses append to it.
                            if (antiShakeEnabled){
                                adapter.setNewData(data.data)
                                antiShakeEnabled = false
                            }else{
                                adapter.addData(data.data!!)
                            }

                            // Example: with totlecount 23 and pageSize 10, pages 1 and 2 bring 20
                            // items and raise pageIndex to 3; page 3 brings the count to 23, equal
                            // to the total, so loading ends.
                            if (adapter.data.size == data.totlecount.toInt()){
                                // The flag is true only when under half a page is shown, e.g.
                                // fewer than 5 items for a page size of 10; loadMoreEnd takes it
                                // as the gone flag for its end footer.
                                adapter.loadMoreEnd(adapter.data.size < pageSize / 2)
                            }else{
                                pageIndex += 1
                                adapter.loadMoreComplete()
                            }

                        }
                        "09" ->{
                            // Rescode 09 shows the server message and logs the user out through
                            // the application object.
                            ToastCompat.show(data.msg)
                            BaseApplication.getInstance().logoutAndNotify(this@MyMessageActivity)
                        }
                        else -> {
                            ToastCompat.show(data.msg)
                            adapter.loadMoreFail()
                        }
                    }

                }

                override fun onError(throwable: Throwable) {
                    srl_msg.isRefreshing = false
                    ErrorHandler.toastError(throwable)
                    adapter.loadMoreFail()
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    private fun initView(){
        setBackClickListener(null)
        setTitleBarName("我的消息")
        rcv_msg.layoutManager = LinearLayoutManager(this)
        rcv_msg.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.VERTICAL, true))
        rcv_msg.adapter = adapter
        adapter.setOnLoadMoreListener(this, rcv_msg)
        adapter.setEmptyView(emptyView)
        srl_msg.setOnRefreshListener(this)
        rcv_msg.addOnItemTouchListener(object : OnItemClickListener(){
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A tap is dropped whenever antiShake.check() returns true.
                if (antiShake.check())
                    return

                val intent = Intent(this@MyMessageActivity, MessageDetailActivity::class.java)
                val bundle = Bundle()
                // MessageDetailActivity reads this MsgInfo back from the "info" key.
                bundle.putParcelable("info", adapter.data[position] as Parcelable)
                intent.putExtras(bundle)
                startActivity(intent)

            }
        })
    }

    override fun onLoadMoreRequested() {
        fetchMessages()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_my_message)
        initView()
        onRefresh()
    }

   override fun onRefresh() {
        // Posted to the view's queue, so the reset and request run after onCreate returns rather
        // than during it.
        srl_msg.post(object : Runnable{
            override fun run() {
                srl_msg.isRefreshing = true
                antiShakeEnabled = true
                // Paging restarts at page 1 and msgList is emptied before the request; the
                // response then replaces the adapter data because antiShakeEnabled is true.
                pageIndex = 1
                msgList.clear()
                fetchMessages()
            }
        })
    }
}
