/*
 * Stand-in for MPAndroidChart's chart data (see charts.Chart): the data sets of a chart and the range of their values.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IBarLineScatterCandleBubbleDataSet<? extends Entry>> {
    private final List<T> dataSets;

    protected ChartData(List<? extends T> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    /** The ranges are worked out when asked, so there is nothing to update. */
    public void notifyDataChanged() {
    }

    /**
     * The lowest and highest x values (dependency null), or y values of the sets on that axis (of all sets when
     * none is on it); {0, 0} without entries.
     */
    public float[] getRange(YAxis.AxisDependency dependency) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int pass = 0; pass < 2 && min > max; pass++) {
            for (T set : dataSets) {
                if (pass == 0 && dependency != null && set.getAxisDependency() != dependency) continue;
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float[] r = dependency == null ? new float[]{e.getX(), e.getX()}
                            : e instanceof BarEntry ? ((BarEntry) e).getRange() : new float[]{e.getY(), e.getY()};
                    min = Math.min(min, r[0]);
                    max = Math.max(max, r[1]);
                }
            }
        }
        return min > max ? new float[]{0f, 0f} : new float[]{min, max};
    }

    /** The entry that h points at: of its data set, at its x, with its y unless that is NaN or matches none. */
    public Entry getEntryForHighlight(Highlight h) {
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= dataSets.size()) return null;
        T set = dataSets.get(h.getDataSetIndex());
        Entry found = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() != h.getX()) continue;
            if (Float.isNaN(h.getY()) || e.getY() == h.getY()) return e;
            if (found == null) found = e;
        }
        return found;
    }

    public boolean isHighlightEnabled() {
        for (T set : dataSets) if (!set.isHighlightEnabled()) return false;
        return true;
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : dataSets) set.setHighlightEnabled(enabled);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) set.setDrawValues(enabled);
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) set.setValueTextColor(color);
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) set.setValueTextSize(size);
    }
}
