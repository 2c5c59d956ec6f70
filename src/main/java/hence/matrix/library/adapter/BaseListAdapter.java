/*
 * Base class for ListView adapters over an ArrayList, in which subclasses only fill a row in
 * bindView. getView obtains a CommonViewHolder for the row layout, fetches the item and calls
 * bindView. setItems swaps the list and triggers a redraw.
 */
package hence.matrix.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hence.matrix.library.base.BaseApplication;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected ArrayList<T> items;

    protected Context context;
    protected final int layoutRes;

    public BaseListAdapter(Context context, ArrayList<T> items, int layoutRes) {
        // A null context falls back to the application context from BaseApplication, which must
        // already exist.
        if (null != context) {
            this.context = context;
        } else {
            this.context = BaseApplication.getInstance().getApplicationContext();
        }

        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutRes = layoutRes;
    }

    public abstract void bindView(CommonViewHolder holder, T item);

    /**
     * CommonViewHolder.obtain builds a new holder on each call, so every getView inflates a new
     * row from layoutRes.
     */
    private CommonViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
        return CommonViewHolder.obtain(context, convertView, parent, layoutRes, position);
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        T item = null;
        // An out-of-range position prints the stack trace and returns null, so bindView can
        // receive a null item.
        try {
            item = items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = obtainHolder(position, convertView, parent);
        T item;
        // Exceptions from bindView are printed and the row is still returned, possibly only partly
        // filled.
        try {
            item = getItem(position);
            bindView(holder, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder.getConvertView();
    }
}
