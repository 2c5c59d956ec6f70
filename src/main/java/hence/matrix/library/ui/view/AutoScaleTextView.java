package hence.matrix.library.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoScaleTextView extends AppCompatTextView {

    private static float defaultTextSize = 48; // Scalable size.
    private static float minTextSize = 0;
    private float minSize;            // Minimum text size.
    private float currentTextSize;    // Maximum text to draw
    private Paint paint;              // Paint (held as member variable to avoid re-allocation per cycle).


    /**
     * @param context The context of the activity where this view is used.
     * @param attrs   A set of attributes.
     */
    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.set(this.getPaint());   // Paint is based on current design layout.
        currentTextSize = getTextSize();
        minSize = minTextSize;

        if (currentTextSize <= minTextSize) {
            currentTextSize = defaultTextSize;
        }
    }

    /**
     * Resize the font so the specified text fits in the text box * assuming the text box is the specified width.
     */
    private void shrinkTextToWidth(final String text, final int width) {

        if (width <= 0) {
            return;    // The view hasn't yet been laid out.
        }

        int availWidth = width - getPaddingLeft() - getPaddingRight();

        float trySize = currentTextSize;

        paint.setTextSize(trySize);
        while ((trySize > minSize) && (paint.measureText(text) > availWidth)) {
            trySize -= 1;    // How many pixels to subtract on each pass.
            if (trySize <= minSize) {
                trySize = minSize;
                break;
            }
            paint.setTextSize(trySize);
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);    // Set the new text size to display.
    }

    /**
     * Resize the text size with specified width and height
     */
    @Override
    protected void onSizeChanged(int width, int height, int preWidth, int preHeight) {

        if (width != preWidth) {
            String newText = getText().toString();
            shrinkTextToWidth(newText, width);
        }
    }


    /**
     * Override the set text to resize the text when text is changed
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {

        super.onTextChanged(text, start, before, after);
        String newText = text.toString();
        int width = getWidth();

        shrinkTextToWidth(newText, width);
    }

}
