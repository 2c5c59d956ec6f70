/*
 * Draws an image clipped to rounded corners and, while it has no text, paints a one-line hint near
 * its bottom edge. The constructor reads android:hint, sets up the hint paint and installs the
 * rounded outline. setHint and setText store a value and call invalidate, so onDraw repaints with
 * it. onDraw lets the image draw first and then adds the hint over it.
 */
package hence.matrix.lease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import hence.matrix.lease.R;

/**
 * A picture to upload in the loan forms, with rounded corners: it shows its hint (android:hint) until it has a file;
 * its text is the uploaded file's url.
 */
public class RoundImageViewWithHintAndText extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String hint;
    /**
     * Starts empty, and setText turns null into empty, so onDraw can call isEmpty without a null
     * check.
     */
    private String text = "";

    public RoundImageViewWithHintAndText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageViewWithHintAndText);
        // Null when the layout sets no android:hint; onDraw then draws nothing extra.
        hint = array.getString(R.styleable.RoundImageViewWithHintAndText_android_hint);
        array.recycle();
        paint.setColor(getResources().getColor(R.color.text_main));
        paint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity follows the user's font size setting, so the hint is 12sp rather than
        // 12dp.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is rebuilt from the view's current size each time it is requested,
                // so the corners stay rounded after a resize.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline only shapes shadows; with it the image itself is clipped to the
        // rounded rectangle.
        setClipToOutline(true);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text.isEmpty() && hint != null) {
            // Centred horizontally, with the baseline one text size above the bottom edge: a
            // height of 120 px and a text size of 36 px give a baseline at 84 px.
            canvas.drawText(hint, getWidth() / 2f, getHeight() - paint.getTextSize(), paint);
        }
    }
}
