/*
 * onScrollChanged runs ScrollView's own handling first, then passes the new and old x and y
 * offsets to the listener when one is set. A later setScrollViewListener replaces the earlier
 * listener, and null stops the calls.
 */
package hence.matrix.credit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its listener of each scroll. */
public class MyScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) scrollViewListener.onScrollChanged(l, t, oldl, oldt);
    }

    public interface ScrollViewListener {
        void onScrollChanged(int scrollX, int scrollY, int oldx, int oldy);
    }
}
