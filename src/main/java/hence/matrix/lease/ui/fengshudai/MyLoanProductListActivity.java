/*
 * Shows the user's loans grouped under a single product row. loadLoanProducts fetches the same
 * loan list as the detail screen and wraps all of it in one LoanProductInfo with a fixed name, so
 * each successful response gives the adapter exactly one group. The row shows the first loan's
 * applied amount and the record count. Tapping the row opens LoanDetailListActivity with that
 * group's list as a parcelable extra. onCreate and swipes both go through onRefresh, which posts
 * reloadLoanProducts to turn on the spinner before fetching.
 */
package hence.matrix.lease.ui.fengshudai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import hence.matrix.lease.R;
import hence.matrix.lease.bean.FsdListDataResult;
import hence.matrix.lease.bean.FsdLoanInfo;
import hence.matrix.lease.retrofit.ErrorHandler;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.library.base.BaseActivityLight;
import hence.matrix.library.bean.LoanProductInfo;
import hence.matrix.library.utils.CommonUtils;
import hence.matrix.library.utils.LocalData;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MyLoanProductListActivity extends BaseActivityLight implements
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter<LoanProductInfo<FsdLoanInfo>, BaseViewHolder> adapter;

    private void loadLoanProducts() {
        RetrofitUtil.createApiService()
                .getLoanList(LocalData.getInstance().getUserInfo().getTel(),
                        RetrofitUtil.PRODUCT, RetrofitUtil.CHANNEL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FsdListDataResult<FsdLoanInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(FsdListDataResult<FsdLoanInfo> data) {
                        // A response with an empty list still gives one group, shown with amount 0
                        // and a count of 0.
                        List<LoanProductInfo<FsdLoanInfo>> loans = new ArrayList<>();
                        loans.add(new LoanProductInfo<>("蜂数贷", data.getList()));
                        adapter.setNewData(loans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.toastError(e);
                        // The spinner is cleared on failure as well as in onComplete.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private void reloadLoanProducts() {
        refreshLayout.setRefreshing(true);
        loadLoanProducts();
    }

    /**
     * Reads the group from the activity's adapter field, not from the adapter parameter.
     */
    private void openLoanDetail(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(view.getContext(), LoanDetailListActivity.class);
        // The raw cast requires the list to be an ArrayList at runtime with Parcelable elements
        // for the extra to be written.
        intent.putParcelableArrayListExtra("list",
                (ArrayList) this.adapter.getData().get(position).getList());
        startActivity(intent);
    }

    private void setView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcv_my_credit);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srk_my_credit);

        setBackClickListener(null);
        setTitleBarName("我的贷款");

        adapter = new BaseQuickAdapter<LoanProductInfo<FsdLoanInfo>, BaseViewHolder>(
                R.layout.lease_item_loan, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder viewHolder, LoanProductInfo<FsdLoanInfo> product) {
                viewHolder.setText(R.id.tv_finance_name, product.getLoanName());
                // With a null list, the amount and count views are not set for this row.
                if(product.getList() != null) {
                    // The amount comes from the first loan only; an empty list or a null first
                    // entry gives 0.
                    int money =
                            ((product.getList().size() > 0) && (product.getList().get(0) != null))
                            ? product.getList().get(0).getLoanApplyMoney()
                            : 0;
                    viewHolder.setText(R.id.tv_finance_percent, CommonUtils.rmbFormat(money));
                    // For example, three loans produce the text 共3笔记录.
                    viewHolder.setText(R.id.tv_loan_count,
                            "共" + product.getList().size() + "笔记录");
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);

        adapter.setOnItemClickListener((adapter, view, position) ->
                openLoanDetail(adapter, view, position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lease_activity_my_credit);
        setView();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Posting defers turning on the spinner and fetching to the view's message queue, so the
        // call from onCreate runs after layout.
        refreshLayout.post(() -> reloadLoanProducts());
    }

}
