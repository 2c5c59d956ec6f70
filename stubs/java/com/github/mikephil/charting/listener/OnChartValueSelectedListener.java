/*
 * Stand-in for MPAndroidChart's selection listener (see charts.Chart): told of each highlight made by a tap or by
 * highlightValue with the listener asked for.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
