/*
 * Keeps two values: currentValues, the clamped target, and shownValues, the value the animator has
 * reached, which onDraw and getPercent use. setCurrentValues cancels any running animator and
 * starts a new one from shownValues, so a call made mid-animation carries on from the arc as
 * drawn. Each frame stores the new shownValues, tells the listener and redraws.
 */
package hence.matrix.credit.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gauge: a 270° arc filled by the share of currentValues in maxValues (android:max, else 100), the value and
 * its unit in the middle.
 * A new current value is reached by a one-second animation that reports each step to the listener.
 */
public class ColorArcProgressBar extends View {

    private static final float SWEEP = 270f;

    /**
     * Set from android:max in the constructor, so the XML can give only whole numbers.
     * setMaxValues can set any float.
     */
    private float maxValues = 100f;
    private float currentValues;
    /**
     * Starts at 0, so the first setCurrentValues animates up from 0.
     */
    private float shownValues;
    private String unit = "";
    private OnSeekArcChangeListener listener;
    private ValueAnimator animator;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) maxValues = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        // Ten dp in pixels, for example 30 px at density 3.
        float stroke = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x33FFFFFF);
        // set copies every setting of trackPaint, so both arcs share width and round caps and
        // differ only in colour. It must come before setColor.
        arcPaint.set(trackPaint);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getMaxValues() {
        return maxValues;
    }

    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public float getCurrentValues() {
        return currentValues;
    }

    public void setCurrentValues(float currentValues) {
        // Clamped to 0..maxValues. With max 100, 130 becomes 100 and -5 becomes 0.
        this.currentValues = Math.max(0f, Math.min(currentValues, maxValues));
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(shownValues, this.currentValues);
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> {
            shownValues = (float) animation.getAnimatedValue();
            if (listener != null) listener.onProgressChanged(shownValues);
            invalidate();
        });
        animator.start();
    }

    /** The share of the maximum shown now, 0 to 1 (0 while the maximum is not above 0). */
    public float getPercent() {
        // For example, shown 45 of max 90 gives 0.5, a 135° sweep.
        return maxValues > 0 ? shownValues / maxValues : 0f;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two stroke widths come off the side so the thick round stroke stays inside the view. A
        // 300×400 view with a 30 px stroke gives size 240, left 30 and top 80.
        float size = Math.min(getWidth(), getHeight()) - trackPaint.getStrokeWidth() * 2;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        // Canvas angles run clockwise from three o'clock, so 135° is lower left. A 270° sweep ends
        // at 45°, which leaves the gap at the bottom.
        canvas.drawArc(oval, 135, SWEEP, false, trackPaint);
        canvas.drawArc(oval, 135, SWEEP * getPercent(), false, arcPaint);
        textPaint.setTextSize(size / 4);
        // The number is shownValues cut to an int, so it climbs with the animation. drawText's y
        // is the baseline, so the digits sit above the centre.
        canvas.drawText(String.valueOf((int) shownValues), oval.centerX(), oval.centerY(), textPaint);
        textPaint.setTextSize(size / 9);
        canvas.drawText(unit, oval.centerX(), oval.centerY() + size / 5, textPaint);
    }

    public interface OnSeekArcChangeListener {
        void onProgressChanged(float progress);
    }
}
