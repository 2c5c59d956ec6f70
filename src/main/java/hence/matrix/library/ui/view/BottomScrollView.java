/*
 * Detects when the scroll view's content child has been scrolled to its exact bottom and reports
 * that once per arrival to an optional listener. A counter tells the first bottom-reaching scroll
 * event apart from repeats, and it resets as soon as the position leaves the bottom.
 */
package hence.matrix.library.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class BottomScrollView extends NestedScrollView {

    /**
     * Number of consecutive scroll events at the bottom; only the first of a run notifies the
     * listener.
     */
    private int reachedBottomCount = 0;
    private OnScrollToBottomListener listener;

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View contentView = getChildAt(0);
        // Bottom means the visible height plus the scroll offset equals the child's height, e.g.
        // 800 + 1200 == 2000; a child at index 0 is expected.
        if (getHeight() + getScrollY() == contentView.getHeight()) {
            reachedBottomCount++;
            if (reachedBottomCount == 1) {
                if(listener != null){
                    listener.onScrollToBottom(true);
                }
            }
        } else {
            reachedBottomCount = 0;
        }
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener){
        this.listener = listener;
    }

    public interface OnScrollToBottomListener{
        void onScrollToBottom(boolean slidBottom);
    }
}
