/*
 * Records where each gesture starts. Once a move is wider than the touch slop and wider than it is
 * tall, the layout stops intercepting for the rest of that gesture, so the child keeps it.
 * Otherwise the normal SwipeRefreshLayout interception decides.
 */
package hence.matrix.library.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout that leaves sideways drags to its content (banners, pagers, charts), and refreshes only
 * on a drag that is more down than across.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX, startY;
    private boolean sideways;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once sideways, the gesture stays so until the next down, so a drag that later
                // turns downward doesn't start a refresh.
                if (sideways) return false;
                float dx = Math.abs(ev.getX() - startX);
                // With a slop of 8 px, a move of 20 px across and 5 px down counts as sideways.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - startY)) {
                    sideways = true;
                    return false;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture and clear the flag.
                sideways = false;
                break;
        }
        // Down events always reach the superclass, so it can track the gesture from its start.
        return super.onInterceptTouchEvent(ev);
    }
}
