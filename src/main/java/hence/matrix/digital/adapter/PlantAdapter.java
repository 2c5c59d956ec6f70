/*
 * Binds PlantInfo items into list rows whose root view is a swipe menu, filling labelled text
 * fields and choosing which fields and buttons appear from the item's type code. convert fills
 * each row and, once a listener is set, wires every button to a private click handler that
 * forwards the row's current position to OnPlantActionListener. Edit and delete also close the
 * swipe menu after forwarding. setListener has to run before rows are bound, because a row bound
 * while the listener is null gets no click handlers and no device detail text.
 */
package hence.matrix.digital.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import hence.matrix.digital.R;
import hence.matrix.library.bean.PlantInfo;

import java.util.List;

public class PlantAdapter extends BaseQuickAdapter<PlantInfo, BaseViewHolder> {


    public PlantAdapter(int layoutResId, @Nullable List<PlantInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, PlantInfo item) {
        helper.setText(R.id.tv_plant_name, "设备名称：" + item.getName()).
                setText(R.id.tv_jindu, "加工精度：" + item.getAccuracy()).
                setText(R.id.tv_jgqgl, "激光器功率：" + item.getPower()).
                setText(R.id.tv_jgtype, "设备类型：" + item.getTypeName());
        // The type is compared against "0", "1" and "2"; for example type "1" hides the name,
        // model and number lines and the three type-0 lines, and shows precision, laser power,
        // edit, bind1 and delete.
        String type = item.getType();
        // 根据设备类型显示对应的字段和操作按钮
        helper.getView(R.id.tv_plant_name).setVisibility(type.equals("2") ? View.VISIBLE : View.GONE);
        helper.getView(R.id.tv_planttype).setVisibility(type.equals("1") ? View.GONE : View.VISIBLE);
        helper.getView(R.id.tv_bpitem_no).setVisibility(type.equals("1") ? View.GONE : View.VISIBLE);
        helper.getView(R.id.tv_jindu).setVisibility(type.equals("2") ? View.GONE : View.VISIBLE);
        helper.getView(R.id.tv_jgqgl).setVisibility(type.equals("2") ? View.GONE : View.VISIBLE);
        // The light source, format and exchangeable table lines appear only for type "0".
        helper.getView(R.id.tv_lighttype).setVisibility(type.equals("0") ? View.VISIBLE : View.GONE);
        helper.getView(R.id.tv_fumian).setVisibility(type.equals("0") ? View.VISIBLE : View.GONE);
        helper.getView(R.id.tv_jhstm).setVisibility(type.equals("0") ? View.VISIBLE : View.GONE);
        // Delete is offered only for type "1", while edit and bind1 are hidden only for type "2".
        helper.getView(R.id.tv_del).setVisibility(type.equals("1") ? View.VISIBLE : View.GONE);
        helper.getView(R.id.tv_edit).setVisibility(type.equals("2") ? View.GONE : View.VISIBLE);
        helper.getView(R.id.tv_bind1).setVisibility(type.equals("2") ? View.GONE : View.VISIBLE);
        // Without a listener the row gets no click handlers, and the number, model, format, light
        // and table texts below are left as they are.
        if (listener != null) {
            // The cast requires the row layout's root to be a SwipeMenuLayout, so it fails if the
            // layout is changed.
            final SwipeMenuLayout itemView = (SwipeMenuLayout) helper.itemView;
            // The layout may lack tv_bind, so its handler is attached only when the view exists.
            if (helper.getView(R.id.tv_bind) != null)
                helper.getView(R.id.tv_bind).setOnClickListener(v -> onBindClick(helper, v));
            helper.getView(R.id.tv_bind1).setOnClickListener(v -> onBind1Click(helper, v));
            helper.getView(R.id.tv_edit).setOnClickListener(v -> onEditClick(helper, itemView, v));
            helper.getView(R.id.tv_del).setOnClickListener(v -> onDeleteClick(helper, itemView, v));
            helper.getView(R.id.my_scroll_view).setOnClickListener(v -> onScrollClick(helper, v));
            // These detail texts are filled only for item view type 0.
            if (helper.getItemViewType() == 0) {

                helper.setText(R.id.tv_bpitem_no, "设备编号：" + item.getNumber());
                helper.setText(R.id.tv_planttype, "设备型号：" + item.getModelNum());
                helper.setText(R.id.tv_fumian, "幅面：" + item.getPicture());
                helper.setText(R.id.tv_lighttype, "光源种类：" + item.getLightType());
                // An exchange value of "0" prints "不是"; any other value prints "是".
                helper.setText(R.id.tv_jhstm, "交换式台面：" + (item.getExchange().equals("0") ? "不是" : "是"));
            }
        }

    }

    private void onBindClick(BaseViewHolder helper, View v) {
        // The position is read from the holder at click time rather than captured during binding,
        // so it follows inserts and removals made after the row was bound.
        listener.onBind(helper.getPosition());
    }

    private void onBind1Click(BaseViewHolder helper, View v) {
        listener.onBind(helper.getPosition());
    }

    private void onEditClick(BaseViewHolder helper, SwipeMenuLayout itemView, View v) {
        listener.onEdit(helper.getPosition());
        // Closes the swipe menu right after the callback so the row snaps back.
        itemView.quickClose();
    }

    private void onDeleteClick(BaseViewHolder helper, SwipeMenuLayout itemView, View v) {
        listener.onDelete(helper.getPosition());
        itemView.quickClose();
    }

    private void onScrollClick(BaseViewHolder helper, View v) {
        listener.onItemClick(helper.getPosition());
    }

    private OnPlantActionListener listener;


    public void setListener(OnPlantActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the adapter position of the row whose button was tapped.
     */
    public interface OnPlantActionListener {
        void onEdit(int position);
        void onBind(int position);
        void onDelete(int position);
        void onItemClick(int position);
    }

}
