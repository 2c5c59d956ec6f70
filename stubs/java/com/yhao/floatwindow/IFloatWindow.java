/*
 * Stand-in for FloatWindow's window handle (see FloatWindow): shows and hides the floating view.
 */
package com.yhao.floatwindow;

import android.view.View;

public class IFloatWindow {

    private final View view;
    private boolean showing = true;

    IFloatWindow(View view) {
        this.view = view;
    }

    public void show() {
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
