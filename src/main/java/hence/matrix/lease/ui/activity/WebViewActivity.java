/*
 * Shows a contract page in a WebView and lets the user sign or refuse it. initViews builds the
 * WebView, adds it to the frame and loads the "url" extra. The WebViewClient checks every page
 * start. A URL containing RetrofitUtil.ReturnUrl sets result 200 and finishes. The preview page
 * shows the bottom sign and refuse bar, and the signing page hides it. The sign button fetches a
 * signing URL for the "id" extra and loads it in the same WebView. The refuse button asks for
 * confirmation, then sends refuseSign for the "applyId" extra. On success, a dialog whose button
 * sets result 200 and finishes is shown. A loading dialog is open while each request runs.
 */
package hence.matrix.lease.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import hence.matrix.lease.R;
import hence.matrix.lease.bean.FsdDataResult;
import hence.matrix.lease.bean.PreviewAgreementUrlInfo;
import hence.matrix.lease.retrofit.ErrorHandler;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.utils.WebViewHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

/**
 * 合同预览与签约页面
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout webContainer;
    private ImageView backButton;
    private WebView webView;

    /**
     * Positive-button handler of the refuse confirmation dialog. It starts the refuse request.
     */
    private void onRefuseConfirmed(DialogInterface dialog, int which) {
        refuseSign2();
    }

    private void refuseSign2() {
        getLoadingDialog().show();
        // The request body holds one key, "id", whose value is the "applyId" extra.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("applyId"));
        RetrofitUtil.createApiService()
                .refuseSign(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FsdDataResult>() {
                    @Override
                    public void onNext(FsdDataResult fsdDataResult) {
                        // Only status "success" shows the confirmation. Any other status just ends
                        // with the loading dialog dismissed in onComplete.
                        if (fsdDataResult.getStatus().equals("success")) {
                            new AlertDialog.Builder(WebViewActivity.this)
                                    .setMessage("签名已拒绝")
                                    .setPositiveButton("好的", (dialog, which) -> onRefuseDialogConfirmed(dialog, which)).show();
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

                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }
                });
    }

    private void onRefuseDialogConfirmed(DialogInterface dialog, int which) {
        // Reports 200 to the caller, the same code used when the return URL is reached.
        setResult(200);
        finish();
    }


    /**
     * Shown or hidden in onPageStarted, depending on which page is loading.
     */
    private ConstraintLayout bottomLayout;

    private void requestSign() {
        getLoadingDialog().show();
        RetrofitUtil.createApiService()
                .getSignUrl(RetrofitUtil.ReturnUrl, getIntent().getStringExtra("id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PreviewAgreementUrlInfo>() {
                    @Override
                    public void onNext(PreviewAgreementUrlInfo agreementUrlInfo) {
                        // Loads in the existing WebView, so onPageStarted updates the title and
                        // the bottom bar for the signing page.
                        webView.loadUrl(agreementUrlInfo.getUrl());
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

                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }
                });

    }

    private void initViews() {
        backButton = findViewById(R.id.titlebar_back);
        // The back icon becomes a close icon. Its click still goes through onClick to
        // onBackPressed, which walks web history first.
        backButton.setImageResource(R.drawable.lease_title_close);

        webContainer = findViewById(R.id.web_frame);
        bottomLayout = findViewById(R.id.layout_bottom);
        // The WebView is built with the application context and inserted at index 0, so it is
        // drawn beneath the frame's other children.
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView, 0);
        // Settings and the client must be in place before the first loadUrl.
        initWebView();
        webView.loadUrl(getIntent().getStringExtra("url"));
        setTitleBarName(getIntent().getStringExtra("title"));
        System.out.println("------->" + getIntent().getStringExtra("url"));
        // Back clicks are routed to this activity's onClick.
        setBackClickListener(this);

        findViewById(R.id.btn_sign).setOnClickListener(this);
        findViewById(R.id.btn_refuse_sign).setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        WebViewHelper.newInstance().initWebSettings(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("setWebViewClient", "shouldOverrideUrlLoading");
                // The default returns false, so the WebView loads every URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("setWebViewClient", "onPageStarted");
                super.onPageStarted(view, url, favicon);

                // Any URL containing the return address ends the flow. The result is set before
                // finish so the caller receives 200.
                if (url.contains(RetrofitUtil.ReturnUrl)) {
                    setResult(200);
                    finish();
                }

                // Pages are told apart by path substrings. Any other page hides the bar and keeps
                // the current title.
                if (url.contains("openpage/ViewContract.page")) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    setTitleBarName("合同预览");
                } else if (url.contains("openpagec/getSignPageSignimagePc")) {
                    setTitleBarName("签约");
                    bottomLayout.setVisibility(View.GONE);
                } else {

                    bottomLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("setWebViewClient", "onPageFinished");
                // Turns automatic image loading on once a page finishes if the settings had it
                // off, so images appear after the page text.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lease_activity_webview);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history and leaves the activity only when no history
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_back) {
            onBackPressed();
        } else if (id == R.id.titlebar_right) {
        } else if (id == R.id.btn_sign) {
            requestSign();
        } else if (id == R.id.btn_refuse_sign) {
            // Refusing needs confirmation. The negative button has no handler and only closes the
            // dialog.
            new AlertDialog.Builder(this)
                    .setMessage("拒绝签约吗？")
                    .setPositiveButton("拒绝",(dialog, which) -> onRefuseConfirmed(dialog, which))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }


    @Override
    protected void onDestroy() {
        // 结束webview状态
        super.onDestroy();
        // The WebView cache is cleared after the base teardown.
        WebViewHelper.newInstance().clearWebViewCache(this, webView);
    }
}
