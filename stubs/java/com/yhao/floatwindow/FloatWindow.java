/*
 * Stand-in for FloatWindow (com.yhao.floatwindow), which no registry here serves. The library keeps a view floating
 * over the app's screens in a system overlay window, which a JVM host has no use for: here each window built under
 * a tag keeps its view and whether it is shown, and get(tag) finds it again.
 */
package com.yhao.floatwindow;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {

    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> windows = new HashMap<>();

    /** The window built under this tag, null when there is none. */
    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private View view;
        private String tag = DEFAULT_TAG;

        Builder(Context context) {
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public void build() {
            if (windows.containsKey(tag)) throw new IllegalArgumentException("FloatWindow of this tag has been added");
            if (view == null) throw new IllegalArgumentException("View has not been set!");
            windows.put(tag, new IFloatWindow(view));
        }
    }
}
