/*
 * A ViewPager that ignores every touch: it never takes a gesture from its pages and never handles
 * one itself, so pages change only through calls such as setCurrentItem.
 */
package hence.matrix.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose pages change only from code (tabs, steps), not by swiping.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets taps and scrolls reach the page's own views instead of being
        // claimed for paging.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swipes that reach the pager itself are not consumed and never move the pages.
        return false;
    }
}
