/*
 * Stand-in for MPAndroidChart's charts with x and y axes (see Chart). Besides the settings it keeps the zoom
 * (getScaleX/getScaleY, as the library reports it) and the lowest x shown, and maps between values and pixels
 * linearly over the whole view: x along the width (the height, bottom up, in a horizontal chart), y on the left axis.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>
        extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean dragEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean drawGridBackground;
    private float zoomH = 1f;
    private float zoomV = 1f;
    private float lowestX = Float.NEGATIVE_INFINITY;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    @Override
    public void notifyDataSetChanged() {
        T data = getData();
        if (data == null) return;
        float[] x = data.getRange(null);
        getXAxis().calculate(x[0] - xPadding(), x[1] + xPadding());
        float[] left = data.getRange(YAxis.AxisDependency.LEFT);
        axisLeft.calculate(left[0], left[1]);
        float[] right = data.getRange(YAxis.AxisDependency.RIGHT);
        axisRight.calculate(right[0], right[1]);
        invalidate();
    }

    /** Room on each side of the lowest and highest x, in x units. */
    float xPadding() {
        return 0f;
    }

    /** Whether x runs up the view and y across it. */
    boolean isHorizontal() {
        return false;
    }

    public boolean isScaleEnabled() {
        return scaleXEnabled && scaleYEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return highlightPerDragEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** The horizontal zoom (1: all values shown). */
    @Override
    public float getScaleX() {
        return zoomH;
    }

    /** The vertical zoom (1: all values shown). */
    @Override
    public float getScaleY() {
        return zoomV;
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        zoomH = Math.max(zoomH, scaleX);
        zoomV = Math.max(zoomV, scaleY);
        invalidate();
    }

    /** Zooms along x values (else y values) to at least atLeast and at most atMost. */
    private void clampZoom(boolean xValues, float atLeast, float atMost) {
        if (xValues != isHorizontal()) zoomH = Math.max(atLeast, Math.min(zoomH, atMost));
        else zoomV = Math.max(atLeast, Math.min(zoomV, atMost));
        invalidate();
    }

    private float xZoom() {
        return isHorizontal() ? zoomV : zoomH;
    }

    private float yZoom() {
        return isHorizontal() ? zoomH : zoomV;
    }

    public void setVisibleXRangeMaximum(float range) {
        clampZoom(true, getXAxis().mAxisRange / range, Float.MAX_VALUE);
    }

    public void setVisibleYRangeMaximum(float range, YAxis.AxisDependency axis) {
        clampZoom(false, getAxis(axis).mAxisRange / range, Float.MAX_VALUE);
    }

    public void setVisibleYRangeMinimum(float range, YAxis.AxisDependency axis) {
        clampZoom(false, 1f, getAxis(axis).mAxisRange / range);
    }

    public void setVisibleYRange(float minRange, float maxRange, YAxis.AxisDependency axis) {
        clampZoom(false, getAxis(axis).mAxisRange / maxRange, getAxis(axis).mAxisRange / minRange);
    }

    /** Shows everything: no zoom, from the lowest x. */
    public void fitScreen() {
        zoomH = 1f;
        zoomV = 1f;
        lowestX = Float.NEGATIVE_INFINITY;
        invalidate();
    }

    /** Scrolls so that x is the lowest x shown (as far as the x axis goes). */
    public void moveViewToX(float x) {
        lowestX = x;
        invalidate();
    }

    /** Scrolls to x as moveViewToX does; the y position is not kept. */
    public void moveViewTo(float x, float y, YAxis.AxisDependency axis) {
        moveViewToX(x);
    }

    private float visibleXRange() {
        return getXAxis().mAxisRange / xZoom();
    }

    public float getLowestVisibleX() {
        float min = getXAxis().mAxisMinimum;
        return Math.max(min, Math.min(lowestX, min + getXAxis().mAxisRange - visibleXRange()));
    }

    /** The x and y values at this point of the view. */
    public float[] getValuesByTouchPoint(float px, float py) {
        float fx = isHorizontal() ? 1 - py / getHeight() : px / getWidth();
        float fy = isHorizontal() ? px / getWidth() : 1 - py / getHeight();
        return new float[]{getLowestVisibleX() + fx * visibleXRange(),
                axisLeft.mAxisMinimum + fy * axisLeft.mAxisRange / yZoom()};
    }

    /** The point of the view that shows these x and y values. */
    public float[] getPixelForValues(float x, float y) {
        float fx = (x - getLowestVisibleX()) / visibleXRange();
        float fy = (y - axisLeft.mAxisMinimum) * yZoom() / axisLeft.mAxisRange;
        return isHorizontal() ? new float[]{fy * getWidth(), (1 - fx) * getHeight()}
                : new float[]{fx * getWidth(), (1 - fy) * getHeight()};
    }

    /** The highlight of the entry nearest in x to this point, among visible sets that allow highlights; else null. */
    public Highlight getHighlightByTouchPoint(float px, float py) {
        T data = getData();
        if (data == null) return null;
        float[] values = getValuesByTouchPoint(px, py);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarLineScatterCandleBubbleDataSet<? extends Entry> set = data.getDataSetByIndex(s);
            if (!set.isVisible() || !set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = Math.abs(e.getX() - values[0]);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = highlightFor(e, values[1], s);
                }
            }
        }
        return best;
    }

    Highlight highlightFor(Entry e, float y, int dataSetIndex) {
        return new Highlight(e.getX(), e.getY(), dataSetIndex);
    }

    /** A tap highlights the nearest entry and tells the listener; a tap on the highlighted one clears it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || getData() == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            Highlight[] shown = getHighlighted();
            highlightValue(h != null && shown != null && h.equalTo(shown[0]) ? null : h, true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        T data = getData();
        if (data == null || getMarker() == null || getHighlighted() == null) return;
        for (Highlight h : getHighlighted()) {
            Entry e = data.getEntryForHighlight(h);
            if (e == null) continue;
            float[] point = getPixelForValues(e.getX(), e.getY());
            getMarker().draw(canvas, point[0], point[1]);
        }
    }
}
