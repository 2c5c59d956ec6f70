/*
 * Shows the signed-in user's members in a list that loads page by page and refreshes on pull-down.
 * onCreate wires the views, then calls onRefresh, which posts reloadMembers onto the refresh
 * layout. reloadMembers resets pageIndex to 1, raises antiShakeEnabled and starts the spinner
 * before loadMembers fetches one page. Scrolling to the list's end calls onLoadMoreRequested,
 * which runs loadMembers again with the current pageIndex. Both paths share pageIndex and
 * antiShakeEnabled: while antiShakeEnabled is true, the next successful page replaces the list
 * instead of being appended.
 */
package hence.matrix.lease.ui.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import hence.matrix.lease.R;
import hence.matrix.library.base.BaseActivityLight;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.bean.MyMenberInfo;
import hence.matrix.library.ui.view.RecycleViewDivider;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.retrofit2.ErrorHandler;
import hence.matrix.library.utils.retrofit2.RetrofitUtil;
import hence.matrix.library.utils.toast.ToastCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class MyMenbersActivity extends BaseActivityLight implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Binds one member row, starting from an empty list that loadMembers fills or replaces.
     */
    private BaseQuickAdapter<MyMenberInfo, BaseViewHolder> memberAdapter = new BaseQuickAdapter<MyMenberInfo, BaseViewHolder>(
            R.layout.lease_item_menber, new ArrayList<MyMenberInfo>()) {
        @Override
        protected void convert(BaseViewHolder helper, MyMenberInfo item) {
            helper.setText(R.id.tv_menber_name, item.getUserName());
            helper.setText(R.id.tv_menber_company, item.getCompanyName());
            helper.setText(R.id.tv_menber_phone, item.getPhone());
            // Appending "" makes the count a string, so it is shown as text and not passed as an
            // int, which setText could read as a resource id.
            helper.setText(R.id.tv_menber_count, item.getDeviceNum() + "");
        }
    };


    @Override
    public void onLoadMoreRequested() {
        loadMembers();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_list);
        setView();
        // The first load goes through the same reset path as a pull-down refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Posting defers the reload until the layout has run its pending work, so the spinner that
        // reloadMembers turns on is shown even on first launch.
        refreshLayout.post(() -> reloadMembers());
    }



    private void loadMembers() {

        // Token and phone come from the stored user info, so a logged-in user must be present.
        // pageIndex picks which page the server returns.
        RetrofitUtil.createApiService().getMyMenbers(LocalData.getInstance().getUserInfo().getToken(),
                        LocalData.getInstance().getUserInfo().getTel(),
                        pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<ArrayList<MyMenberInfo>>>() {
                    @Override
                    public void onNext(DataResult<ArrayList<MyMenberInfo>> activeInfo) {
                        // Only rescode "00" counts as success. Any other code shows the server
                        // message and marks load-more as failed, so the footer offers a retry.
                        if (activeInfo.getRescode().equals("00")) {
                            // The first page after a refresh replaces the old rows. Clearing the
                            // flag makes every later page append.
                            if (antiShakeEnabled) {
                                memberAdapter.setNewData(activeInfo.getData());
                                antiShakeEnabled = false;
                            } else {
                                memberAdapter.addData(activeInfo.getData());
                            }
                            // When the rows held equal the server total, there are no more pages.
                            // loadMoreEnd gets true when fewer than half a page is shown, which
                            // hides the end footer. With pageSize 10, 3 rows give 3 < 5 and the
                            // footer is hidden, while 8 rows keep it.
                            if (memberAdapter.getData().size() == Integer.parseInt(activeInfo.getTotlecount())) {
                                memberAdapter.loadMoreEnd(memberAdapter.getData().size() < pageSize / 2);
                            } else {
                                // pageIndex advances only while rows remain, so the next load-more
                                // asks for the following page.
                                pageIndex++;
                                memberAdapter.loadMoreComplete();
                            }
                        } else {
                            ToastCompat.show(activeInfo.getMsg());
                            memberAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.toastError(e);
                        // After onError, onComplete is not called, so the spinner must be stopped
                        // here too.
                        refreshLayout.setRefreshing(false);
                        memberAdapter.loadMoreFail();
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is held with the others so it can be disposed together
                        // with them.
                        compositeDisposable.add(d);
                    }
                });
    }

    private void reloadMembers() {
        pageIndex = 1;
        antiShakeEnabled = true;
        refreshLayout.setRefreshing(true);
        loadMembers();
    }

    private void setView() {

        setBackClickListener(null);
        setTitleBarName("我的会员");

        recyclerView = findViewById(R.id.rcv_list);
        refreshLayout = findViewById(R.id.srl_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(memberAdapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, true));
        refreshLayout.setOnRefreshListener(this);
        // Load-more fires when this RecyclerView scrolls to the adapter's footer.
        memberAdapter.setOnLoadMoreListener(this, recyclerView);

    }
}
