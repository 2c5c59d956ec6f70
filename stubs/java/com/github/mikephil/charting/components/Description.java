/*
 * Stand-in for MPAndroidChart's chart description (see charts.Chart): its text and where it stands.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.MPPointF;

public class Description extends ComponentBase {
    private String text = "";
    private MPPointF position;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(float x, float y) {
        position = new MPPointF(x, y);
    }

    /** Null until set: the chart's lower right corner. */
    public MPPointF getPosition() {
        return position;
    }
}
