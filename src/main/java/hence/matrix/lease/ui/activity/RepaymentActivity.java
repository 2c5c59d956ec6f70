/*
 * Shows the repayment plan for the order named by the "orderNo" intent extra. onCreate finds the
 * views in setView, then loadRepayPlan fetches the plan on an IO thread. Back on the main thread,
 * the plan fills the list, the total amount and the text that gives the number of periods. A
 * loading dialog opens before the request and closes on error or on completion.
 */
package hence.matrix.lease.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import hence.matrix.lease.R;
import hence.matrix.lease.bean.RepayInfo;
import hence.matrix.lease.retrofit.ErrorHandler;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.library.base.BaseActivityLight;
import hence.matrix.library.utils.CommonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class RepaymentActivity extends BaseActivityLight {
    private RecyclerView repaymentRecyclerView;
    private TextView creditDescText;
    private TextView totalMoneyText;
    private int type;
    /**
     * Binds one period row. The adapter starts empty until loadRepayPlan hands it the plan.
     */
    private BaseQuickAdapter<RepayInfo, BaseViewHolder> repayAdapter = new BaseQuickAdapter<RepayInfo, BaseViewHolder>(R.layout.lease_item_fsd_repeyment) {
        @Override
        protected void convert(BaseViewHolder helper, RepayInfo item) {
            helper.setText(R.id.tv_repay_period, "第" + item.getNowPeriod() + "期");
            // Keeps only the text before the first space, dropping a trailing time part. A value
            // with no space is shown whole.
            helper.setText(R.id.tv_repay_start_time, item.getInterestStartDate().split(" ")[0]);
            helper.setText(R.id.tv_repay_end_time, item.getRepayDateStr().split(" ")[0]);
            helper.setText(R.id.tv_repay_money, item.getPrincipal() + "元");
            helper.setText(R.id.tv_repay_interest, item.getInterest() + "元");
            helper.setText(R.id.tv_repay_total, item.getSurplusMoney() + "元");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lease_activity_credit_detail);
        setView();

        loadRepayPlan();
    }

    private void loadRepayPlan() {
        getLoadingDialog().show();
        RetrofitUtil.createApiService()
                .getRepayPlan(getIntent().getStringExtra("orderNo"), RetrofitUtil.CHANNEL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<RepayInfo>>() {
                    @Override
                    public void onNext(ArrayList<RepayInfo> orderInfos) {
                        // Replaces any rows already shown with the fetched plan.
                        repayAdapter.setNewData(orderInfos);
                        // The total comes from the first period's money. The int cast drops any
                        // fraction, so 1234.9 is formatted as 1234. An empty plan leaves the total
                        // text as it was.
                        if (!orderInfos.isEmpty()) {
                            totalMoneyText.setText(CommonUtils.rmbFormat((int) orderInfos.get(0).getMoney()));
                        }
                        // The period count is the number of rows, so an empty plan reads as 0
                        // periods.
                        creditDescText.setText("该笔金额将分" + orderInfos.size() + "期还完\n按期还款,还款日将自动还款");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava does not call onComplete after onError, so the dialog is
                        // dismissed in both callbacks.
                        getLoadingDialog().dismiss();
                        ErrorHandler.toastError(e);
                    }

                    @Override
                    public void onComplete() {
                        getLoadingDialog().dismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the subscription with the others so it can be disposed together
                        // with them.
                        compositeDisposable.add(d);
                    }
                });
    }

    private void setView() {
        creditDescText = findViewById(R.id.tv_credit_des);
        repaymentRecyclerView = findViewById(R.id.rcv_repayment);
        totalMoneyText = findViewById(R.id.tv_credit_totalmoney);

        setBackClickListener(null);
        setTitleBarName("贷款详情");
        type = getIntent().getIntExtra("type", 0);
        repaymentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        repaymentRecyclerView.setAdapter(repayAdapter);
    }
}
