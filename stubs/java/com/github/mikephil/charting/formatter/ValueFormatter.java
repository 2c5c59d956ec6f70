/*
 * Stand-in for MPAndroidChart 3.1's value formatter (see charts.Chart). As in the library, every label comes from
 * getFormattedValue(float): an axis asks getAxisLabel, whose default asks getFormattedValue(float); the older
 * getFormattedValue(float, AxisBase) is kept for subclasses but the axes never call it.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** @deprecated the axes call getAxisLabel. */
    @Deprecated
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
