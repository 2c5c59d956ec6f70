package hence.matrix.library.ui.view;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A list row whose taps are told with the row's view and position.
 */
public class BaseCustomViewHolder extends BaseViewHolder {

    public BaseCustomViewHolder(View view) {
        super(view);
    }

    /** Heard where a list adapter's item clicks are (BaseQuickAdapter.OnItemClickListener). */
    public interface OnItemClickListener extends BaseQuickAdapter.OnItemClickListener {
        void onItemClick(View v, BaseCustomViewHolder holder, int pos);

        @Override
        default void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            onItemClick(view, null, position);
        }
    }
}
