/*
 * Pages a horizontally scrolled list and keeps an indicator reading "page/pages". setPageSize must
 * run first: it sets the page size and installs the GridLayoutManager, which onScrolled casts to.
 * The indicator is updated only on scrolls, and only when one was set with setIndicator and the
 * adapter has items.
 */
package hence.matrix.lease.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A list shown sideways a page (rows x columns items) at a time; its indicator shows "page/pages". */
public class PageRecyclerView extends RecyclerView {

    private TextView indicator;
    /**
     * Starting at 1 keeps onScrolled's divisions defined before setPageSize is called.
     */
    private int pageSize = 1;

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(TextView indicator) {
        this.indicator = indicator;
    }

    public void setPageSize(int rows, int columns) {
        pageSize = rows * columns;
        // rows becomes the span count of a horizontal grid, so items fill columns of rows items
        // each and pages follow sideways.
        setLayoutManager(new GridLayoutManager(getContext(), rows, HORIZONTAL, false));
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        int first = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (indicator != null && count > 0) {
            // With rows 2 and columns 4 the page size is 8. For 20 items the page count is (20 +
            // 7) / 8 = 3; with item 9 first visible the page is 9 / 8 + 1 = 2, so the indicator
            // reads "2/3". Math.max maps a first position of -1 (none visible) to page 1.
            indicator.setText((Math.max(first, 0) / pageSize + 1) + "/" + ((count + pageSize - 1) / pageSize));
        }
    }
}
