/*
 * Stand-in for MPAndroidChart's axis (see charts.Chart): keeps the axis' settings, and its range and label values
 * (mEntries) as the chart computes them from its data: the set minimum and maximum or the data's widened by the
 * spaces, then labelCount labels, evenly spread when forced, else at a round interval of at least the granularity.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

public abstract class AxisBase extends ComponentBase {
    public float[] mEntries = {};
    public float mAxisMinimum;
    public float mAxisMaximum;
    public float mAxisRange;

    private boolean customMinimum;
    private boolean customMaximum;
    private float spaceMin;
    private float spaceMax;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean centerAxisLabels;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private int axisLineColor = Color.GRAY;
    private float[] gridDash;
    private ValueFormatter valueFormatter;
    private int decimals;
    private final ValueFormatter defaultFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format(Locale.US, "%." + decimals + "f", value);
        }
    };

    /** Sets the range from the data's lowest and highest values and computes the labels. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? mAxisMinimum : lowerEnd(dataMin, dataMax);
        float max = customMaximum ? mAxisMaximum : upperEnd(dataMin, dataMax);
        if (min == max) {
            min -= 1f;
            max += 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
        // Fills mEntries right away, unlike MPAndroidChart, where calculate only sets the range
        // and the axis renderer computes the label values.
        computeEntries();
    }

    float lowerEnd(float dataMin, float dataMax) {
        return dataMin - spaceMin;
    }

    float upperEnd(float dataMin, float dataMax) {
        return dataMax + spaceMax;
    }

    private void computeEntries() {
        double interval;
        int count;
        double first;
        if (forceLabels) {
            interval = mAxisRange / (labelCount - 1);
            count = labelCount;
            first = mAxisMinimum;
        } else {
            double raw = mAxisRange / labelCount;
            if (granularityEnabled && raw < granularity) raw = granularity;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double step = raw / magnitude;
            interval = (step > 5 ? 10 : step > 2 ? 5 : step > 1 ? 2 : 1) * magnitude;
            if (granularityEnabled && interval < granularity) interval = granularity;
            first = Math.ceil(mAxisMinimum / interval) * interval;
            count = (int) Math.floor((mAxisMaximum - first) / interval + 1e-4) + 1;
        }
        double shift = centerAxisLabels ? interval / 2 : 0;
        if (centerAxisLabels && first + shift > mAxisMaximum) count = 0;
        else if (centerAxisLabels && first + (count - 1) * interval + shift > mAxisMaximum) count--;
        mEntries = new float[Math.max(count, 0)];
        for (int i = 0; i < mEntries.length; i++) mEntries[i] = (float) (first + i * interval + shift);
        decimals = interval > 0 && interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    /** The text of label index, as the value formatter gives it. */
    public String getFormattedLabel(int index) {
        // Throws for an index outside mEntries, unlike MPAndroidChart, which gives an empty
        // string.
        return getValueFormatter().getAxisLabel(mEntries[index], this);
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - min);
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - mAxisMinimum);
    }

    public float getSpaceMin() {
        return spaceMin;
    }

    public void setSpaceMin(float spaceMin) {
        this.spaceMin = spaceMin;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    public void setSpaceMax(float spaceMax) {
        this.spaceMax = spaceMax;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** Between 2 and 25 labels. */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        forceLabels = force;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    /** Dash length, space length and phase of the grid lines; null when they are solid. */
    public float[] getGridDash() {
        return gridDash;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** The limit lines are not kept: none can be added. */
    public void removeAllLimitLines() {
    }

    /** The formatter set, or one giving as many decimals as the label interval needs. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : defaultFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
