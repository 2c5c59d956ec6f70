/*
 * Nests a second CustomViewPager inside the company page of the parent flow, holding a
 * required-info page and an optional-info page. The activity's back handling and the required
 * page's next button move between them through getCurrentPage and setCurrentPage, which use the
 * pager created in onCreateView.
 */
package hence.matrix.lease.ui.fengshudai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hence.matrix.lease.R;
import hence.matrix.library.adapter.MyPagerAdapter;
import hence.matrix.library.base.BaseFragment;
import hence.matrix.library.ui.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class FSDFragmentCompany extends BaseFragment {

    private CustomViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    public List<BaseFragment> fragments = new ArrayList<>();
    private String[] tabTitles = {"必填", "选填"};

    public FSDFragmentCompany() {
    }

    public static FSDFragmentCompany newInstance() {
        FSDFragmentCompany fragment = new FSDFragmentCompany();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentPage(int currentPage) {
        viewPager.setCurrentItem(currentPage);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fsdfragment_company, container, false);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager_fsd_company);
        fragments.add(FSDFragmentCompanyInfoNecessary.newInstance());
        fragments.add(FSDFragmentCompanyInfoSelective.newInstance());
        // The child fragment manager makes the two inner pages owned by this fragment rather than
        // by the activity's pager.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        return view;
    }
}
