/*
 * Stand-in for BubbleSeekBar (com.xw.repo:bubbleseekbar), which is not served: a seek bar from android:min to
 * android:max (0 and 100 when the layout gives none) with a mark and a label at each whole value. Dragging
 * reports each move, and lifting the finger snaps to the nearest mark.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public class BubbleSeekBar extends View {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final float min;
    private final float max;
    private float progress;
    private OnProgressChangedListener listener;
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:min and android:max, whereas the library reads its own bsb_min and bsb_max
        // attributes; both default to 0 and 100.
        min = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID, "min", 0);
        max = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID, "max", 100);
        progress = min;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * One section per whole value in this stub; the library takes the section count from its
     * bsb_section_count attribute, which defaults to 10.
     */
    private int sectionCount() {
        return (int) (max - min);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, Math.round(this.progress), this.progress, false);
            listener.getProgressOnFinally(this, Math.round(this.progress), this.progress, false);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        sectionTexts = customSectionTextArray.onCustomize(sectionCount(), sectionTexts);
        invalidate();
    }

    private float trackLeft() {
        return getPaddingLeft() + paint.getTextSize() * 2;
    }

    private float trackWidth() {
        return getWidth() - getPaddingRight() - paint.getTextSize() * 2 - trackLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (trackWidth() <= 0) return false;
        float at = min + (event.getX() - trackLeft()) / trackWidth() * (max - min);
        progress = Math.max(min, Math.min(max, at));
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            progress = Math.round(progress);
            if (listener != null) listener.getProgressOnActionUp(this, Math.round(progress), progress);
        }
        if (listener != null) {
            listener.onProgressChanged(this, Math.round(progress), progress, true);
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                listener.getProgressOnFinally(this, Math.round(progress), progress, true);
            }
        }
        invalidate();
        return true;
    }

    /**
     * No bubble is drawn above the thumb while dragging; the library shows the progress in a
     * bubble there.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 3f;
        float left = trackLeft(), width = trackWidth();
        float at = left + (progress - min) / (max - min) * width;
        paint.setStrokeWidth(4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, y, left + width, y, paint);
        paint.setColor(0xFF3369E1);
        canvas.drawLine(left, y, at, y, paint);
        for (int i = 0; i <= sectionCount(); i++) {
            float x = left + width * i / sectionCount();
            canvas.drawCircle(x, y, 6, paint);
            String text = sectionTexts.get(i);
            if (text != null) canvas.drawText(text, x, getHeight() - paint.descent(), paint);
        }
        canvas.drawCircle(at, y, 16, paint);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }
}
