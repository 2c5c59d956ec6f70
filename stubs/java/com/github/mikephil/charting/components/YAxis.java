/*
 * Stand-in for MPAndroidChart's y axis (see components.AxisBase): its spaces above and below the data are per cent
 * of the data's range.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    @Override
    float lowerEnd(float dataMin, float dataMax) {
        // With equal lowest and highest values no space is added here before calculate widens by
        // 1, unlike MPAndroidChart, which widens first and then adds the per-cent spaces.
        return dataMin - Math.abs(dataMax - dataMin) / 100f * spaceBottom;
    }

    @Override
    float upperEnd(float dataMin, float dataMax) {
        return dataMax + Math.abs(dataMax - dataMin) / 100f * spaceTop;
    }

    public YAxisLabelPosition getPosition() {
        return position;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }
}
