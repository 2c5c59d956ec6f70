/*
 * Runs the personal-information step of the loan application. It is a form of text fields,
 * dropdowns and image slots whose saved values are restored from the host activity's local info
 * when the view is created. Each image slot opens a picker, uploads the first chosen picture and
 * shows it in that slot. Dropdown choices are held in fields by the selection callbacks and
 * written to the activity map only in saveResult. Submitting validates the form, runs a real-name
 * check on the typed name and ID number, rebinds the user's SID to them, and only then saves the
 * dropdowns and moves to step 1.
 */
package hence.matrix.lease.ui.fengshudai;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import com.bumptech.glide.Glide;
import com.dorlalin.imageSelector.ImageSelector;
import com.dorlalin.imageSelector.bean.PictureInfo;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import hence.matrix.lease.R;
import hence.matrix.lease.bean.FsdDataResult;
import hence.matrix.lease.retrofit.ErrorHandler;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.lease.view.FsdSpinner;
import hence.matrix.lease.view.RoundImageViewWithHintAndText;
import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.base.BaseFragment;
import hence.matrix.library.bean.FsdLocalInfo;
import hence.matrix.library.bean.UploadResultInfo;
import hence.matrix.library.utils.CommonUtils;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.retrofit2.UploadImagesHelper;
import hence.matrix.library.utils.toast.ToastCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * 类名 : FSDFragmentPersonalInfo.class
 * 描述 : 风书贷个人信息界面
 */
public class FSDFragmentPersonalInfo extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach. onCreateView reads its local info, which works because
     * Android attaches a fragment before creating its view.
     */
    private ApplyForFengShuDaiActivity activity;
    /**
     * Dropdown selections, written only by the callbacks registered in setListener. Each one stays
     * null until its dropdown reports a choice.
     */
    private String marriageStatus;
    private String incomeValue;
    private String usageValue;
    private String sectorValue;
    private String repaymentSourceValue;
    /**
     * Spouse section. Its visibility follows the marriage dropdown and decides whether
     * validateForm also requires the spouse and marryCard images.
     */
    private LinearLayout marriedLayout;
    private EditText nameEdit, codeEdit, spouseNameEdit, spousePhoneEdit;
    private RoundImageViewWithHintAndText myCardBadgeView, myCardHeadView, spouseCardBadgeView, spouseCardHeadView;
    private RoundImageViewWithHintAndText marryCardView, uploadCredit2View, uploadCreditView;
    private RoundImageViewWithHintAndText hkbHomeView, hkbPersonalView;
    private FsdSpinner marrySpinner, incomeSpinner, usageSpinner, sectorSpinner, repaymentSourceSpinner;
    private FsdLocalInfo localInfo;
    private View rootView;

    /**
     * Every view whose saved value setData restores. The key into the saved data is each view's
     * tag, or a dropdown's field, so a new form view must be listed here to be restored.
     */
    int[] viewIds = new int[]{
            R.id.et_fsd_name,R.id.et_fsd_code,
            R.id.et_fsd_name2,R.id.et_fsd_phone2,
            R.id.spinner_income,R.id.spinner_usefor,R.id.spinner_sector,R.id.spinner_repayment_source,
            R.id.spinner_marry,
            R.id.iv_mycard_badge,R.id.iv_mycard_head,
            R.id.iv_spouse_card_badge,R.id.iv_spouse_card_head,
            R.id.iv_upload_marrycard,
            R.id.iv_upload_credit2,
            R.id.iv_hkb_home,
            R.id.iv_hkb_personal,
            R.id.iv_upload_credit
    };

    /**
     * Factory with an empty argument bundle, since the fragment reads no arguments.
     */
    public static FSDFragmentPersonalInfo newInstance() {
        Bundle args = new Bundle();
        FSDFragmentPersonalInfo fragment = new FSDFragmentPersonalInfo();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    /**
     * The order matters: localInfo must be read before setData, and bindViews must fill the view
     * fields before setListener and setData use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lease_fragment_fsd, container, false);
        localInfo = activity.getLocalInfo();
        bindViews(rootView);
        setListener();
        setData();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ApplyForFengShuDaiActivity) context;
    }

    /**
     * Looks up every view kept in a field and routes all image slots plus the submit button to
     * onClick. Any registered id other than the submit button falls into onClick's image-picker
     * branch.
     */
    private void bindViews(View root) {
        marrySpinner = root.findViewById(R.id.spinner_marry);
        marriedLayout = root.findViewById(R.id.ll_hasmarried);
        myCardBadgeView = root.findViewById(R.id.iv_mycard_badge);
        myCardHeadView = root.findViewById(R.id.iv_mycard_head);
        spouseCardBadgeView = root.findViewById(R.id.iv_spouse_card_badge);
        spouseCardHeadView = root.findViewById(R.id.iv_spouse_card_head);
        marryCardView = root.findViewById(R.id.iv_upload_marrycard);
        hkbHomeView = root.findViewById(R.id.iv_hkb_home);
        hkbPersonalView = root.findViewById(R.id.iv_hkb_personal);
        uploadCreditView = root.findViewById(R.id.iv_upload_credit);

        incomeSpinner = root.findViewById(R.id.spinner_income);
        usageSpinner = root.findViewById(R.id.spinner_usefor);
        sectorSpinner = root.findViewById(R.id.spinner_sector);
        repaymentSourceSpinner = root.findViewById(R.id.spinner_repayment_source);

        nameEdit = root.findViewById(R.id.et_fsd_name);
        codeEdit = root.findViewById(R.id.et_fsd_code);
        spouseNameEdit = root.findViewById(R.id.et_fsd_name2);
        spousePhoneEdit = root.findViewById(R.id.et_fsd_phone2);
        uploadCredit2View = root.findViewById(R.id.iv_upload_credit2);

        // 事件监听
        myCardBadgeView.setOnClickListener(this);
        myCardHeadView.setOnClickListener(this);
        spouseCardBadgeView.setOnClickListener(this);
        spouseCardHeadView.setOnClickListener(this);
        marryCardView.setOnClickListener(this);
        hkbHomeView.setOnClickListener(this);
        hkbPersonalView.setOnClickListener(this);
        uploadCreditView.setOnClickListener(this);
        uploadCredit2View.setOnClickListener(this);

        root.findViewById(R.id.btn_fsd_personal).setOnClickListener(this);
    }

    private void verifyIdCard(String name, String code, String date, RoundImageViewWithHintAndText view, String url) {
        activity.getLoadingDialog().showWithText("身份证照片信息校验");
        RetrofitUtil.createApiService().checkIdCardDate(name, code, date)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FsdDataResult>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(FsdDataResult result) {
                        if (result.getStatus().equals("success")) {
                            view.setText(date);
                            Glide.with(FSDFragmentPersonalInfo.this)
                                    .load(url).centerCrop().into(view);
                        } else {
                            ToastCompat.show(result.getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.getLoadingDialog().dismiss();
                        ErrorHandler.toastError2(e);
                    }

                    @Override
                    public void onComplete() {
                        activity.getLoadingDialog().dismiss();
                    }
                });
    }

    /**
     * Checks run in two stages and stop at the first failure. First come the fields checked for
     * everyone: name, ID number format and presence, spouse name, spouse phone presence and
     * format, both myCard images, the credit upload, and both hkb images. If the spouse section is
     * hidden that is enough; if it is visible, both spouse card images, marryCard, the second
     * credit upload and the myCard head image must also pass.
     */
    private boolean validateForm() {
        if (activity.validateView(nameEdit) && CommonUtils.checkIdentityNo(codeEdit) && activity.validateView(codeEdit) &&
                activity.validateView(spouseNameEdit) && activity.validateView(spousePhoneEdit) &&
                CommonUtils.checkPhone(spousePhoneEdit) && activity.validateView(myCardHeadView) &&
                activity.validateView(myCardBadgeView) && activity.validateView(uploadCreditView) &&
                activity.validateView(hkbHomeView) && activity.validateView(hkbPersonalView)) {

            if (marriedLayout.getVisibility() != View.VISIBLE) {
                return true;
            }

            if (marriedLayout.getVisibility() == View.VISIBLE && activity.validateView(spouseCardHeadView)
                    && activity.validateView(spouseCardBadgeView) && activity.validateView(marryCardView)
                    && activity.validateView(uploadCredit2View) && activity.validateView(myCardHeadView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the typed ID number and name with the app channel. Success, or a 400 reporting that
     * the user is already verified, sets localInfo status to 1, saves it and continues with
     * bindIdentity while the loading dialog stays up. Every other outcome dismisses the dialog and
     * shows a message.
     */
    private void verifyRealName() {
        activity.getLoadingDialog().showWithText("实名认证中");
        String fix_code = CommonUtils.getText(codeEdit);
        String fix_name = CommonUtils.getText(nameEdit);
        RetrofitUtil.createApiService().fsdCheckTwo(fix_code, fix_name, RetrofitUtil.CHANNEL)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<FsdDataResult<String>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(FsdDataResult<String> result) {
                // This check reads getResult(), not a status field, for the "success" value.
                if (result.getResult().equals("success")) {
                    localInfo.setStatus(1);
                    activity.saveLocalInfo(localInfo);
                    bindIdentity();
                } else {
                    activity.getLoadingDialog().dismiss();
                    ToastCompat.show(result.getErrorMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                activity.getLoadingDialog().dismiss();
                // Only 400 responses have their body parsed as ErrorHandler.ErrorMsg JSON. Other
                // HTTP codes show the exception message, and non-HTTP errors go to
                // ErrorHandler.toastError.
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    if (httpException.code() == 400) {
                        // If the body cannot be read or parsed, or lacks the error fields, the
                        // message of the resulting exception is shown instead.
                        try {
                            String errorBody = httpException.response().errorBody().string();
                            ErrorHandler.ErrorMsg msg = new Gson().fromJson(errorBody, ErrorHandler.ErrorMsg.class);
                            final ErrorHandler.ErrorMsg.ErrorBean error = msg.getError();
                            if (error.getCode().equals("1044531")
                                    && error.getDescription().contains("用户已实名")) {
                                // 用户已实名，直接绑定帐号
                                localInfo.setStatus(1);
                                activity.saveLocalInfo(localInfo);
                                bindIdentity();

                            } else {
                                ToastCompat.show(error.getDescription());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            ToastCompat.show(e1.getMessage());
                        }
                    } else {
                        ToastCompat.show(httpException.getMessage());
                    }

                } else {
                    ErrorHandler.toastError(e);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Restores saved values and is skipped when there is no local info or map. EditTexts use their
     * tag as the map key. Image slots pass their tag to activity.getUploadedFileUrl and get that
     * URL both as text and as the loaded image. Dropdowns use their field name as the key.
     */
    private void setData() {
        if (localInfo != null && localInfo.getMap() != null) {
            Map<String, String> infoMap = localInfo.getMap();
            for (int tag : viewIds) {
                View view = rootView.findViewById(tag);
                if (view instanceof EditText) {
                    ((EditText) view).setText(infoMap.get(view.getTag()));
                } else if (view instanceof RoundImageViewWithHintAndText) {
                    String hint = (String) view.getTag();
                    String s = activity.getUploadedFileUrl(hint);
                    RoundImageViewWithHintAndText customImageView = (RoundImageViewWithHintAndText) view;
                    customImageView.setText(s);
                    // The placeholder depends on the slot: head slots get the card-head drawable,
                    // badge slots get the card-badge drawable, and every other slot gets
                    // com_nota_yyzz.
                    if (tag == R.id.iv_mycard_head || tag == R.id.iv_spouse_card_head) {
                        Glide.with(view).load(s).centerCrop()
                                .placeholder(R.drawable.com_nota_card_head)
                                .into(customImageView);
                    } else if (tag == R.id.iv_mycard_badge || tag == R.id.iv_spouse_card_badge) {
                        Glide.with(view).load(s).centerCrop()
                                .placeholder(R.drawable.com_nota_card_badge)
                                .into(customImageView);
                    } else {
                        Glide.with(view).load(s).centerCrop()
                                .placeholder(R.drawable.com_nota_yyzz)
                                .into(customImageView);
                    }
                } else if (view instanceof FsdSpinner) {
                    ((FsdSpinner) view).setSelectedValue(infoMap.get(((FsdSpinner) view).getField()));
                }
            }
        }

        // The SID is read as prefix_name_code. For example, "u1_NAME_ID" fills the name with
        // "NAME" and the code with "ID" and disables both fields. An SID without "_" leaves both
        // fields editable.
        String sid = LocalData.getInstance().getUserInfo().getSID();
        if (sid.contains("_")) {
            String[] infos = sid.split("_");
            nameEdit.setText(infos[1]);
            codeEdit.setText(infos[2]);
            nameEdit.setEnabled(false);
            codeEdit.setEnabled(false);
        }
    }

    /**
     * Final step of submit, run from the SID bind callback. It writes the five dropdown values
     * into the activity map under each dropdown's field, moves to step 1 and sets the activity
     * result to 100.
     */
    private void saveResult() {
        activity.putMapValue(marrySpinner.getField(), marriageStatus);
        activity.putMapValue(incomeSpinner.getField(), incomeValue);
        activity.putMapValue(usageSpinner.getField(), usageValue);
        activity.putMapValue(sectorSpinner.getField(), sectorValue);
        activity.putMapValue(repaymentSourceSpinner.getField(), repaymentSourceValue);

        ((ApplyForFengShuDaiActivity) getActivity()).goToStep(1.0f);
        getActivity().setResult(100);
    }

    /**
     * Upload callback. The slot's text becomes the URL returned by the upload, while the picture
     * shown is loaded from the picked picture's own URL.
     */
    private void showUploadedImage(View view, ArrayList picInfos, UploadResultInfo info) {
        ((BaseActivity) getActivity()).getLoadingDialog().dismiss();
        RoundImageViewWithHintAndText customImageView = (RoundImageViewWithHintAndText) view;
        customImageView.setText(info.getUrl());
        PictureInfo pictureInfo = (PictureInfo) picInfos.get(0);
        Glide.with(FSDFragmentPersonalInfo.this)
                .load(pictureInfo.getUrl()).centerCrop()
                .placeholder(R.drawable.com_nota_yyzz)
                .into(customImageView);
    }

    /**
     * Uploads only the first picked picture, passing the user's SID, and shows it on the clicked
     * slot when the upload finishes. The return type is Unit because the method serves as the
     * picker's result callback.
     */
    private Unit uploadImage(View view, ArrayList picInfos) {
        UploadImagesHelper.getInstance().uploadImages(getContext(), "",
                ((PictureInfo) picInfos.get(0)).getUrl(), LocalData.getInstance().getUserInfo().getSID(),
                info -> showUploadedImage(view, picInfos, info));
        return null;
    }

    /**
     * The submit button validates and then starts the real-name check. Any other registered view
     * is an image slot, so it opens the picker with the result bound to that slot, v.
     */
    @Override
    public void onClick(View v) {
        int tag = v.getId();
        if (tag == R.id.btn_fsd_personal) {
            if (validateForm()) {
                verifyRealName();
            }
        } else {
            ImageSelector.INSTANCE.openSelector(getActivity(), null,
                    false, 1, -1, -1, com.zhihu.matisse.MimeType.ofImage(), -1,
                    null, picInfos -> uploadImage(v, picInfos));
        }
    }

    // 下拉框选中回调
    private void setIncomeValue(String incomeValue) {
        this.incomeValue = incomeValue;
    }

    private void setUsageValue(String usageValue) {
        this.usageValue = usageValue;
    }

    private void setSectorValue(String sectorValue) {
        this.sectorValue = sectorValue;
    }

    private void setRepaymentSourceValue(String repaymentSourceValue) {
        this.repaymentSourceValue = repaymentSourceValue;
    }

    /**
     * "married" shows the spouse section, and any other value hides it with GONE, which drops the
     * spouse image checks from validateForm.
     */
    private void setMarriageStatus(String status) {
        marriageStatus = status;
        marriedLayout.setVisibility(status.equals("married") ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the SID by keeping its first segment and replacing the rest with the form's name
     * and ID number. For example, "u1_OLD_OLDID" with name N and code C becomes "u1_N_C".
     * saveResult is called only from this bind callback.
     */
    public void bindIdentity() {

        String sid = LocalData.getInstance().getUserInfo().getSID();
        String[] info = sid.split("_");
        final String newSID = info[0] + "_" + CommonUtils.getText(nameEdit) + "_" + CommonUtils.getText(codeEdit);
        final FsdLoginHelper fsdLoginHelper = new FsdLoginHelper(activity);
        fsdLoginHelper.bindSid(newSID, () -> saveResult());
    }

    /**
     * Each dropdown reports its choice into the matching field, and the marriage dropdown also
     * toggles the spouse section.
     */
    public void setListener() {
        marrySpinner.setMyOnItemSelectedListener(this::setMarriageStatus);
        incomeSpinner.setMyOnItemSelectedListener(this::setIncomeValue);
        usageSpinner.setMyOnItemSelectedListener(this::setUsageValue);
        sectorSpinner.setMyOnItemSelectedListener(this::setSectorValue);
        repaymentSourceSpinner.setMyOnItemSelectedListener(this::setRepaymentSourceValue);
    }
}
