/*
 * Stand-in for MPAndroidChart's bar entry (see charts.Chart): a bar, or a stack of segments whose values sum to y.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
        yVals = null;
    }

    public BarEntry(float x, float[] yVals) {
        this(x, yVals, null);
    }

    public BarEntry(float x, float[] yVals, Object data) {
        super(x, sum(yVals, true) + sum(yVals, false), data);
        this.yVals = yVals;
    }

    private static float sum(float[] vals, boolean positive) {
        float sum = 0f;
        for (float v : vals) if (v >= 0 == positive) sum += v;
        return sum;
    }

    /** The segments of a stacked bar, null for a plain one. */
    public float[] getYVals() {
        return yVals;
    }

    public boolean isStacked() {
        return yVals != null;
    }

    /** The lowest and highest value that the bar reaches. */
    float[] getRange() {
        return yVals == null ? new float[]{getY(), getY()} : new float[]{sum(yVals, false), sum(yVals, true)};
    }

    /** The segment of a stacked bar that holds value y (segments stack from 0 outwards), -1 for a plain bar. */
    public int getStackIndex(float y) {
        if (yVals == null) return -1;
        float below = 0f;
        int last = -1;
        for (int i = 0; i < yVals.length; i++) {
            if (yVals[i] >= 0 != y >= 0) continue;
            last = i;
            below += yVals[i];
            if (Math.abs(y) <= Math.abs(below)) return i;
        }
        return last;
    }
}
