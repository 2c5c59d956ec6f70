/*
 * Shows a RecyclerView list of city names and can bring a chosen entry to the top of that list.
 * The positions list maps an index to an adapter position: scrollToPosition looks up that
 * position, and moveToPosition picks one of three scroll strategies based on the visible range.
 * When the target lies below the screen, a first jump only brings it into view. The pendingScroll
 * flag is then set, and the installed PositionScrollListener calls moveToPosition again on the
 * next scroll callback to finish the move. Clicks go to the listener set by
 * setOnItemClickListener.
 */
package hence.matrix.library.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hence.matrix.library.R;
import hence.matrix.library.bean.City;

import java.util.ArrayList;

public class AdapterCity extends RecyclerView.Adapter {
    private static final String TAG = AdapterCity.class.getSimpleName();

    private RecyclerView recyclerView;
    private boolean pendingScroll = false;
    private ArrayList<City> cities = new ArrayList<>();
    private Context context;

    /**
     * Table from index to adapter position, read by moveToPosition; it must hold an entry for
     * every index passed to scrollToPosition.
     */
    private ArrayList<Integer> positions = new ArrayList<>();

    public AdapterCity(Context context, ArrayList<City> cities, ArrayList<Integer> positions, RecyclerView recyclerView) {
        this.context = context;
        this.cities = cities;
        this.positions = positions;
        this.recyclerView = recyclerView;
    }

    public void setCities(ArrayList cities) {
        this.cities = cities;
    }

    public interface OnItemClickListener2 {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener2 onItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 滚动到指定位置
     */
    public void scrollToPosition(int position) {
        // The bound is checked against cities while the lookup reads positions, so positions needs
        // at least as many entries as cities.
        if (position < cities.size()) {
            moveToPosition(position);
        }
    }

    /**
     * 滚动到指定位置
     */
    private void moveToPosition(int position) {
        int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // 然后区分情况
        int pos = positions.get(position);
        // Cleared before the new listener is installed, so a flag left from an earlier call cannot
        // trigger a second move.
        pendingScroll = false;  //防止来回滚动
        // setOnScrollListener holds a single listener, so each call replaces the previous target.
        recyclerView.setOnScrollListener(new PositionScrollListener(position));
        if (pos <= firstItem) {
            // 当要置顶的项在当前显示的第一个项的前面时
            recyclerView.scrollToPosition(pos);
        } else if (pos <= lastItem) {
            // 当要置顶的项已经在屏幕上显示时
            View top = recyclerView.getChildAt(pos - firstItem);
            // The child index is relative to the first visible row. With first visible 10 and
            // target 15, child 5 is used; if its top is 300 px, scrollBy(0, 250) leaves the item
            // 50 px below the list's top edge.
            int top_int = top.getTop();
            recyclerView.scrollBy(0, top_int - 50);
        } else {
            // 当要置顶的项在当前显示的最后一项的后面时
            recyclerView.scrollToPosition(pos);
            // 这里这个变量是用在RecyclerView滚动监听里面的
            pendingScroll = true;
        }

    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    class PositionScrollListener extends RecyclerView.OnScrollListener {
        private int position = 0;

        PositionScrollListener(int position) {
            this.position = position;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs once per pending jump: the flag is cleared first, and the repeat call now finds
            // the target on screen and takes the scrollBy branch.
            if (pendingScroll) {
                pendingScroll = false;
                moveToPosition(position);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        final CityViewHolder cityViewHolder = (CityViewHolder) holder;
        // A null or empty list leaves the row's text unchanged and only logs.
        if (null != cities && cities.size() > 0) {
            cityViewHolder.textView.setText(cities.get(i).getName());
            Log.i(TAG, "getView: " + cities.get(i).getName());
        } else {
            Log.i(TAG, "getView: null == mDataList");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_city, viewGroup,false);
        final CityViewHolder holder = new CityViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens, so it reflects the holder's
                    // current place rather than its place at creation.
                    onItemClickListener.onItemClick(v, holder.getPosition());
                }
            }
        });
        return holder;
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        CityViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_content);
        }
    }
}
