/*
 * Pages a ViewPager through a fixed list of already built views, adding a view to the container
 * when its page is created and removing it when the page is destroyed. Each view doubles as its
 * page key, so isViewFromObject compares by identity. The count comes from views, so titles needs
 * one entry per view.
 */
package hence.matrix.library.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MyPagerAdapterForView extends PagerAdapter {
	private List<View> views;

	String[] titles;

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	public MyPagerAdapterForView(String[] titles, List<View> views) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
