/*
 * Runs a three-page application flow in a ViewPager: a personal-info page, a company page and a
 * completion page, with a TabLayout that only shows progress. The draft is one FsdLocalInfo taken
 * from the stored UserInfo in onCreate. The fragments read it through getLocalInfo and write
 * fields through validateView, putMapValue and putUploadedFile, keyed by each view's tag. goToStep
 * moves the pager and raises the stored step, and saveLocalInfo writes the draft back to
 * LocalData, which finish does every time.
 */
package hence.matrix.lease.ui.fengshudai;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import com.google.android.material.tabs.TabLayout;
import com.dorlalin.imageSelector.ImageSelector;

import hence.matrix.lease.R;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.lease.view.RoundImageViewWithHintAndText;
import hence.matrix.library.adapter.MyPagerAdapter;
import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.base.BaseFragment;
import hence.matrix.library.bean.FsdLocalInfo;
import hence.matrix.library.bean.UserInfo;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.toast.ToastCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/lease/FengShuDaiActivity")
public class ApplyForFengShuDaiActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    /**
     * setupTabs indexes this and tabIcons by page position, so both need one entry per adapter
     * page, three here.
     */
    private String[] tabTitles = {"个人信息", "企业信息", "完成"};
    private FSDFragmentPersonalInfo personalInfoFragment;
    private FSDFragmentCompany companyFragment;
    /**
     * Read from the launching intent, defaulting to true; the fragments query it through
     * isPersonal() to hide company-only fields and to choose which views the next button checks.
     */
    private boolean isPersonal;
    private FsdLocalInfo localInfo;

    public List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private int[] tabIcons = {R.drawable.lease_selector_fsd1, R.drawable.lease_selector_fsd2, R.drawable.lease_selector_fsd3};

    @Override
    public void finish() {
        super.finish();
        // Saving after super.finish means the draft is persisted on every exit path, including the
        // title bar back button and back from the first page.
        saveLocalInfo(localInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to ImageSelector so a selector opened from a fragment can deliver the
        // picked images; note its argument order puts requestCode last.
        ImageSelector.INSTANCE.onActivityResult(this, resultCode, data, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Back walks back through the nested pages instead of leaving at once; on the completion
        // page no case matches, so back does nothing there.
        switch (viewPager.getCurrentItem()) {
            case 0:
                super.onBackPressed();
                break;

            case 1:
                // On the company page, back first returns its inner pager to page 0; only from
                // inner page 0 does it go back to the personal page.
                if (getCompanyFragment().getCurrentPage() == 0) {
                    viewPager.setCurrentItem(0);
                } else {
                    getCompanyFragment().setCurrentPage(0);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lease_activity_apply_for_fsd);
        tabLayout = (TabLayout) findViewById(R.id.tab_fsd);
        viewPager = (ViewPager) findViewById(R.id.viewpager_fsd);
        setTitleBarName("填写信息");
        setBackClickListener(v -> onBackClicked(v));
        // The draft must be loaded before initFragments, because the fragments read it through
        // getLocalInfo when their views are created.
        localInfo = LocalData.getInstance().getUserInfo().getFsdLocalInfo();
        isPersonal = getIntent().getBooleanExtra("isPersonal", true);
        // The sub product code follows the intent flag, so a missing extra selects the personal
        // product.
        localInfo.setSubProductCode(isPersonal ? RetrofitUtil.PRODUCT_PERSON : RetrofitUtil.PRODUCT_COMPANY);
        initFragments();
        onPostSetup();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onPostSetup() {
    }

    private void setupTabs(MyPagerAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // setupWithViewPager has already created one tab per adapter page, so getTabAt returns
            // a tab for every index below getCount.
            tabLayout.getTabAt(i).setCustomView(R.layout.lease_tab_item);
            TextView textView = (TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_text);
            // The first tab is marked selected by hand, because the listener added below only
            // fires on later selection changes.
            if (i == 0) {
                textView.setSelected(true);
            }
            textView.setText(tabTitles[i]);
            textView.setCompoundDrawablesWithIntrinsicBounds(tabIcons[i], 0, 0, 0);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View v = tab.getCustomView().findViewById(R.id.tab_text);
                v.setSelected(true);
                // Tabs are not clickable, so selection changes come from the pager through
                // setupWithViewPager; this keeps the pager and the custom view state in step.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView().findViewById(R.id.tab_text);
                v.setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void goToStep(float step) {
        // The stored step only rises, and the int cast drops the fraction: goToStep(1.1f) stores
        // 1.1 and shows page 1, and a later goToStep(1.0f) keeps 1.1 but still shows page 1.
        if (step > localInfo.getStep()) {
            localInfo.setStep(step);
        }
        viewPager.setCurrentItem((int) step);
    }

    /**
     * Stops at the first empty value, showing the view's hint as a toast and returning false; a
     * filled value is recorded under the view's tag. Views of any other type pass with true and
     * store nothing.
     */
    public boolean validateView(View view) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            String text = editText.getText().toString().trim();
            if (text.length() == 0) {
                ToastCompat.show(editText.getHint().toString());
                view.requestFocus();
                return false;
            }
            putMapValue((String) view.getTag(), text);
        } else if (view instanceof RoundImageViewWithHintAndText) {
            RoundImageViewWithHintAndText image = (RoundImageViewWithHintAndText) view;
            String text = image.getText().trim();
            if (text.length() == 0) {
                ToastCompat.show(image.getHint());
                return false;
            }
            // The stored name is the hint with the prefix "请上传" removed, so a hint set by
            // onProveChecked to that prefix plus a radio label yields just the label.
            putUploadedFile((String) view.getTag(), text, image.getHint().replace("请上传", ""));
        }
        return true;
    }

    public FSDFragmentCompany getCompanyFragment() {
        return companyFragment;
    }

    public FsdLocalInfo getLocalInfo() {
        return localInfo;
    }

    public String getUploadedFileName(String key) {
        Map<String, String> oneFileInfo = new HashMap<>();
        // An absent key gives a null JSON string, which Gson turns into a null map, so this
        // returns an empty string.
        oneFileInfo = new Gson().fromJson(localInfo.getMap().get(key), oneFileInfo.getClass());
        if (oneFileInfo == null) {
            return "";
        }
        return oneFileInfo.get("field_file_name");
    }

    public String getUploadedFileUrl(String key) {
        Map<String, String> oneFileInfo = new HashMap<>();
        oneFileInfo = new Gson().fromJson(localInfo.getMap().get(key), oneFileInfo.getClass());
        if (oneFileInfo == null) {
            return "";
        }
        return oneFileInfo.get("field_file_url");
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public boolean isPersonal() {
        return isPersonal;
    }

    public void initFragments() {
        personalInfoFragment = FSDFragmentPersonalInfo.newInstance();
        companyFragment = FSDFragmentCompany.newInstance();
        fragments.add(personalInfoFragment);
        fragments.add(companyFragment);
        fragments.add(FsdFragmentApplySuccess.newInstance("资料已成功上传", "我们会在2-5个工作日内完成审核，并且以短信形式通知到您"));
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // This must follow setupWithViewPager, which creates the tab views that it makes
        // unclickable inside the strip at child 0.
        disableTabClicks();
        setupTabs(pagerAdapter);
    }

    // Stores the file's url and display name as a JSON object under the given key
    public void putUploadedFile(String key, String url, String name) {
        Map<String, String> oneFileInfo = new HashMap<>();
        oneFileInfo.put("field_file_url", url);
        oneFileInfo.put("field_file_name", name);
        putMapValue(key, new Gson().toJson(oneFileInfo));
    }

    public void putMapValue(String key, String value) {
        localInfo.getMap().put(key, value);
    }

    public void saveLocalInfo(FsdLocalInfo info) {
        // Replacing the field means later reads through getLocalInfo see the object that was just
        // saved.
        this.localInfo = info;
        UserInfo userInfo = LocalData.getInstance().getUserInfo();
        userInfo.setFsdLocalInfo(info);
        LocalData.getInstance().setUserInfo(userInfo);
    }

    // Tabs only reflect progress; switching pages is done by the steps themselves
    public void disableTabClicks() {
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(false);
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
