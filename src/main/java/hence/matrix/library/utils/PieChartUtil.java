/*
 * Wraps one PieChart. initPieChart builds a data set with two entries, colours it from the
 * library's resources, turns off the description and legend, and hands the data to the chart. The
 * chart then shows each slice as a share of the total.
 */
package hence.matrix.library.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import hence.matrix.library.R;

import java.util.Arrays;

/**
 * The devices' running and standby time as the two slices of a pie.
 */
public class PieChartUtil {
    private final PieChart chart;

    public PieChartUtil(PieChart chart) {
        this.chart = chart;
    }

    public void initPieChart(float workTime, float standByTime) {
        PieDataSet set = new PieDataSet(Arrays.asList(new PieEntry(workTime, "运行"), new PieEntry(standByTime, "待机")), "");
        Context context = chart.getContext();
        // Colours are given to entries in order, so the first entry (running) is green and the
        // second (standby) is yellow.
        set.setColors(ContextCompat.getColor(context, R.color.green), ContextCompat.getColor(context, R.color.yellow));
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        // Values are shown as shares of the sum; for example, 6 and 2 hours show as 75% and 25%.
        chart.setUsePercentValues(true);
        chart.setData(new PieData(set));
    }
}
