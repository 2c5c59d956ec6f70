package hence.matrix.library.ui.view.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/** The list inside a ScrollLayout: it tells the sheet when it scrolls, so that the sheet is dragged only at its top. */
public class ContentRecyclerView extends RecyclerView {

    public ContentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ScrollLayout) {
                ((ScrollLayout) parent).onChildScrolled(this, dy);
                return;
            }
        }
    }
}
