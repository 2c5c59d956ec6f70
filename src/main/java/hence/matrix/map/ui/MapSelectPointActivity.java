/*
 * Lets the user pick a map point by moving the map under a pin held at the view's centre, then
 * returns its name and coordinates. Each time the camera stops, a reverse geocode of the centre,
 * debounced by 300 ms, sets the pin's title and an address line. Typing in the search field runs a
 * 300 ms debounced POI search in the stored city, and tapping a result moves the camera there. The
 * needGeocode flag links the two paths: a list pick clears it so the camera move does not
 * overwrite the pick, and the next map touch sets it again. Map touches also lift and drop the pin
 * with short animations.
 */
package hence.matrix.map.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import hence.matrix.library.base.BaseActivityLight;
import hence.matrix.library.bean.LocationInfo;
import hence.matrix.library.ui.view.RecycleViewDivider;
import hence.matrix.library.ui.view.scrolllayout.ContentRecyclerView;
import hence.matrix.library.ui.view.scrolllayout.ScrollLayout;
import hence.matrix.library.utils.LocalData;
import hence.matrix.map.R;

import java.util.ArrayList;

public class MapSelectPointActivity extends BaseActivityLight implements AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
        AMap.InfoWindowAdapter, TextWatcher, AMap.OnMapTouchListener {

    //title
    private EditText etPoi;
    /**
     * Shows the street address of the current pick, or the placeholder prompt while the search
     * field has focus.
     */
    private TextView tvPoi;
    private ConstraintLayout layoutPoi;
    private TextureMapView mapView;

    //Map Center
    private Marker markerTop;
    /**
     * Sits at the same centre pixel beneath the pin. Reverse geocoding reads its position, and its
     * icon is rescaled during the lift animation.
     */
    private Marker markerShadow;

    private AMap aMap;
    private GeocodeSearch geocoderSearch;

    private ScrollLayout scrollDownLayout;
    private ContentRecyclerView poiRecyclerView;

    private PoiSearch.Query poiQuery;
    /**
     * The unscaled shadow image is kept so that each animation frame scales from the original
     * rather than from an already scaled icon.
     */
    private Bitmap shadowBitmap;
    /**
     * When true, a finished camera move triggers reverse geocoding; a list pick clears it and any
     * map touch sets it again.
     */
    private boolean needGeocode = true;
    /**
     * While the search field has focus, the current address moves into the hint and the prompt
     * text is shown, once. A nonempty trimmed query then runs a POI search, and an empty one
     * clears the list.
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            if (etPoi.isFocused() && !tvPoi.getText().toString().equals("请选择下方地址")) {
                tvPoi.setHint(tvPoi.getText());
                tvPoi.setText("请选择下方地址");
            }
            if (etPoi.getText().toString().trim().length() > 0) {
                searchPoi(etPoi.getText().toString().trim());
            } else {
                poiAdapter.setNewData(new ArrayList<PoiItem>());
            }
        }
    };
    /**
     * Reads the centre from markerShadow and starts an asynchronous reverse geocode with a radius
     * of 200. Clearing the search field fires the text watcher, which 300 ms later finds empty
     * text and clears the POI list.
     */
    private Runnable regeoAddressRunnable = new Runnable() {
        @Override
        public void run() {
            LatLonPoint latLonPoint = new LatLonPoint(markerShadow.getPosition().latitude, markerShadow.getPosition().longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, "autonavi");
            etPoi.setText("");
            geocoderSearch.getFromLocationAsyn(query);
        }
    };

    /**
     * Each row shows a POI's title and its snippet.
     */
    private BaseQuickAdapter<PoiItem, BaseViewHolder> poiAdapter = new BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_poi, new ArrayList<>()) {
        @Override
        protected void convert(BaseViewHolder holder, PoiItem item) {
            holder.setText(R.id.tv_poi_title, item.getTitle());
            holder.setText(R.id.tv_poi_adrs, item.getSnippet());
        }
    };


    /**
     * Duration in milliseconds, shared by the lift, lower, grow and shrink animations.
     */
    private int animDuration = 200;
    /**
     * markerScale and markerOffset keep the last animated values, so lowerAndShrinkMarker starts
     * from wherever the lift stopped, even if the finger rose before 200 ms had passed.
     */
    private float markerScale;
    private int markerOffset;

    int pendingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select_point);
        //获取地图控件引用
        mapView = findViewById(R.id.mapview_point);
        mapView.onCreate(savedInstanceState);
        mapView.post(() -> {
            initAfterLayout();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    // Runs once the layout has been posted
    private void initAfterLayout() {
        setView();
    }


    /**
     * Does nothing until the pin has a title, which is first set in showSelectedAddress. Returns
     * the pin's title, the address line and the coordinates as strings (latitude 39.9 becomes
     * "39.9"), with result code 200.
     */
    private void onConfirmClicked(View view) {
        if (markerTop.getTitle().length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("adrs", markerTop.getTitle());
            intent.putExtra("formatAdrs", tvPoi.getText().toString());
            intent.putExtra("lat", "" + markerTop.getPosition().latitude);
            intent.putExtra("lng", "" + markerTop.getPosition().longitude);
            setResult(200, intent);
            finish();
        }
    }

    /**
     * Clears needGeocode before moving the camera so that onCameraChangeFinish does not replace
     * the chosen POI with a reverse-geocoded name; the pick is shown directly from the list item.
     */
    private void onPoiItemClicked(BaseQuickAdapter adapter, View view, int position) {
        scrollDownLayout.scrollToOpen();
        etPoi.clearFocus();
        needGeocode = false;
        LatLonPoint latLonPoint = poiAdapter.getData().get(position).getLatLonPoint();
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())));
        showSelectedAddress(poiAdapter.getData().get(position).getTitle(), poiAdapter.getData().get(position).getSnippet());
    }

    /**
     * Returns false so the touch still reaches the field for focus and cursor handling; on
     * release, the scroll layout is closed if it is open.
     */
    private boolean onSearchTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && scrollDownLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            scrollDownLayout.scrollToClose();
        }
        return false;
    }

    private void onBottomLayoutClicked(View view) {
        scrollDownLayout.scrollToClose();
    }

    private void setupListeners() {
        setTitleBarRightText(0, "确定", v -> onConfirmClicked(v));

        // Markers are added only after the map view has been measured, because they are placed at
        // half its measured width and height. The listener removes itself, so this runs only once.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Anchor (0.5, 1) puts the bottom middle of the pin image on the centre pixel, so
                // the tip marks the chosen point; z-index 2 keeps the pin above the shadow at 1.
                markerTop = aMap.addMarker(new MarkerOptions().title("")
                        .anchor(0.5f, 1)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_top)))
                        .draggable(true));
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                markerTop.setPositionByPixels(mapView.getMeasuredWidth() / 2, (mapView.getMeasuredHeight() / 2));
                markerTop.setZIndex(2);
                markerTop.setToTop();
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_shadow);
                markerShadow = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(shadowBitmap))
                        .draggable(true));
                markerShadow.setPositionByPixels(mapView.getMeasuredWidth() / 2, (mapView.getMeasuredHeight() / 2));
                markerShadow.setZIndex(1);
            }
        });

        //监听搜索输入
        etPoi.addTextChangedListener(this);
        //监听搜索结果列表选择事件
        poiAdapter.setOnItemClickListener((adapter, view, position) -> onPoiItemClicked(adapter, view, position));

        etPoi.setOnTouchListener((view, event) -> onSearchTouch(view, event));

        layoutPoi.setOnClickListener(view -> onBottomLayoutClicked(view));

        scrollDownLayout.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {

            @Override
            public void onStatusChanged(ScrollLayout.Status currentStatus) {
                // Once the layout reaches OPENED, focus leaves the search field.
                if (currentStatus == ScrollLayout.Status.OPENED) {
                    etPoi.clearFocus();
                }
            }

            @Override
            public void onProgressChanged(float progress) {
            }

            @Override
            public void onChildScrolled(int orientation) {
            }
        });
    }

    /**
     * Hiding and then reshowing the info window redraws it with the new title. Setting the search
     * field text also fires the text watcher, so 300 ms later a POI search for that address fills
     * the list.
     */
    private void showSelectedAddress(String address, String streetAddress) {
        markerTop.hideInfoWindow();
        markerTop.setTitle(address);
        markerTop.showInfoWindow();

        etPoi.setText(address);
        tvPoi.setText(streetAddress);
    }

    private void setView() {
        mapView = findViewById(R.id.mapview_point);
        scrollDownLayout = findViewById(R.id.scroll_down_layout);
        poiRecyclerView = findViewById(R.id.rcv_poi);
        etPoi = findViewById(R.id.et_poi);
        tvPoi = findViewById(R.id.tv_poi);
        layoutPoi = findViewById(R.id.layout_poi);
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        poiRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        poiRecyclerView.setAdapter(poiAdapter);
        setBackClickListener(null);
        setTitleBarName("地图选点");

        // Custom info windows come from this activity, and the touch and camera listeners drive
        // the pin animation and reverse geocoding.
        aMap = mapView.getMap();
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setTiltGesturesEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setZoomPosition(1);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.setInfoWindowAdapter(this);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_pot)));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapTouchListener(this);
        aMap.setOnCameraChangeListener(this);
        geocoderSearch = new GeocodeSearch(MapSelectPointActivity.this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Coordinates come from the lat and lng string extras; if either is missing or unparsable,
        // parsing throws and the stored location is used instead.
        Double lat;
        Double lng;
        try {
            lat = Double.parseDouble(getIntent().getStringExtra("lat"));
            lng = Double.parseDouble(getIntent().getStringExtra("lng"));
        } catch (Exception e) {
            LocationInfo locationInfo = LocalData.getInstance().getLocation();
            lat = locationInfo.getLat();
            lng = locationInfo.getLng();
        }
        // The camera moves to zoom 14 only when the latitude is above zero; otherwise the map
        // keeps its default view.
        if (lat > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14f));
        }
        // Listeners are set last, because the layout listener they register uses aMap.
        setupListeners();
    }

    /**
     * //地图移动中
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }


    /**
     * //地图移动结束，开始获取位置
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each stop cancels any pending geocode and schedules a new one 300 ms later, so a burst
        // of stops yields a single request.
        if (needGeocode) {
            mapView.removeCallbacks(regeoAddressRunnable);
            mapView.postDelayed(regeoAddressRunnable, 300);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only result code 1000 with an address present is shown.
        if (rCode != 1000 || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        // The pin title is the first nearby POI's title, or the formatted address when there are
        // no POIs; the address line is always the formatted address.
        showSelectedAddress(regeocodeResult.getRegeocodeAddress().getPois().size() > 0 ? regeocodeResult.getRegeocodeAddress().getPois().get(0).getTitle() : regeocodeResult.getRegeocodeAddress().getFormatAddress(), regeocodeResult.getRegeocodeAddress().getFormatAddress());
    }

    /**
     * Called on ACTION_DOWN; both animators run together for animDuration.
     */
    public void liftAndEnlargeMarker() {
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 1.3f);
        scaleAnim.setDuration(animDuration);
        scaleAnim.addUpdateListener(animation -> {
            enlargeMarker(animation);
        });
        scaleAnim.start();

        ValueAnimator liftAnim = ValueAnimator.ofInt(0, 30);
        liftAnim.setDuration(animDuration);
        liftAnim.addUpdateListener(animation -> {
            liftCenterMarker(animation);
        });
        liftAnim.start();
    }


    private void enlargeMarker(ValueAnimator animation) {
        markerScale = (float) animation.getAnimatedValue();
        // Example: a 45 pixel wide shadow at scale 1.3 gives 58.5, which is truncated to 58.
        markerShadow.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(shadowBitmap, (int) (shadowBitmap.getWidth() * markerScale), (int) (shadowBitmap.getHeight() * markerScale), true)));
    }

    private void liftCenterMarker(ValueAnimator animation) {
        markerOffset = (int) animation.getAnimatedValue();
        // Pixel y grows downward, so subtracting up to 30 raises the pin while the shadow stays at
        // the centre.
        markerTop.setPositionByPixels(mapView.getMeasuredWidth() / 2, (mapView.getMeasuredHeight() / 2) - markerOffset);
    }

    public void lowerAndShrinkMarker() {
        // Starts from the stored offset and scale rather than from 30 and 1.3, so an early release
        // drops the pin from its current height without a jump.
        ValueAnimator liftAnim = ValueAnimator.ofInt(markerOffset, 0);
        liftAnim.setDuration(animDuration);
        liftAnim.addUpdateListener(animation -> {
            lowerCenterMarker(animation);
        });
        liftAnim.start();
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(markerScale, 1);
        scaleAnim.setDuration(animDuration);
        scaleAnim.addUpdateListener(animation -> {
            shrinkMarker(animation);
        });
        scaleAnim.start();
    }

    private void lowerCenterMarker(ValueAnimator animation) {
        int offset = (int) animation.getAnimatedValue();
        markerTop.setPositionByPixels(mapView.getMeasuredWidth() / 2, (mapView.getMeasuredHeight() / 2) - offset);
    }

    private void shrinkMarker(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        markerShadow.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(shadowBitmap, (int) (shadowBitmap.getWidth() * scale), (int) (shadowBitmap.getHeight() * scale), true)));
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view is inflated for each request and shows only the marker title.
        View infoWindow = getLayoutInflater().inflate(R.layout.infowindow_sel, null);
        TextView tvTitle = infoWindow.findViewById(R.id.tv_map_info);
        tvTitle.setText(marker.getTitle());
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null; the whole window comes from getInfoWindow.
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Together with afterTextChanged, this debounces typing: each edit cancels the pending
        // query and reposts it, so the search runs 300 ms after the last change.
        etPoi.removeCallbacks(queryRunnable);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        etPoi.postDelayed(queryRunnable, 300);
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Any touch re-enables reverse geocoding after a list pick.
        needGeocode = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                liftAndEnlargeMarker();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                lowerAndShrinkMarker();
                break;
        }
    }


    public void searchPoi(String poiQuery) {
        // Searches for the typed text within the stored chosen city, taking the first page of 15
        // results; a result with code 1000 replaces the whole list.
        this.poiQuery = new PoiSearch.Query(poiQuery, "", LocalData.getInstance().getLocation().getCityChoose());
        this.poiQuery.setPageSize(15);
        this.poiQuery.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(this, this.poiQuery);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                if (i == 1000) {
                    Log.e("size", "" + poiResult.getPois().size());
                    poiAdapter.setNewData(poiResult.getPois());
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onBackPressed() {
        // Pressing back in the CLOSED state opens the layout instead of leaving; the screen closes
        // only from another state.
        if (scrollDownLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            scrollDownLayout.scrollToOpen();
        } else {
            super.onBackPressed();
        }
    }
}
