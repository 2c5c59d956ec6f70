/*
 * Stand-in for FloatWindow (com.yhao.floatwindow), which no registry here serves. The library keeps a view floating
 * over the app's screens in a system overlay window; here each window built under a tag puts its view at (x, y) on
 * the window of each screen that comes to the front (the filter says which screens), and get(tag) finds it again.
 * With move type 3 (slide) the user drags the view, and on release it slides to the nearest side.
 */
package com.yhao.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FloatWindow {

    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> windows = new HashMap<>();
    private static Application watched;

    /** The user's switch for the floating windows: while off, show() leaves them hidden. */
    public static boolean enabled = true;
    /** The lowest y that the app lets a floating view be dragged to (0: no limit). */
    public static int bottomLimit;

    /** The window built under this tag, null when there is none. */
    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Puts each window on the screen that comes to the front, from the first build on. */
    private static void watch(Application application) {
        if (watched == application) return;
        watched = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                for (IFloatWindow window : windows.values()) window.attach(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int x, y, moveType;
        private String tag = DEFAULT_TAG;
        private boolean filterShows = true;
        private final Set<Class<?>> filter = new HashSet<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        /** How the view may be dragged (MoveType): 3 slide, dragged and on release at the nearest side; else fixed. */
        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** show true: the window shows on these screens only; false: on every screen but these. */
        public Builder setFilter(boolean show, Class<?>... activities) {
            filterShows = show;
            filter.addAll(Arrays.asList(activities));
            return this;
        }

        /** Whether the window stays over the home screen; an app-window stand-in never does. */
        public Builder setDesktopShow(boolean show) {
            return this;
        }

        /** Builds the window of the tag, in place of an earlier one of the same tag. */
        public void build() {
            if (view == null) throw new IllegalArgumentException("View has not been set!");
            IFloatWindow old = windows.put(tag, new IFloatWindow(view, x, y, moveType, filter, filterShows));
            if (old != null) old.detach();
            if (context.getApplicationContext() instanceof Application) watch((Application) context.getApplicationContext());
        }
    }
}
