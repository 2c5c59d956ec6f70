/*
 * Stand-in for MPAndroidChart's point (see charts.Chart): a mutable x, y pair, the markers' offset.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
