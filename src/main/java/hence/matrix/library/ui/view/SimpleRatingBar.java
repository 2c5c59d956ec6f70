/*
 * Draws five stars in equal square cells and keeps a rating between 0 and 5. setRating clamps the
 * value, redraws, and calls the listener only if the clamped value changed. A touch calls
 * setRating with the number of the star under the finger. onDraw fills as many stars as the
 * rounded rating, and drawStar builds each star as a ten-point path. onMeasure asks for 24 dp of
 * height and five times that in width.
 */
package hence.matrix.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars, the first `rating` of them filled; a touch sets the rating to the star under the finger (unless the
 * bar is disabled, as where a given rating is only shown).
 */
public class SimpleRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(float oldRating, float rating);
    }

    private static final int STARS = 5;
    private static final int FILLED = 0xFFFFB300;
    private static final int EMPTY = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    /**
     * Always within 0..5 after setRating; it may be a fraction when set from code.
     */
    private float rating;
    private OnRatingChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        float old = this.rating;
        // 7 becomes 5, and -1 becomes 0.
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
        // Fires for changes made from code too, not only for touches.
        if (listener != null && old != this.rating) listener.onRatingChange(old, this.rating);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (24 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        // The width asks for five square cells of the resolved height.
        setMeasuredDimension(resolveSize(height * STARS, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells stay square: each is the smaller of a fifth of the width and the full height, so
        // the stars don't stretch.
        float cell = Math.min(getWidth() / (float) STARS, getHeight());
        for (int i = 0; i < STARS; i++) {
            // The rating is rounded, so 2.5 fills three stars and 2.4 fills two.
            paint.setColor(i < Math.round(rating) ? FILLED : EMPTY);
            drawStar(canvas, cell * i + cell / 2, getHeight() / 2f, cell * 0.45f);
        }
    }

    private void drawStar(Canvas canvas, float cx, float cy, float radius) {
        star.reset();
        for (int i = 0; i < 10; i++) {
            // Steps of 36 degrees, starting straight up, alternating between outer and inner
            // points.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            // Inner points sit at 45% of the outer radius, which makes the star's notches.
            float r = i % 2 == 0 ? radius : radius * 0.45f;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (i == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
        canvas.drawPath(star, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch goes to the views behind it.
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The star number is the cell index counted from 1: with 60 px cells, x = 130 gives
            // ceil(2.17) = 3; an x past the last star is clamped to 5 by setRating.
            setRating((float) Math.ceil(event.getX() / Math.min(getWidth() / (float) STARS, getHeight())));
        }
        // Consuming the down event keeps the following moves coming here.
        return true;
    }
}
