/*
 * Lists the user's loan records for the stored phone number, product and channel, with
 * pull-to-refresh. The first load in onCreate and every swipe go through onRefresh, which posts a
 * task that shows the spinner and then calls loadLoanList. The spinner is cleared when the request
 * ends, whether it succeeds or fails. Tapping a row acts on its front status: "waitingsign"
 * fetches an agreement preview URL and opens it in a web view, "repaymenting" opens the repayment
 * screen, and any other status does nothing. A launched screen that returns result code 200
 * triggers a reload one second later.
 */
package hence.matrix.lease.ui.fengshudai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import hence.matrix.lease.R;
import hence.matrix.lease.bean.FsdListDataResult;
import hence.matrix.lease.bean.FsdLoanInfo;
import hence.matrix.lease.bean.PreviewAgreementUrlInfo;
import hence.matrix.lease.retrofit.ErrorHandler;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.lease.ui.activity.RepaymentActivity;
import hence.matrix.lease.ui.activity.WebViewActivity;
import hence.matrix.library.base.BaseActivityLight;
import hence.matrix.library.ui.view.RecycleViewDivider;
import hence.matrix.library.utils.CommonUtils;
import hence.matrix.library.utils.LocalData;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class LoanDetailListActivity extends BaseActivityLight implements
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the rows shown; item taps look up their record in its data list by position.
     */
    private BaseQuickAdapter<FsdLoanInfo, BaseViewHolder> adapter;

    /**
     * No loading dialog here; the swipe spinner turned on in onRefresh is the only progress shown.
     */
    private void loadLoanList() {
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
                        // Replaces the whole list rather than appending, so a refresh does not
                        // duplicate rows.
                        adapter.setNewData(data.getList());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.toastError(e);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * The agreement id and apply id are forwarded to the web view as extras, along with the
     * preview URL from the response.
     */
    private void openAgreementPreview(String agreementId, String applyId) {
        getLoadingDialog().show();
        RetrofitUtil.createApiService()
                .previewAgreement(agreementId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PreviewAgreementUrlInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(PreviewAgreementUrlInfo data) {
                        Intent intent = new Intent(LoanDetailListActivity.this,
                                WebViewActivity.class);
                        intent.putExtra("title", "合同预览");
                        intent.putExtra("id", agreementId);
                        intent.putExtra("applyId", applyId);
                        intent.putExtra("url", data.getUrl());

                        // onActivityResult does not check request code 10; only the result code
                        // matters there.
                        startActivityForResult(intent, 10);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getLoadingDialog().dismiss();
                        ErrorHandler.toastError(e);
                    }

                    @Override
                    public void onComplete() {
                        getLoadingDialog().dismiss();
                    }
                });
    }

    private void reloadData() {
        onRefresh();
    }

    private void setView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcv_my_credit);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srk_my_credit);

        setBackClickListener(null);
        setTitleBarName("贷款详情");

        adapter = new BaseQuickAdapter<FsdLoanInfo, BaseViewHolder>(
                R.layout.lease_item_credit, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder viewHolder, FsdLoanInfo loanInfo) {
                viewHolder.setText(R.id.tv_credit_status,
                        loanInfo.getFrontStatusName());
                viewHolder.setText(R.id.tv_credit_borrow_t,
                        CommonUtils.rmbFormat(loanInfo.getActualLoanAmount()));
                // With a latest repay date, the row shows that date. Without one, creditFlag picks
                // the label; for example, false gives the loan-application text.
                viewHolder.setText(R.id.tv_credit_totalmoney,
                        loanInfo.getLatestRepayDate() != null ?
                                "最后还款日：" + loanInfo.getLatestRepayDate() :
                                (loanInfo.isCreditFlag() ? "授信申请" : "借款申请"));
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView
                .addItemDecoration(new RecycleViewDivider(this, LinearLayout.VERTICAL, true));

        recyclerView.setAdapter(adapter);

        // The listener is added on the RecyclerView, so the position indexes this activity's
        // adapter, which is read through the outer-class reference.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view,
                                       int position) {
                // A true result from antiShake drops the tap, so rapid taps do not start two
                // requests or two screens.
                if (antiShake.check()) return;
                // Status strings are compared exactly; no other status value opens anything.
                if(LoanDetailListActivity.this.adapter.getData().get(position)
                        .getFrontStatus().equals("waitingsign")) {
                    openAgreementPreview(LoanDetailListActivity.this.adapter.getData().get(position).getContractId(),
                            LoanDetailListActivity.this.adapter.getData().get(position).getApplyId());
                } else if(LoanDetailListActivity.this.adapter.getData().get(position)
                        .getFrontStatus().equals("repaymenting")) {
                    Intent intent = new Intent(LoanDetailListActivity.this, RepaymentActivity.class);
                    intent.putExtra("orderNo", LoanDetailListActivity.this.adapter.getData().get(position).getOrderNo());
                    startActivityForResult(intent, 30);
                }
            }
        });

        // Swipes call this activity's onRefresh, the same entry point onCreate uses.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies to every request code used here, 10 and 30 alike.
        if (resultCode == 200) {
            // The reload is delayed by one second and goes through reloadData, which is onRefresh.
            refreshLayout.postDelayed(() -> reloadData(), 1000);
        }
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
        // Posting runs the body from the view's message queue instead of right away. The call from
        // onCreate therefore happens after the layout has been set up, so the spinner can show.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadLoanList();
            }

        });
    }

}
