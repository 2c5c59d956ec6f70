package hence.matrix.library.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the soft keyboard opens (with its height) and closes, from the visible height of the
 * window that holds the view.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final View rootView;
    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private boolean opened;

    public KeyboardWatcher(View view) {
        this.rootView = view.getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = rootView.getHeight() - visible.bottom;
        // less than a quarter of the screen is taken by bars, not by a keyboard
        boolean nowOpened = keyboardHeight > rootView.getHeight() / 4;
        if (nowOpened == opened) return;
        opened = nowOpened;
        for (SoftKeyboardStateListener listener : listeners) {
            if (opened) listener.onSoftKeyboardOpened(keyboardHeight);
            else listener.onSoftKeyboardClosed();
        }
    }
}
