/*
 * Shows a credit limit passed in by the launching intent and lets the user go on to a loan screen
 * once their bank depository status allows it. onCreate must run setView before loadCreditData,
 * because setView reads the limit and binds loanButton, and the credit response later makes that
 * button visible. loadCreditData fills creditStr and personal, and checkDepositoryStatus copies
 * them, together with limit, into the intent for FSDLoanActivity. The request code chosen there
 * decides what onActivityResult does when that screen returns result code 200: 20 finishes this
 * screen, and 10 checks the status again.
 */
package hence.matrix.lease.ui.fengshudai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import hence.matrix.lease.R;
import hence.matrix.lease.bean.FsdDepositoryResult;
import hence.matrix.lease.bean.StatusInfo;
import hence.matrix.lease.retrofit.ErrorHandler;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.library.base.BaseActivityLight;
import hence.matrix.library.base.BaseApplication;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.utils.CommonUtils;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.toast.ToastCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;

public class FsdLimitActivity extends BaseActivityLight {

    /**
     * Read once from the "limit" intent extra in setView. It gates the loan action and is
     * forwarded to the loan screen.
     */
    private int limit;
    private boolean personal;
    /**
     * Raw JSON text from the first credit record's "Content" entry. It stays null until
     * loadCreditData succeeds, and is passed on as an intent extra.
     */
    private String creditStr;
    private Button loanButton;

    /**
     * Shows the loading dialog, queries the depository status on the io scheduler and handles the
     * reply on the main thread. The dialog is closed only in onComplete or onError, so it is still
     * up when onNext starts the next screen.
     */
    private void checkDepositoryStatus() {
        getLoadingDialog().show();
        RetrofitUtil.createApiService()
                .depository()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FsdDepositoryResult<StatusInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(FsdDepositoryResult<StatusInfo> data) {
                        // A code other than "200" does nothing here; the user only sees the dialog
                        // close.
                        if (data.getCode().equals("200")) {
                            String status = data.getBody().getStatus();
                            // The "doing" status stops here with a toast and no navigation.
                            if (status != null && status.equals("doing")) {
                                ToastCompat.show("银行存管开户认证中，请等待1~2个工作日");
                            } else {
                                Intent intent = new Intent(FsdLimitActivity.this, FSDLoanActivity.class);
                                intent.putExtra("isPersonal", personal);
                                intent.putExtra("limit", limit);
                                intent.putExtra("creditStr", creditStr);
                                // Status mapping, traced: null gives extra status 0 and request
                                // 10. "true" gives status 1 and request 20. "false" adds no status
                                // extra, uses request 10 and also shows a toast. Any other value
                                // starts nothing.
                                if(status == null) {
                                    intent.putExtra("status", 0);
                                    startActivityForResult(intent, 10);
                                } else if(status.equals("true")){
                                    intent.putExtra("status", 1);
                                    startActivityForResult(intent, 20);
                                } else if(status.equals("false")) {
                                    startActivityForResult(intent, 10);
                                    ToastCompat.show("北京银行认证失败，可重新认证");
                                }
                            }
                        }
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

    /**
     * Fetches credit records with the stored user token; only the first record in the list is
     * used.
     */
    private void loadCreditData() {
        getLoadingDialog().show();
        RetrofitUtil.createApiService()
                .getFsdCreditData(LocalData.getInstance().getUserInfo().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<ArrayList<HashMap<String, String>>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(DataResult<ArrayList<HashMap<String, String>>> data) {
                        if (data != null) {
                            if (data.getRescode().equals("00") && data.getData() != null && !data.getData().isEmpty()) {
                                creditStr = data.getData().get(0).get("Content");
                                // Gson parses the JSON text into a raw HashMap; a null result is
                                // covered by the check on the next line.
                                HashMap<String, Object> map = new Gson().fromJson(creditStr, HashMap.class);
                                // Calling equals on the constant means a missing subProductCode
                                // gives false instead of throwing.
                                personal = map != null && "FDFSD002".equals(map.get("subProductCode"));
                                // The button is made visible only on this success branch.
                                loanButton.setVisibility(View.VISIBLE);
                            } else if (data.getRescode().equals("09")) {
                                ToastCompat.show(data.getMsg());
                                BaseApplication.getInstance().logoutAndNotify(FsdLimitActivity.this);
                            } else {
                                ToastCompat.show(data.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getLoadingDialog().dismiss();
                        hence.matrix.library.utils.retrofit2.ErrorHandler.toastError(e);
                    }

                    @Override
                    public void onComplete() {
                        getLoadingDialog().dismiss();
                    }
                });
    }

    /**
     * A limit of zero or below only shows a toast; this includes an absent intent extra.
     */
    private void onLoanClicked(View v) {
        if (limit > 0) {
            checkDepositoryStatus();
        } else {
            ToastCompat.show("额度不足哦");
        }
    }

    private void setView() {
        setTitleBarName("额度");
        setBackClickListener(null);

        TextView tvLimit = (TextView) findViewById(R.id.tv_fsd_money_limit);
        TextView tvTotal = (TextView) findViewById(R.id.tv_fsd_money_total);
        loanButton = (Button) findViewById(R.id.btn_fsd_loan);
        loanButton.setOnClickListener(v -> onLoanClicked(v));

        // getIntExtra falls back to 0 when the extra is missing.
        limit = getIntent().getIntExtra("limit", 0);
        // Both views show the same formatted figure; only this one gets the currency suffix.
        tvTotal.setText(CommonUtils.commaFormat(limit)+ "元");

        tvLimit.setText(CommonUtils.commaFormat(limit));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is not Activity.RESULT_OK, which is -1, so this branch runs only when the called
        // screen sets 200 explicitly. Other result codes are ignored.
        if (resultCode == 200) {
            switch (requestCode) {
                case 20:
                    finish();
                    break;
                case 10:
                    checkDepositoryStatus();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lease_activity_fsd_limit);
        setView();
        // Runs after setView so that loanButton is already bound when the response arrives.
        loadCreditData();
    }

}
