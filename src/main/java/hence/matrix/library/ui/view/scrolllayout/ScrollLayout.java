/*
 * Moves all its children together by translationY between two tops: half the height when OPENED,
 * and 0 when CLOSED. contentTop holds the current top, and moveContent sets it, translates every
 * child and reports progress. scrollTo animates to a status, a drag moves the content directly,
 * and a release settles at the nearer status. ContentRecyclerView reports list scrolling through
 * onChildScrolled, which decides whether a closed sheet takes a downward drag.
 */
package hence.matrix.library.ui.view.scrolllayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A sheet over the screen: OPENED, its content starts halfway down and what lies beneath shows above it; CLOSED,
 * it covers the whole layout. It is moved by code or dragged up and down, and settles at the nearer of the two.
 */
public class ScrollLayout extends FrameLayout {

    public enum Status {
        OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        void onStatusChanged(Status currentStatus);

        /** 0 when closed, 1 when opened. */
        void onProgressChanged(float progress);

        /** A list inside the sheet scrolled: 1 towards its end, -1 towards its start. */
        void onChildScrolled(int orientation);
    }

    /**
     * Set at the start of scrollTo, so it names the target even while the animation is still
     * running.
     */
    private Status status = Status.OPENED;
    private OnScrollChangedListener listener;
    private ValueAnimator animator;
    private float contentTop;
    private float lastY;
    private boolean dragging;
    /**
     * Stays true until a list reports that it can scroll up; only then does a closed sheet stop
     * taking downward drags.
     */
    private boolean childAtTop = true;
    private final int touchSlop;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Status getCurrentStatus() {
        return status;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public void scrollToOpen() {
        scrollTo(Status.OPENED);
    }

    public void scrollToClose() {
        scrollTo(Status.CLOSED);
    }

    private float topOf(Status status) {
        // A height of 1000 gives 500 when OPENED.
        return status == Status.OPENED ? getHeight() / 2f : 0;
    }

    private void scrollTo(Status target) {
        // Stops a running move so that two animators don't both write contentTop.
        if (animator != null) animator.cancel();
        status = target;
        // The listener hears the new status before the motion, not after it settles.
        if (listener != null) listener.onStatusChanged(target);
        // Starts from wherever the content is now, so a half-dragged sheet animates only the
        // remaining distance, over 200 ms.
        animator = ValueAnimator.ofFloat(contentTop, topOf(target)).setDuration(200);
        animator.addUpdateListener(animation -> moveContent((float) animation.getAnimatedValue()));
        animator.start();
    }

    private void moveContent(float top) {
        contentTop = top;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(top);
        // Progress is the top divided by the opened top, so 250 of 500 gives 0.5; the height check
        // avoids dividing by zero before layout.
        if (listener != null && getHeight() > 0) listener.onProgressChanged(top / topOf(Status.OPENED));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Jumps, without animation, to the current status's top for the new height.
        moveContent(topOf(status));
    }

    void onChildScrolled(ContentRecyclerView child, int dy) {
        // canScrollVertically(-1) is false when the list shows its first row.
        childAtTop = !child.canScrollVertically(-1);
        if (listener != null && dy != 0) listener.onChildScrolled(dy > 0 ? 1 : -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // lastY isn't updated while intercepting, so dy is the total move since the down
            // event.
            float dy = event.getY() - lastY;
            // a closed sheet is pulled down only when its list can't scroll further up
            dragging = Math.abs(dy) > touchSlop && (status == Status.OPENED || (dy > 0 && childAtTop));
        }
        // Once this is true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Claims the gesture only below the sheet's top edge; above an opened sheet it
                // returns false, so views beneath can take the touch.
                return event.getY() >= contentTop;
            case MotionEvent.ACTION_MOVE:
                if (animator != null) animator.cancel();
                // Follows the finger, clamped between closed (0) and opened (half the height).
                moveContent(Math.max(0, Math.min(topOf(Status.OPENED), contentTop + event.getY() - lastY)));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Settles at the nearer top: with a height of 1000 the opened top is 500, so a
                // release at 300 (over 250) opens the sheet and a release at 200 closes it.
                scrollTo(contentTop > topOf(Status.OPENED) / 2 ? Status.OPENED : Status.CLOSED);
                return true;
            default:
                return true;
        }
    }
}
