/*
 * Stand-in for MPAndroidChart's bar chart (see Chart): the x axis leaves half a bar on each side; a tap on a stacked
 * bar highlights the segment under it unless whole bars are highlighted.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;
    private boolean highlightFullBar;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float xPadding() {
        return getData().getBarWidth() / 2f;
    }

    @Override
    Highlight highlightFor(Entry e, float y, int dataSetIndex) {
        if (highlightFullBar || !(e instanceof BarEntry) || !((BarEntry) e).isStacked()) {
            return super.highlightFor(e, y, dataSetIndex);
        }
        return new Highlight(e.getX(), dataSetIndex, ((BarEntry) e).getStackIndex(y));
    }

    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return highlightFullBar;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    /** Groups the bars of the sets (see BarData.groupBars) and works out the axes again. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        getData().groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }
}
