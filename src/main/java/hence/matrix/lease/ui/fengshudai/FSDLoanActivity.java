/*
 * The screen works in one of two modes chosen by the "status" extra: borrowing on an existing
 * depository account, or opening one. Both read the applicant's details from the "creditStr"
 * extra, a JSON object parsed into a map and read through text. Every call goes through request,
 * which shows the loading dialog and hides it on completion or error. In loan mode showCredit and
 * showBankCard fill loanCredit and bankCard, which preview and submit then read. submit binds a
 * card first when none is bound, then calls submitLoan.
 */
package hence.matrix.lease.ui.fengshudai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import hence.matrix.lease.R;
import hence.matrix.lease.bean.BankCardBindInfo;
import hence.matrix.lease.bean.BankInfo;
import hence.matrix.lease.bean.FsdAccountInfo;
import hence.matrix.lease.bean.FsdDataResult;
import hence.matrix.lease.bean.FsdDepositoryResult;
import hence.matrix.lease.bean.LoanCreditInfo;
import hence.matrix.lease.retrofit.ErrorHandler;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.lease.ui.activity.WebViewActivity;
import hence.matrix.library.base.BaseActivityLight;
import hence.matrix.library.bean.SpinnerFsdInfo;
import hence.matrix.library.utils.CommonUtils;
import hence.matrix.library.utils.toast.ToastCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Borrowing on the granted credit (FsdLimitActivity). Without a bank depository account (extra status 0) it opens
 * one: the bank's page is shown until it returns to RetrofitUtil.ReturnUrl. With one (status 1): the credit left, a
 * trial calculation of the loan, the bank card (bound here if need be) and the loan itself. Either ends with result 200.
 */
public class FSDLoanActivity extends BaseActivityLight implements View.OnClickListener {

    private static final String TERMINAL = "APP";

    /**
     * personal defaults to true and picks the personal or company account request. limit is the
     * caller's cap, applied together with the credit still available.
     */
    private boolean personal;
    private int limit;
    private Map<String, Object> credit;
    private LoanCreditInfo loanCredit;
    private BankCardBindInfo bankCard;
    private Spinner bankSpinner, periodSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lease_activity_fsd_loan);
        setBackClickListener(null);
        personal = getIntent().getBooleanExtra("isPersonal", true);
        limit = getIntent().getIntExtra("limit", 0);
        credit = new Gson().fromJson(getIntent().getStringExtra("creditStr"), HashMap.class);
        bankSpinner = findViewById(R.id.sp_bank);
        periodSpinner = findViewById(R.id.sp_loan_period);
        findViewById(R.id.btn_open_account).setOnClickListener(this);
        findViewById(R.id.btn_loan_preview).setOnClickListener(this);
        findViewById(R.id.btn_loan_submit).setOnClickListener(this);
        // Only status 1 shows the loan form. Any other value, the default 0 included, shows the
        // account form.
        if (getIntent().getIntExtra("status", 0) == 1) {
            setTitleBarName("借款");
            findViewById(R.id.layout_loan).setVisibility(View.VISIBLE);
            // The credit and card-binding calls run side by side, and each result is stored as it
            // arrives.
            request(RetrofitUtil.createApiService().fsdLoanCredit(text("mobilePhone"), RetrofitUtil.PRODUCT,
                    RetrofitUtil.CHANNEL), this::showCredit);
            request(RetrofitUtil.createApiService().getBankcardBindStatus(), this::showBankCard);
        } else {
            setTitleBarName("开通银行存管");
            findViewById(R.id.layout_account).setVisibility(View.VISIBLE);
            // The company fields are shown only for non-personal applicants, and only
            // openAccount's company branch requires them.
            findViewById(R.id.layout_company).setVisibility(personal ? View.GONE : View.VISIBLE);
            request(RetrofitUtil.createApiService().getBankList(), result -> {
                // Without a body the spinner stays empty, so its selection is null and openAccount
                // returns early.
                if (result.getBody() != null) {
                    bankSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, result.getBody()));
                }
            });
        }
    }

    private String text(String key) {
        // String.valueOf turns a missing key into the text "null".
        return String.valueOf(credit.get(key));
    }

    private <T> void request(Observable<T> request, Consumer<T> onNext) {
        // The dialog is shown before subscribing and dismissed on error or completion, not in
        // onNext. An error is also toasted by ErrorHandler. Each subscription joins
        // compositeDisposable.
        getLoadingDialog().show();
        compositeDisposable.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, e -> {
                    getLoadingDialog().dismiss();
                    ErrorHandler.toastError(e);
                }, () -> getLoadingDialog().dismiss()));
    }

    private void showCredit(LoanCreditInfo info) {
        // The available amount is cut to whole yuan before formatting, e.g. 12345.67 becomes
        // 12345.
        loanCredit = info;
        ((TextView) findViewById(R.id.tv_loan_credit)).setText("可借额度（元）" + CommonUtils.commaFormat2((long) info.getAvailableAmount()));
        ArrayList<SpinnerFsdInfo> periods = new ArrayList<>();
        for (int days : info.getPeriods()) {
            // Each period in days becomes a spinner entry labelled "N天" that carries N, and
            // loanPeriod reads the N back.
            periods.add(new SpinnerFsdInfo(days + "天", days));
        }
        periodSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, periods));
    }

    private void showBankCard(BankCardBindInfo info) {
        bankCard = info;
        ((TextView) findViewById(R.id.tv_loan_bankcard)).setText(info.getBind() ? info.getBankName() + " " + info.getBankcard() : "请绑定本人银行卡");
        // The card field shows only when no card is bound, which is the case where submit reads
        // it.
        findViewById(R.id.et_loan_bankcard).setVisibility(info.getBind() ? View.GONE : View.VISIBLE);
    }

    /** The amount asked for, or null (and why) when it is missing or over the limit. */
    private String loanAmount() {
        EditText amount = findViewById(R.id.et_loan_amount);
        // checkEmpty returning false means the field is empty, so there is no amount.
        if (!CommonUtils.checkEmpty(amount, true)) {
            return null;
        }
        // The amount may not exceed the smaller of the caller's limit and the available credit.
        // With limit 50000 and 30000 available, 35000 is refused and 30000 accepted.
        if (Double.parseDouble(CommonUtils.getText(amount)) > Math.min(limit, loanCredit.getAvailableAmount())) {
            ToastCompat.show("额度不足哦");
            return null;
        }
        return CommonUtils.getText(amount);
    }

    private String loanPeriod() {
        return String.valueOf(((SpinnerFsdInfo) periodSpinner.getSelectedItem()).getDay());
    }

    private void preview() {
        String amount = loanAmount();
        if (amount == null) {
            return;
        }
        // The trial shows the number of periods in the plan, the total interest and the total to
        // repay. It changes nothing on the server.
        request(RetrofitUtil.createApiService().fsdPreview(text("mobilePhone"), text("fullname"), amount, loanPeriod(),
                loanCredit.getSubProductCode(), loanCredit.getStrategyNumber()), repay ->
                ((TextView) findViewById(R.id.tv_loan_preview)).setText("共" + repay.getList().size() + "期，总利息"
                        + CommonUtils.rmbFormat(repay.getTotalInterest()) + "，应还总额" + CommonUtils.rmbFormat(repay.getTotalMoney())));
    }

    private void submit() {
        String amount = loanAmount();
        if (amount == null) {
            return;
        }
        // With a card already bound, the loan goes straight in.
        if (bankCard.getBind()) {
            submitLoan(amount);
            return;
        }
        EditText card = findViewById(R.id.et_loan_bankcard);
        if (CommonUtils.checkEmpty(card, true)) {
            // A successful binding sets bind in the local copy and continues to the loan. A second
            // submit then skips binding even if the loan call failed.
            request(RetrofitUtil.createApiService().bindBankCard(CommonUtils.getText(card), text("fullname"),
                    text("certificateNumber"), text("mobilePhone"), RetrofitUtil.CHANNEL, "1", TERMINAL), result -> {
                if (done(result)) {
                    bankCard.setBind(true);
                    submitLoan(amount);
                }
            });
        }
    }

    private void submitLoan(String amount) {
        // The amount is sent as typed and the period in days, with the product and strategy taken
        // from the granted credit.
        HashMap<String, Object> body = new HashMap<>();
        body.put("loginName", text("loginName"));
        body.put("mobilePhone", text("mobilePhone"));
        body.put("fullname", text("fullname"));
        body.put("certificateNumber", text("certificateNumber"));
        body.put("applyAmount", amount);
        body.put("loanPeriod", loanPeriod());
        body.put("subProductCode", loanCredit.getSubProductCode());
        body.put("strategyNumber", loanCredit.getStrategyNumber());
        body.put("applyRepayType", "DBDX");
        body.put("creditFlag", "false");
        body.put("applyChannel", RetrofitUtil.CHANNEL);
        request(RetrofitUtil.createApiService().submitLoan(body), result -> {
            if (done(result)) {
                ToastCompat.show("借款申请已提交");
                // Result 200 tells the caller the loan application went in.
                setResult(200);
                finish();
            }
        });
    }

    /**
     * Only status "success" counts; a null or other status is a failure, and its message is
     * toasted.
     */
    private boolean done(FsdDataResult result) {
        if (!"success".equals(result.getStatus())) {
            ToastCompat.show(result.getMessage());
        }
        return "success".equals(result.getStatus());
    }

    private void openAccount() {
        EditText card = findViewById(R.id.et_bankcard);
        BankInfo bank = (BankInfo) bankSpinner.getSelectedItem();
        // A bank selection and a card number are needed in both modes.
        if (bank == null || !CommonUtils.checkEmpty(card, true)) {
            return;
        }
        Observable<FsdDepositoryResult<FsdAccountInfo>> request;
        if (personal) {
            // The personal request sends no bank fields. The company request also sends the
            // selected bank's code and name, with the organisation, licence and branch.
            request = RetrofitUtil.createApiService().getAccountUrlPersonal(RetrofitUtil.CHANNEL, TERMINAL,
                    CommonUtils.getText(card), text("certificateNumber"), text("fullname"), text("mobilePhone"),
                    RetrofitUtil.ReturnUrl);
        } else {
            EditText org = findViewById(R.id.et_org_name), license = findViewById(R.id.et_bank_license),
                    branch = findViewById(R.id.et_subbranch);
            if (!CommonUtils.checkEmpty(org, true) || !CommonUtils.checkEmpty(license, true)
                    || !CommonUtils.checkEmpty(branch, true)) {
                return;
            }
            request = RetrofitUtil.createApiService().getAccountUrlCompany(RetrofitUtil.CHANNEL, TERMINAL,
                    CommonUtils.getText(card), text("certificateNumber"), text("fullname"), CommonUtils.getText(org),
                    CommonUtils.getText(license), bank.getBankCode(), CommonUtils.getText(branch), bank.getBankName(),
                    RetrofitUtil.ReturnUrl);
        }
        request(request, result -> {
            // Code "200" opens the bank's page in WebViewActivity with request code 1. Any other
            // code toasts msg and stays on this screen.
            if ("200".equals(result.getCode())) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "银行存管开户");
                intent.putExtra("url", result.getBody().getUrl());
                startActivityForResult(intent, 1);
            } else {
                ToastCompat.show(result.getMsg());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 200 from the account page is passed on. Any other result leaves this screen
        // open so the user can try again.
        if (requestCode == 1 && resultCode == 200) {
            setResult(200);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // antiShake drops repeated taps on the same view id before any request is made.
        if (antiShake.check(v.getId())) {
            return;
        }
        if (v.getId() == R.id.btn_open_account) {
            openAccount();
        } else if (v.getId() == R.id.btn_loan_preview) {
            preview();
        } else if (v.getId() == R.id.btn_loan_submit) {
            submit();
        }
    }
}
