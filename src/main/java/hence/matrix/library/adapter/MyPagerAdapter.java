/*
 * Supplies a fixed set of fragments and their tab titles to a ViewPager through
 * FragmentPagerAdapter. The page count comes from titles, so fragments needs at least as many
 * entries as titles.
 */
package hence.matrix.library.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import hence.matrix.library.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {
    List<BaseFragment> fragments;
    String[] titles;

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public MyPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, String[] titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    public MyPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, ArrayList<String> titles) {
        super(fm);
        // The title list is copied into an array, so both constructors store titles in the same
        // form.
        this.titles = titles.toArray(new String[titles.size()]);
        this.fragments = fragments;
    }
}
