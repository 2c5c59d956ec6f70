/*
 * Shows the required step of the company page: a credit-code field, three single images uploaded
 * one at a time, and grouped photos held by an embedded multi-image selector whose header and
 * footer are inflated views. Picking an image previews it, uploads it and stores the returned url
 * as the view's text. The next button validates through the activity, uploads the grouped photos
 * and writes each one under a numbered key, then raises the step and opens the optional page. When
 * the stored step is past 1, the saved values are written back into the views.
 */
package hence.matrix.lease.ui.fengshudai;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zhihu.matisse.MimeType;

import com.bumptech.glide.Glide;
import com.dorlalin.imageSelector.ImageSelector;
import com.dorlalin.imageSelector.bean.MultiImagesInfo;
import com.dorlalin.imageSelector.bean.PictureInfo;
import com.dorlalin.imageSelector.ui.MultiImageSelectFragment;

import hence.matrix.lease.R;
import hence.matrix.lease.view.FsdSpinner;
import hence.matrix.lease.view.RoundImageViewWithHintAndText;
import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.base.BaseFragment;
import hence.matrix.library.bean.FsdLocalInfo;
import hence.matrix.library.bean.UploadResultInfo;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.RegexCreditCode;
import hence.matrix.library.utils.retrofit2.UploadImagesHelper;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

public class FSDFragmentCompanyInfoNecessary extends BaseFragment implements View.OnClickListener {

    /**
     * setData restores exactly these views, and each view's tag is its key in the draft map.
     */
    private int[] requiredViewIds = {R.id.et_fsd_communitycode, R.id.iv_yyzz, R.id.iv_gzsmj,R.id.iv_upload_prove};

    private View headView;
    private ApplyForFengShuDaiActivity activity;
    private MultiImageSelectFragment imageSelectFragment;
    private EditText communityCodeInput;
    private RadioGroup proveRadioGroup;
    private RoundImageViewWithHintAndText licenseImageView;
    private RoundImageViewWithHintAndText photoImageView;
    private RoundImageViewWithHintAndText proveImageView;
    private FsdLocalInfo localInfo;
    private ArrayList<MultiImagesInfo> images;
    /**
     * These counters give consecutive keys to each photo kind during one save; they are reset at
     * the start of every save.
     */
    private int publicPhotoCount;
    private int staffPhotoCount;

    public FSDFragmentCompanyInfoNecessary() {
    }

    public static FSDFragmentCompanyInfoNecessary newInstance() {
        FSDFragmentCompanyInfoNecessary fragment = new FSDFragmentCompanyInfoNecessary();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        images = new ArrayList<>();

        // The same images list is passed to the selector and refilled by setData, so restored
        // pictures reach the selector through it.
        imageSelectFragment = MultiImageSelectFragment.Companion.newInstance(images);
        getChildFragmentManager().beginTransaction().replace(R.id.frame_first, imageSelectFragment).commit();


        headView = getLayoutInflater().inflate(R.layout.lease_fsd_headview, null);
        // The company-only section is hidden in personal mode, which matches the next button
        // checking only the proof image there.
        headView.findViewById(R.id.layout_only_company_need).setVisibility(activity.isPersonal() ? View.GONE : View.VISIBLE);
        proveImageView = (RoundImageViewWithHintAndText) headView.findViewById(R.id.iv_upload_prove);
        licenseImageView = (RoundImageViewWithHintAndText) headView.findViewById(R.id.iv_yyzz);
        photoImageView = (RoundImageViewWithHintAndText) headView.findViewById(R.id.iv_gzsmj);
        communityCodeInput = (EditText) headView.findViewById(R.id.et_fsd_communitycode);
        proveRadioGroup = (RadioGroup) headView.findViewById(R.id.rg_fsd_prove);
        proveImageView.setOnClickListener(this);
        licenseImageView.setOnClickListener(this);
        photoImageView.setOnClickListener(this);

        View footView = getLayoutInflater().inflate(R.layout.lease_fsd_footview, null);
        footView.findViewById(R.id.btn_fsd_next).setOnClickListener(this);
        footView.findViewById(R.id.btn_fsd_pre).setOnClickListener(this);
        // The head and foot views live inside the selector as its header and footer, so their
        // children are found through headView rather than the fragment's root view.
        imageSelectFragment.setHeaderViewAndFooterView(headView, footView);

        proveRadioGroup.setOnCheckedChangeListener((radiogroup, i) -> onProveChecked(radiogroup, i));
    }

    private void setData() {
        Map<String, String> map = localInfo.getMap();
        for (int viewId : requiredViewIds) {
            View view = headView.findViewById(viewId);
            if (view instanceof EditText) {
                ((EditText) view).setText(map.get(view.getTag()));
            } else if (view instanceof RoundImageViewWithHintAndText) {
                String url = activity.getUploadedFileUrl((String) view.getTag());
                ((RoundImageViewWithHintAndText) view).setText(url);
                // Glide shows the placeholder while the stored url loads.
                Glide.with(view).load(url).centerCrop().placeholder(R.drawable.com_nota_yyzz).into((RoundImageViewWithHintAndText) view);
                // The proof image's stored name is the label of the chosen radio button
                if (view.getTag().equals("205")) {
                    String selectedProveName = activity.getUploadedFileName("205");
                    for (int i = 0; i < proveRadioGroup.getChildCount(); i++) {
                        if (((RadioButton) proveRadioGroup.getChildAt(i)).getText().equals(selectedProveName)) {
                            proveRadioGroup.check(proveRadioGroup.getChildAt(i).getId());
                            break;
                        }
                    }
                }
            } else if (view instanceof FsdSpinner) {
                FsdSpinner spinner = (FsdSpinner) view;
                spinner.setSelectedValue(map.get(spinner.getField()));
            }
        }

        // The picture lists are cleared first so that a repeated restore does not add the same
        // pictures twice.
        for (MultiImagesInfo info : images) {
            info.getPicList().clear();
        }
        // Photo keys; the stored name ends with "_<group index>_<picture index>"
        for (int i = 1425; i < 1438; i++) {
            String name = activity.getUploadedFileName("" + i);
            if (!name.contains("_")) {
                continue;
            }
            // For a stored name ending in "_2_0", the split gives group index 2 and picture index
            // 0.
            int arrId = Integer.parseInt(name.split("_")[1]);
            int index = Integer.parseInt(name.split("_")[2]);
            // Keys were written in group then picture order, so each group's pictures come back
            // with ascending indexes and every add(index) lands at the end of its list, e.g. keys
            // 1425 "_0_0" and 1426 "_0_1".
            images.get(arrId).getPicList().add(index, new PictureInfo(activity.getUploadedFileUrl("" + i)));
        }
        imageSelectFragment.setList(images);
    }


    private void onUploadSuccess(View view, ArrayList<PictureInfo> it, UploadResultInfo resultInfo) {
        ((BaseActivity) getActivity()).getLoadingDialog().dismiss();
        ((RoundImageViewWithHintAndText) view).setText(resultInfo.getUrl());
        Glide.with(this).load(it.get(0).getUrl()).centerCrop().into((RoundImageViewWithHintAndText) view);
    }

    private Unit uploadImage(View view, ArrayList<PictureInfo> it) {
        // The local picture is previewed at once, before the upload finishes.
        Glide.with(getContext()).load(it.get(0).getUrl()).centerCrop().into((RoundImageViewWithHintAndText) view);
        UploadImagesHelper.getInstance().uploadImages(getContext(), "", it.get(0).getUrl(), LocalData.getInstance().getUserInfo().getSID(), result -> onUploadSuccess(view, it, result));
        return null;
    }

    private void onProveChecked(RadioGroup radioGroup, int i) {
         // The hint becomes the prefix plus the chosen label; validateView later strips the prefix
         // to store the label as the file name, and setData matches it to restore the checked
         // button.
         proveImageView.setHint("请上传" + ((RadioButton)radioGroup.findViewById(i)).getText());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be ApplyForFengShuDaiActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (ApplyForFengShuDaiActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Personal mode checks only the proof image. Company mode checks the credit code first,
        // then each required view in turn, stopping at the first failure, where validateView has
        // already shown the hint.
        if (v.getId() == R.id.btn_fsd_next) {
            if (activity.isPersonal()) {
                if (!activity.validateView(proveImageView)) {
                    return;
                }
            } else {
                if (!RegexCreditCode.isCreditCode(communityCodeInput)) {
                    return;
                } else if (!activity.validateView(communityCodeInput)) {
                    return;
                } else if (!activity.validateView(licenseImageView)) {
                    return;
                } else if (!activity.validateView(photoImageView)) {
                    return;
                } else if (!activity.validateView(proveImageView)) {
                    return;
                }
            }
            imageSelectFragment.upLoadImages1(new MultiImageSelectFragment.GetImagesListener() {
                @Override
                public void onGetImageUrl(@Nullable ArrayList<MultiImagesInfo> list) {
                    publicPhotoCount = 0;
                    staffPhotoCount = 0;
                    // Keys 1425 to 1437 are cleared before they are rewritten, so photos removed
                    // since the last save do not stay in the draft.
                    for (int i = 1425; i < 1438; i++) {
                        activity.getLocalInfo().getMap().remove("" + i);
                    }
                    // Staff contact photos (group id 7) are stored from key 1435, site photos from key 1425
                    for (int i = 0; i < images.size(); i++) {
                        for (int j = 0; j < images.get(i).getPicList().size(); j++) {
                            if (images.get(i).getId() == 7) {
                                activity.putUploadedFile("" + (staffPhotoCount + 1435), images.get(i).getPicList().get(j).getUrl(), "员工通讯录照片" + "_" + i + "_" + j);
                                staffPhotoCount++;
                            } else {
                                activity.putUploadedFile("" + (publicPhotoCount + 1425), images.get(i).getPicList().get(j).getUrl(), "场地办公照片" + "_" + i + "_" + j);
                                publicPhotoCount++;
                            }
                        }
                    }
                    // After storing the keys: the dialog closes, step 1.1 is recorded and the
                    // outer pager stays on page 1, the draft is saved, and the inner pager moves
                    // to the optional page.
                    activity.getLoadingDialog().dismiss();
                    activity.goToStep(1.1f);
                    activity.saveLocalInfo(localInfo);
                    activity.getCompanyFragment().setCurrentPage(1);
                }

                @Override
                public void onGetImageLocalUrl(@Nullable ArrayList<MultiImagesInfo> list) {

                }

                @Override
                public void onGetImageUrlFailed() {
                    // On upload failure only the dialog closes, and the page stays as it is with
                    // its keys already cleared.
                    activity.getLoadingDialog().dismiss();
                }
            }, null, "public-read");

        } else if (v.getId() == R.id.btn_fsd_pre) {
            // The previous button returns the outer pager to the personal page.
            activity.getViewPager().setCurrentItem(0);
        } else {
            // Only the three image views and the two buttons have this listener, so this branch
            // opens the selector for one image for the clicked image view.
            ImageSelector.INSTANCE.openSelector(getActivity(), null, false, 1, -1, -1, MimeType.ofImage(), -1, null, pictureInfos -> {
                uploadImage(v, (ArrayList<PictureInfo>) pictureInfos);
                return null;
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lease_fragment_fsd_company_necessary, container, false);
        // initViews uses the activity field, which is set in onAttach, so it can only run after
        // attach.
        initViews();
        localInfo = activity.getLocalInfo();
        // Values are restored only once this page has been passed, for example when the stored
        // step is 1.1 after its next button.
        if (localInfo.getStep() > 1) {
            setData();
        }
        return view;
    }
}
