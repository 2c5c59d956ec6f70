/*
 * Lists the service packages on offer in a vertical RecyclerView, which starts out empty.
 * onCreateView sets up the adapter and registers a connectivity receiver, and each connectivity
 * broadcast that arrives while the adapter holds no items calls loadCombos. The request runs on a
 * new thread and its result comes back on the main thread, with its Disposable added to the base
 * class's compositeDisposable. A successful reply replaces the adapter data; otherwise the server
 * message or the error is shown as a toast.
 */
package hence.matrix.digital.ui.device.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import hence.matrix.digital.R;
import hence.matrix.library.base.BaseFragment;
import hence.matrix.library.bean.ComboInfo;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.ui.view.RecycleViewDivider;
import hence.matrix.library.utils.retrofit2.ErrorHandler;
import hence.matrix.library.utils.retrofit2.RetrofitUtil;
import hence.matrix.library.utils.toast.ToastCompat;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DeviceComboFragment extends BaseFragment {

    /**
     * Set in onCreateView and used both by the adapter for Glide and by onDestroy to unregister
     * the receiver, so it must be assigned before either of them runs.
     */
    private Context context;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches only while nothing is loaded yet; once the list is filled, later network
            // changes leave it alone.
            if(adapter.getData().size() == 0) {
                loadCombos();
            }
        }
    };

    private BaseQuickAdapter<ComboInfo, BaseViewHolder> adapter = new BaseQuickAdapter<ComboInfo, BaseViewHolder>(R.layout.item_combo, new ArrayList()) {

        @Override
        protected void convert(BaseViewHolder helper, ComboInfo item) {
            Glide.with(context).load(item.getPhoto()).placeholder(R.drawable.pic_shebei)
                    .into((ImageView) helper.getView(R.id.iv_combo));
            helper.setText(R.id.tv_combo_time, item.getTitle());
            helper.setText(R.id.tv_combo_type, item.getContent());
            // The unit 元 is appended to the price, so a price of 99 shows as 99元.
            helper.setText(R.id.tv_combo_money, item.getPackagePrice() + "元");

        }
    };
    private RecyclerView recyclerView;

    private void loadCombos() {
        RetrofitUtil.createApiService().getPackageOffer().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult<ArrayList<ComboInfo>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(DataResult<ArrayList<ComboInfo>> arrayListDataResult) {
                // Rescode 00 with non-null data counts as success. setNewData replaces the list,
                // so an empty reply also clears it and leaves it open to reloading on the next
                // broadcast.
                if(arrayListDataResult.getRescode().equals("00") && arrayListDataResult.getData() != null) {
                    adapter.setNewData(arrayListDataResult.getData());
                } else {
                    ToastCompat.show(arrayListDataResult.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorHandler.toastError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static DeviceComboFragment newInstance() {
        DeviceComboFragment fragment = new DeviceComboFragment();
        // The arguments bundle is empty because the fragment takes no parameters.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(this.getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.digital_fragment_combo, container, false);

        context = getContext();

        recyclerView = root.findViewById(R.id.rcv_service_combo);
        setupRecyclerView();

        // the list is loaded once connectivity is reported and it is still empty
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView and uses the same saved context.
        context.unregisterReceiver(connectivityReceiver);
    }
}
