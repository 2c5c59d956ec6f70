/*
 * Shows a device's position on an AMap map in one of two modes, chosen by the isInScrollview
 * argument. newInstance packs the arguments and onCreate unpacks them. onCreateView then builds
 * the map view, and initMap sets up the controls, the camera and a red pin, while loadDeviceInfo
 * adds a second marker at the device's base position. Embedded in a scroll view, the map hides its
 * controls, opens DevicePositionMapActivity on a tap and keeps the scroll view from taking drags.
 * Standalone, it shows the pin's info window and toggles it on taps.
 */
package hence.matrix.digital.ui.device.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import hence.matrix.digital.R;
import hence.matrix.digital.bean.DeviceInfoNew;
import hence.matrix.digital.retrofit.ErrorHandler;
import hence.matrix.digital.retrofit.RetrofitUtil;
import hence.matrix.digital.ui.device.activity.DeviceDetailNewActivity;
import hence.matrix.digital.ui.device.activity.DevicePositionMapActivity;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.RxBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DevicePosMapFragment extends SupportMapFragment implements
        AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {

    private AMap map;
    /**
     * Holds the device request's subscription; onDestroy clears it so a late reply cannot reach
     * the destroyed map.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    private int deviceId;
    private LatLng position;
    private int zoomLevel;
    private boolean inScrollView;
    private String address;
    /**
     * The host activity's own launch intent, used as the source of the pin title and reused to
     * start the full-screen map.
     */
    private Intent intent;
    /**
     * The marker whose info window is open; in standalone mode a map tap hides it.
     */
    private Marker selectedMarker;
    private FragmentActivity activity;
    private Marker marker;

    private void loadDeviceInfo() {
        RetrofitUtil.createDeviceApi().getDeviceInfo(LocalData.getInstance().getUserInfo().getToken(), deviceId)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<ArrayList<DeviceInfoNew>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(DataResult<ArrayList<DeviceInfoNew>> arrayListDataResult) {
                if (arrayListDataResult.getRescode().equals("00")
                        && arrayListDataResult.getData() != null && arrayListDataResult.getData().size() > 0) {
                    DeviceInfoNew device = arrayListDataResult.getData().get(0);
                    // basePos is read as "lat,lng": with 31.2,121.4 the first part becomes the
                    // latitude and the second the longitude. A value without a comma adds no
                    // marker.
                    if (device.getBasePos().contains(",")) {
                        LatLng latLng = new LatLng(Double.parseDouble(device.getBasePos().split(",")[0]),
                                Double.parseDouble(device.getBasePos().split(",")[1]));
                        BitmapDescriptor icon = BitmapDescriptorFactory.
                                fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mylocation));

                        map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                                .title(device.getBasePosName()).icon(icon).position(latLng).draggable(true));
                    }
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

    private void handleMapClick(LatLng latLng) {
        if (inScrollView) {
            // The host's intent is retargeted, so its existing extras travel along with latlng and
            // adrs to the map activity, which reads latlng and deviceId.
            intent.setClass(activity, DevicePositionMapActivity.class);
            intent.putExtra("latlng", position);
            intent.putExtra("adrs", address);
            startActivity(intent);
        } else {
            // In standalone mode, a tap on an empty part of the map closes the open info window.
            if (null != selectedMarker && selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
            }
        }
    }

    /**
     * While a finger is down or moving, the scroll view may not intercept, so drags pan the map
     * instead of scrolling the page; lifting the finger hands scrolling back.
     */
    private void handleMapTouch(MotionEvent event) {
        int action = event.getAction();

        // The cast holds because initMap registers this listener only when the host is a
        // DeviceDetailNewActivity.
        NestedScrollView nestedScrollView = ((DeviceDetailNewActivity) getActivity()).getScrollView();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                nestedScrollView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                nestedScrollView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                nestedScrollView.requestDisallowInterceptTouchEvent(false);
                break;
        }
    }

    /**
     * zoomlevel is stored under the key size; every key here must match the one read in onCreate.
     */
    public static DevicePosMapFragment newInstance(int deviceId, LatLng position,
                                                   int zoomlevel, boolean isInScrollView) {
        DevicePosMapFragment fragment = new DevicePosMapFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        args.putParcelable("latLng", position);
        args.putInt("size", zoomlevel);
        args.putBoolean("isInScrollview", isInScrollView);
        fragment.setArguments(args);
        return fragment;
    }

    private void initMap() {
        activity = getActivity();
        intent = activity.getIntent();
        // The map is fetched from the view that super.onCreateView just built, so initMap has to
        // run after that call.
        map = getMap();
        map.getUiSettings().setScaleControlsEnabled(!inScrollView); // 控制比例尺控件是否显示
        map.getUiSettings().setZoomControlsEnabled(!inScrollView); // 控制缩放按钮是否显示
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);   //  设置是否显示定位按钮
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
        map.setInfoWindowAdapter(this);
        map.setOnMarkerClickListener(this);
        BitmapDescriptor icon = BitmapDescriptorFactory.
                fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.redpin));

        // The pin title comes from the host intent's adrs extra, not from the address field, which
        // only setAddress fills.
        marker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .title(intent.getStringExtra("adrs")).icon(icon).position(position).draggable(true));
        // Standalone mode opens the pin's info window at once and records the marker so a map tap
        // can hide it later.
        if (!inScrollView) {
            marker.showInfoWindow();
            selectedMarker = marker;
        }
        map.setOnMapClickListener(this::handleMapClick);
        if (inScrollView && getActivity() instanceof DeviceDetailNewActivity) {
            map.setOnMapTouchListener(this::handleMapTouch);
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh layout is inflated on each call and filled with the marker's title.
        View infoWindow = getLayoutInflater().inflate(R.layout.infowindow_sel, null);
        TextView info = infoWindow.findViewById(R.id.tv_map_info);
        info.setText(marker.getTitle());
        return infoWindow;
    }

    /**
     * Needs initMap to have run first, because marker is only created there.
     */
    public void setAddress(String address) {
        this.address = address;
        marker.setTitle(address);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getInt("deviceId");
            zoomLevel = getArguments().getInt("size");
            position = getArguments().getParcelable("latLng");
            inScrollView = getArguments().getBoolean("isInScrollview");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initMap();
        loadDeviceInfo();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any RxBus subscriptions held under this fragment, then disposes the pending
        // request.
        RxBus.getIntanceBus().unSubscribe(this);
        disposables.clear();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        // Info windows open only in standalone mode and only for a non-empty title. Returning true
        // consumes the click so the map's default marker handling does not run.
        if (!inScrollView && marker.getTitle().length() > 0) {
            marker.showInfoWindow();
        }
        return true;
    }
}
