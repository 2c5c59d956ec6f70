/*
 * A dialog that shows one line of text from its layout. The text is kept in a field, so
 * showWithText works both before and after the layout is built.
 */
package hence.matrix.library.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import hence.matrix.library.R;

/**
 * The progress dialog shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    /**
     * The default text; showWithText replaces it, and onCreate applies whatever is stored.
     */
    private CharSequence text = "加载中...";

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            // Clears the window's own background so that only the layout's drawing shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) findViewById(R.id.tv_loading)).setText(text);
    }

    public void showWithText(String text) {
        this.text = text;
        TextView textView = findViewById(R.id.tv_loading);
        // Before the first show, onCreate hasn't run and the view may not exist yet; the stored
        // text then reaches it in onCreate.
        if (textView != null) {
            textView.setText(text);
        }
        show();
    }
}
