package hence.matrix.library.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import hence.matrix.library.R;

import java.util.List;

/**
 * Group headers for a list of cities sorted by group (their initial): each group's first row gets a header above
 * it, and the header of the group at the top of the list stays pinned there, pushed up by the next group's header.
 * The callback names each row's group and header, and hears which header is pinned.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    public interface OnDecorationCallback {
        /** The header text of the group of the row at this position. */
        String onGroupFirstStr(int position);

        /** The group of the row at this position: rows of one group have equal ids. */
        String onGroupId(int position);

        /** The header now pinned at the top. */
        void onGroupFirstStr(String header);
    }

    private final OnDecorationCallback callback;
    private final int headerHeight;
    private final int textOffset;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** items: the rows' data, which the callback reads (the rows are counted from the adapter). */
    public ItemDecoration(Context context, List<?> items, OnDecorationCallback callback) {
        this.callback = callback;
        headerHeight = ScreenUtils.dip2px(context, 28);
        textOffset = ScreenUtils.dip2px(context, 16);
        background.setColor(context.getResources().getColor(R.color.bg_page));
        text.setColor(Color.DKGRAY);
        text.setTextSize(ScreenUtils.dip2px(context, 14));
    }

    private boolean isGroupFirst(int position) {
        return position == 0 || !callback.onGroupId(position).equals(callback.onGroupId(position - 1));
    }

    private boolean isGroupLast(int position, RecyclerView.State state) {
        return position == state.getItemCount() - 1 || !callback.onGroupId(position).equals(callback.onGroupId(position + 1));
    }

    private void drawHeader(Canvas canvas, RecyclerView parent, int bottom, String header) {
        canvas.drawRect(parent.getPaddingLeft(), bottom - headerHeight, parent.getWidth() - parent.getPaddingRight(),
                bottom, background);
        Paint.FontMetrics metrics = text.getFontMetrics();
        float baseline = bottom - headerHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(header, parent.getPaddingLeft() + textOffset, baseline, text);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount()) return;
        outRect.top = isGroupFirst(position) ? headerHeight : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount()) continue;
            if (isGroupFirst(position)) {
                drawHeader(canvas, parent, child.getTop(), callback.onGroupFirstStr(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount()) return;
        String header = callback.onGroupFirstStr(position);
        int bottom = parent.getPaddingTop() + headerHeight;
        if (isGroupLast(position, state) && first.getBottom() < bottom) {
            bottom = first.getBottom();
        }
        drawHeader(canvas, parent, bottom, header);
        callback.onGroupFirstStr(header);
    }
}
