/*
 * Wraps one inflated row layout and caches its child views by id, so repeated lookups skip
 * findViewById. The holder stores itself as the row's tag. Each setter finds a child through
 * findView, sets its content and returns the holder, so calls can be chained.
 */
package hence.matrix.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

public class CommonViewHolder {
    private Context context;
    private View convertView;
    private int position;
    /**
     * Cache from view id to child view, filled lazily by findView.
     */
    private final SparseArray<View> views;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutRes, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<>();
        // Inflated against the parent without attaching, so the parent's layout params apply while
        // the list adds the row itself.
        convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        convertView.setTag(this);
    }

    /**
     * Each call constructs a new holder, which inflates layoutRes afresh.
     */
    public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
        CommonViewHolder commonViewHolder = new CommonViewHolder(context, parent, layoutRes, position);
        return commonViewHolder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The result is cast to the caller's expected type without a check, so a wrong view type fails
     * with ClassCastException where the value is used. A missing id caches null, and the next call
     * searches again because null counts as a miss.
     */
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    /**
     * 设置控件的文字的方法
     *
     * @param viewId 控件id
     * @param value  控件显示的内容的字符串
     * @return CommonViewHolder 返回自身 供链式编程
     */
    public CommonViewHolder setText2(int viewId, String value) {
        TextView view = findView(viewId);//调用findView方法复用convertView
        view.setText(value);
        return this;
    }

    /**
     * 设置ImageView控件显示内容的方法——直接通过imageId
     *
     * @param viewId  控件id
     * @param imageId 控件显示的内容的图片Id
     * @return CommonViewHolder 返回自身 供链式编程
     */
    public CommonViewHolder setImageResource2(int viewId, int imageId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageId);
        return this;
    }

    /**
     * 设置ImageView控件显示的内容——直接通过Bitmap对象
     *
     * @param viewId 控件id
     * @param bm     控件显示的内容的BitMap
     * @return CommonViewHolder 返回自身 供链式编程
     */
    public CommonViewHolder setImageBitmap2(int viewId, Bitmap bm) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    public TableLayout findTableLayout(int itemId) {
        return findView(itemId);
    }
}
