/*
 * Runs the last step of the loan application. It hosts an image picker as a child fragment, with a
 * header and a footer that holds back and submit buttons, and then submits the collected
 * application. Pressing submit first uploads the picked images. Once their URLs come back,
 * submitCreditApplication builds one request map from the activity's saved local info and posts
 * it, and only a success code there triggers submitLoan2 with the same map. The host activity's
 * loading dialog is shown when submission starts and is dismissed on each failure branch or when
 * the second call completes.
 */
package hence.matrix.lease.ui.fengshudai;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;

import com.dorlalin.imageSelector.bean.MultiImagesInfo;
import com.dorlalin.imageSelector.ui.MultiImageSelectFragment;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import hence.matrix.lease.R;
import hence.matrix.lease.bean.FsdCreditInfo;
import hence.matrix.lease.bean.FsdDataResult;
import hence.matrix.lease.retrofit.ErrorHandler;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.library.base.BaseFragment;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.bean.FsdLocalInfo;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.toast.ToastCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * 类名 : FSDFragmentCompanyInfoSelective.class
 * 描述 : 风书贷企业信息界面
 */
public class FSDFragmentCompanyInfoSelective extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach before any view or click code runs. It supplies the loading
     * dialog, the local info, the company pager and step navigation.
     */
    private ApplyForFengShuDaiActivity activity;
    private MultiImageSelectFragment imageSelectFragment;
    /**
     * Handed to the picker when it is created, and read again in the upload callback.
     */
    private ArrayList<MultiImagesInfo> imageList;

    /**
     * Factory with an empty argument bundle, since the fragment reads no arguments.
     */
    public static FSDFragmentCompanyInfoSelective newInstance() {
        Bundle args = new Bundle();
        FSDFragmentCompanyInfoSelective fragment = new FSDFragmentCompanyInfoSelective();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lease_fragment_fsd_company_selective, container, false);
        initViews();
        return root;
    }

    /**
     * Called from onCreateView before the root is returned. The picker is put into frame_second
     * through a child-fragment transaction, and the header and footer are passed to it through
     * setHeaderViewAndFooterView.
     */
    private void initViews() {
        imageList = new ArrayList<>();
        imageSelectFragment = MultiImageSelectFragment.Companion.newInstance(imageList);
        getChildFragmentManager().beginTransaction().replace(R.id.frame_second, imageSelectFragment).commit();
        View header = getLayoutInflater().inflate(R.layout.lease_fsd_sel_header, null);
        View footer = getLayoutInflater().inflate(R.layout.lease_fsd_footview, null);
        Button next = footer.findViewById(R.id.btn_fsd_next);
        // The footer layout's next button is relabelled as the final submit for this step.
        next.setText("提交");
        next.setOnClickListener(this);
        footer.findViewById(R.id.btn_fsd_pre).setOnClickListener(this);
        imageSelectFragment.setHeaderViewAndFooterView(header, footer);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by any other activity.
        activity = (ApplyForFengShuDaiActivity) context;
    }

    /**
     * Second request of the submission. It sends the same map built in submitCreditApplication,
     * and only after the first request returned RESULT_OK. A "success" status moves the flow to
     * step 2, and any other status shows the server message.
     */
    private void submitLoan2(HashMap<String, Object> extMap) {
        RetrofitUtil.createApiService().submitLoan(extMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<FsdDataResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Added to the base fragment's compositeDisposable together with the other
                // requests of this fragment.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(FsdDataResult result) {
                if (result.getStatus().equals("success")) {
                    activity.goToStep(2.0f);
                } else {
                    ToastCompat.show(result.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                activity.getLoadingDialog().dismiss();
                ErrorHandler.toastError(e);
            }

            @Override
            public void onComplete() {
                activity.getLoadingDialog().dismiss();
            }
        });
    }

    /**
     * Runs after the images have uploaded. It saves the current local info back through the
     * activity, turns every map entry into a field bean, and posts the application wrapped as a
     * token plus JSON content.
     */
    private void submitCreditApplication() {
        activity.getLoadingDialog().show();
        FsdLocalInfo localInfo = activity.getLocalInfo();
        activity.saveLocalInfo(localInfo);
        Map<String, String> map = localInfo.getMap();
        ArrayList<FsdCreditInfo.FieldsBean> fields = new ArrayList<>();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            // Values containing "field_file_url" are JSON text, so they are parsed into a map and
            // sent as a nested object; every other value, such as "abc", stays a plain string.
            if (entry.getValue().contains("field_file_url")) {
                fields.add(new FsdCreditInfo.FieldsBean(entry.getKey(), new Gson().fromJson
                        (entry.getValue(), new HashMap<String, Object>().getClass())));
            } else {
                fields.add(new FsdCreditInfo.FieldsBean(entry.getKey(), entry.getValue()));
            }
        }

        FsdCreditInfo creditInfo = new FsdCreditInfo();
        creditInfo.setFields(fields);
        // Top-level request body, which is also passed on unchanged to submitLoan2 as extMap.
        HashMap<String, Object> submit = new HashMap<>();
        submit.put("extMap", creditInfo);
        submit.put("processKey", "credit_flow");
        submit.put("applyAmount", localInfo.getApplyAmount());
        submit.put("applyNumber", localInfo.getCertificateNumber());
        submit.put("creditFlag", "true");
        // The certificate number and full name come from the entries keyed "22" and "20" in the
        // saved form map, and are null if those entries are absent.
        submit.put("certificateNumber", map.get("22"));
        // Both the login name and the mobile phone take the logged-in user's phone number.
        submit.put("loginName", LocalData.getInstance().getUserInfo().getTel());
        submit.put("fullname", map.get("20"));
        submit.put("mobilePhone", LocalData.getInstance().getUserInfo().getTel());
        submit.put("applyRepayType", "DBDX");
        submit.put("subProductCode", localInfo.getSubProductCode());
        submit.put("applyChannel", RetrofitUtil.CHANNEL);
        final HashMap<String, Object> extMap = submit;
        HashMap<String, Object> creditMap = new HashMap<>();
        // The credit endpoint does not take the map directly; it gets the user's token and the
        // whole submit map serialised to one JSON string under "Content".
        creditMap.put("Token", LocalData.getInstance().getUserInfo().getToken());
        creditMap.put("Content", new Gson().toJson(submit));
        RetrofitUtil.createApiService().submmitCreditLoanApplication(creditMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(DataResult result) {
                // Only RESULT_OK chains into submitLoan2, and the loading dialog stays up so that
                // the second call can dismiss it.
                if (DataResult.RESULT_OK.equals(result.getRescode())) {
                    submitLoan2(extMap);
                } else {
                    ToastCompat.show(result.getMsg());
                    activity.getLoadingDialog().dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorHandler.toastError(e);
                activity.getLoadingDialog().dismiss();
            }

            // Left empty because on success the dialog belongs to submitLoan2, which dismisses it.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Back returns the company pager to page 0, while submit uploads the images and then submits.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_fsd_pre) {
            activity.getCompanyFragment().setCurrentPage(0);
        } else if (i == R.id.btn_fsd_next) {
            // Images are uploaded with the "public-read" setting. Submission starts only from
            // onGetImageUrl, so nothing is sent unless that callback fires.
            imageSelectFragment.upLoadImages1(new MultiImageSelectFragment.GetImagesListener() {
                @Override
                public void onGetImageLocalUrl(@Nullable ArrayList<MultiImagesInfo> localImageUrl) {

                }

                @Override
                public void onGetImageUrl(@Nullable ArrayList<MultiImagesInfo> netImageUrl) {
                    // 遍历各类型图片的上传地址
                    for (int i = 0; i < imageList.size(); i++) { // 各个类型图片
                        for (int j = 0; j < imageList.get(i).getPicList().size(); j++) {
                            imageList.get(i).getPicList().get(j).getUrl().length();
                        }
                    }

                    // 提交
                    submitCreditApplication();
                }

                @Override
                public void onGetImageUrlFailed() {

                }
            }, null, "public-read");
        }
    }
}
