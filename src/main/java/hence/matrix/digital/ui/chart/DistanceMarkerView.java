/*
 * A chart marker that shows the highlighted entry's Y value as a distance in kilometres, with the
 * number and unit in red, placed centred above the touched point.
 */
package hence.matrix.digital.ui.chart;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import hence.matrix.digital.R;

import java.text.DecimalFormat;

public class DistanceMarkerView extends MarkerView {
    private TextView label;
    private DecimalFormat format ;
    /**
     * 构造
     *
     * @param context an application context
     */
    public DistanceMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        label = findViewById(R.id.tvContent);
        // The ##0.0 pattern keeps one decimal and at least one integer digit, so 12.34 shows as
        // 12.3 and 3 shows as 3.0.
        format = new DecimalFormat("##0.0");
    }

    @Override
    public MPPointF getOffset() {
        // The negative half width and negative full height put the marker's bottom centre on the
        // point; a 100x40 view is shifted by (-50, -40).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String str = "距上次<font color=red>" + format.format(e.getY()) + "KM</font>";

        label.setText(Html.fromHtml(str));

        super.refreshContent(e, highlight);
    }
}
