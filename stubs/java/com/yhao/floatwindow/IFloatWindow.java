/*
 * Stand-in for FloatWindow's window handle (see FloatWindow): its view, placed on the front screen, shown or hidden,
 * and dragged by the user when it slides.
 */
package com.yhao.floatwindow;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Set;

public class IFloatWindow {

    private static final int SLIDE = 3;

    private final View view;
    private int x, y;
    private final Set<Class<?>> filter;
    private final boolean filterShows;
    private boolean showing = true;
    private float downX, downY;
    private boolean dragged;

    IFloatWindow(View view, int x, int y, int moveType, Set<Class<?>> filter, boolean filterShows) {
        this.view = view;
        this.x = x;
        this.y = y;
        this.filter = filter;
        this.filterShows = filterShows;
        if (moveType == SLIDE) view.setOnTouchListener(this::drag);
    }

    /**
     * The view follows the finger, kept on the screen and above bottomLimit (when the app set it); on release it
     * slides to the nearer side and stays there on the next screens. A touch that doesn't move is a click.
     */
    private boolean drag(View v, MotionEvent event) {
        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
        View screen = (View) v.getParent();
        int bottom = FloatWindow.bottomLimit > 0 ? FloatWindow.bottomLimit : screen.getHeight();
        int top = Math.max(0, Math.min(y + (int) dy, bottom - v.getHeight()));
        int left = Math.max(0, Math.min(x + (int) dx, screen.getWidth() - v.getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.hypot(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (dragged) moveTo(left, top);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) return v.performClick();
                x = x + (int) dx + v.getWidth() / 2 < screen.getWidth() / 2 ? 0 : screen.getWidth() - v.getWidth();
                y = top;
                moveTo(x, y);
                break;
        }
        return true;
    }

    private void moveTo(int left, int top) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    /** Moves the view onto this screen's window when the filter lets it show there. */
    void attach(Activity activity) {
        detach();
        if (filter.contains(activity.getClass()) != filterShows) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
        view.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
    }

    void detach() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    public void show() {
        if (!FloatWindow.enabled) return;
        showing = true;
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        showing = false;
        view.setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return showing;
    }
}
