/*
 * Stand-in for FloatWindow's window handle (see FloatWindow): its view, placed on the front screen, shown or hidden.
 */
package com.yhao.floatwindow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Set;

public class IFloatWindow {

    private final View view;
    private final int x, y;
    private final Set<Class<?>> filter;
    private final boolean filterShows;
    private boolean showing = true;

    IFloatWindow(View view, int x, int y, Set<Class<?>> filter, boolean filterShows) {
        this.view = view;
        this.x = x;
        this.y = y;
        this.filter = filter;
        this.filterShows = filterShows;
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
