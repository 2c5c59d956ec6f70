/*
 * Feeds a list view of index entries, one per CityBean, each showing that bean's initial. The
 * entry at selectedIndex is drawn in the accent color and the rest in grey; setSelectedIndex moves
 * the highlight and redraws. Rows are reused through a view holder kept in each view's tag.
 */
package hence.matrix.library.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hence.matrix.library.R;
import hence.matrix.library.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

public class CityIndexAdapter extends BaseAdapter {
    private static final String TAG = CityIndexAdapter.class.getSimpleName();
    private List<CityBean> cityBeans = new ArrayList<>();

    private Context context;

    /**
     * Starts at 0, so the first entry is highlighted until another index is set.
     */
    private int selectedIndex = 0;

    public CityIndexAdapter(Context context, List<CityBean> cityBeans) {
        this.context = context;
        this.cityBeans = cityBeans;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Unlike setSelectedIndex, this does not call notifyDataSetChanged, so the caller must refresh
     * the list after swapping data.
     */
    public void setCityBeans(ArrayList cityBeans) {
        this.cityBeans = cityBeans;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (null != cityBeans) {
            return cityBeans.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (null != cityBeans) {
            return cityBeans.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexViewHolder indexViewHolder = null;
        // A row is inflated and its text view looked up only when no recycled view is passed in;
        // otherwise the holder stored in the tag is reused.
        if (null == convertView) {
            indexViewHolder = new IndexViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_index, null);
            indexViewHolder.indexTextView = convertView.findViewById(R.id.text_content);
            convertView.setTag(indexViewHolder);
        } else {
            indexViewHolder = (IndexViewHolder) convertView.getTag();
        }

        // The color is set on every bind because a recycled row keeps the color of whatever entry
        // it showed before.
        if (null != indexViewHolder.indexTextView && selectedIndex == position) {
            indexViewHolder.indexTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            indexViewHolder.indexTextView.setTextColor(context.getResources().getColor(R.color.text_grey));
        }
        if (null != indexViewHolder.indexTextView && null != cityBeans && cityBeans.size() > 0) {
            indexViewHolder.indexTextView.setText(cityBeans.get(position).getInitial());

        } else {
            Log.i(TAG, "getView: null == mDataList");
        }
        return convertView;
    }

    class IndexViewHolder {
        TextView textView;
        TextView indexTextView;
    }
}
