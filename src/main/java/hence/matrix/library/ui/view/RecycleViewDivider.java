/*
 * Decorates a RecyclerView with a solid line after each item. getItemOffsets reserves size pixels
 * after every item. onDraw paints a rectangle of that thickness into each reserved gap, beneath
 * the items, spanning the list minus its padding and the optional start margin. The orientation
 * decides whether the gaps go below the items or to their right.
 */
package hence.matrix.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hence.matrix.library.utils.ScreenUtils;

/**
 * A line between the rows of a list (HORIZONTAL: between its columns). An inset divider starts a margin away
 * from the list's start edge (setDividerMargin), so that it lines up with the rows' text.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_COLOR = 0xFFE5E5E5;

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int margin;

    public RecycleViewDivider(Context context, int orientation) {
        // One pixel thick, default colour, no margin.
        this(context, orientation, 1, DEFAULT_COLOR);
    }

    public RecycleViewDivider(Context context, int orientation, boolean inset) {
        this(context, orientation, 1, DEFAULT_COLOR);
        // The inset version starts the line ScreenUtils.dip2px(context, 15) away from the list's
        // start edge.
        if (inset) margin = ScreenUtils.dip2px(context, 15);
    }

    public RecycleViewDivider(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDividerMargin(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last one included, gets the gap; HORIZONTAL puts it on the right, and
        // any other value puts it at the bottom.
        if (orientation == LinearLayoutManager.HORIZONTAL) outRect.set(0, 0, size, 0);
        else outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // The line begins just past the child's right margin, which is where the reserved
                // gap starts.
                int left = child.getRight() + params.rightMargin;
                canvas.drawRect(left, parent.getPaddingTop() + margin, left + size,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            } else {
                // A child ending at 200 px with no bottom margin and a size of 1 gets a line from
                // 200 to 201.
                int top = child.getBottom() + params.bottomMargin;
                // The margin shortens the line only at its start; the far end stops at the
                // padding.
                canvas.drawRect(parent.getPaddingLeft() + margin, top,
                        parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            }
        }
    }
}
