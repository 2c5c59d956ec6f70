/*
 * Supplies a ViewPager with one page per PagerItem. Each page is inflated from the pager item
 * layout and shows that item's text with letter spacing. The pager builds pages through
 * instantiateItem and releases them through destroyItem, and the page view itself is the key, so
 * isViewFromObject compares by identity.
 */
package hence.matrix.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import hence.matrix.credit.R;
import hence.matrix.credit.ui.view.LetterSpacingTextView;

import java.util.ArrayList;

public class CreditPagerAdatper extends PagerAdapter {
    private Context context;
    private ArrayList<PagerItem> items;

    public CreditPagerAdatper(Context context, ArrayList<PagerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Only the list reference is stored, so the pager sees a change to the list only after it
        // is told that the data changed.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
            Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.credit_item_pager, null);
        LetterSpacingTextView tv_pager = (LetterSpacingTextView) view.findViewById(R.id.tv_pager);
        tv_pager.setSpacing(5);
        tv_pager.setText(items.get(position).getText());

        // The same view is attached here and returned as the key, which is what lets destroyItem
        // cast the key back to a View and remove it.
        container.addView(view);
        return view;
    }

}
