/*
 * Adds one hidden view to the activity's decor when constructed. After that the two setters only
 * change its visibility and background, so a tint stays until it is disabled.
 */
package hence.matrix.library.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a translucent window by laying a view of the bar's height over it.
 */
public class SystemBarTintManager {

    private final View statusBarView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        statusBarView = new View(activity);
        // The view is as wide as its parent and as tall as the status bar, and with gravity TOP it
        // covers exactly the bar's area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        // The view starts GONE, so nothing shows until setStatusBarTintEnabled(true) is called.
        statusBarView.setVisibility(View.GONE);
        // Added last, so it is drawn above the decor's other children.
        decor.addView(statusBarView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        statusBarView.setBackgroundColor(color);
    }
}
