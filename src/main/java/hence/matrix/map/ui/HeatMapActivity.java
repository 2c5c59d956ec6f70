/*
 * Shows a heat map of points fetched from the server over an AMap map, centred on a chosen city.
 * onCreate attaches the map view, and 200 ms later initMap configures the map, subscribes to city
 * messages on the RxBus and starts the fetch. The city centre comes from a one-result POI search,
 * run either for the stored city or for a city message; if no city is stored, the city chooser
 * screen is opened instead. When the response code allows, the fetched points are jittered and
 * drawn as a tile overlay. The map view's lifecycle calls are forwarded from this activity's.
 */
package hence.matrix.map.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.bean.HeatMapInfo;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.RxBus;
import hence.matrix.library.utils.retrofit2.ErrorHandler;
import hence.matrix.library.utils.retrofit2.RetrofitUtil;
import hence.matrix.map.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class HeatMapActivity extends BaseActivity implements AMap.OnMyLocationChangeListener {
    /**
     * Two colour stops for the heat gradient, paired by index with gradientPositions.
     */
    private static final int[] gradientColors = {
            Color.rgb(0, 225, 0),    // green
            Color.rgb(255, 0, 0)};   // red


    /**
     * The intensity fraction at which each colour applies: green at 0.2, red at full intensity 1.
     */
    public static final float[] gradientPositions = {
            0.2f, 1f};
    public static final Gradient gradient = new Gradient(gradientColors,
            gradientPositions);
    private MapView mapView;
    /**
     * Set in setupMap, which runs 200 ms after onCreate; the map calls below rely on it being set
     * first.
     */
    private AMap aMap;

    private void loadHeatMaps() {
        // Shows the loading dialog, runs the request on the IO scheduler and delivers the result
        // on the main thread; the dialog is dismissed on error or on completion.
        getLoadingDialog().show();
        RetrofitUtil.createApiService()
                .heatMaps()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<ArrayList<HeatMapInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adds the subscription to compositeDisposable, which is inherited from
                        // the base activity.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(DataResult<ArrayList<HeatMapInfo>> result) {
                        // Only a response whose rescode is "00" is drawn; any other code ends
                        // quietly, and the dialog still closes in onComplete.
                        if (result.getRescode().equals("00")) {
                            drawHeatMap(result.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getLoadingDialog().dismiss();
                        ErrorHandler.toastError(e);
                    }

                    @Override
                    public void onComplete() {
                        getLoadingDialog().dismiss();
                    }
                });
    }

    /**
     * Moves the camera centre to the first POI matching the city name, leaving the zoom as it is.
     * A result code other than 1000, or a result with no POIs, leaves the camera where it is.
     */
    private void searchCityCenter(String cityChoose) {
        final PoiSearch.Query query = new PoiSearch.Query(cityChoose, "", "");
        // One result on the first page is enough, because only the first POI is used.
        query.setPageSize(1);
        query.setPageNum(1);

        PoiSearch poiSearch = new PoiSearch(HeatMapActivity.this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                if (i == 1000) {
                    if (poiResult.getPois().size() > 0) {
                        LatLonPoint point = poiResult.getPois().get(0).getLatLonPoint();
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(point.getLatitude(), point.getLongitude())));
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    private void drawHeatMap(ArrayList<HeatMapInfo> datas) {
        HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();

        ArrayList<LatLng> list = new ArrayList<>();
        // Scatter each point randomly by up to 0.2 degrees
        for (int i = 0; i < datas.size(); i++) {
            // Math.random() lies in [0,1), so times 0.4 minus 0.2 gives an offset in [-0.2, 0.2);
            // for example, a draw of 0.75 adds 0.1 degrees.
            double latAdd = Math.random() * 0.4 - 0.2;
            double lngAdd = Math.random() * 0.4 - 0.2;
            list.add(new LatLng(datas.get(i).getLatitude() + latAdd, datas.get(i).getLongitude() + lngAdd));
        }
        // Create a heat map tile provider, passing it the scattered points.
        builder.data(list);

        // Each point is spread over a radius of 30 when the tiles are drawn.
        builder.radius(30);
        HeatmapTileProvider mProvider = builder.build();

        // Add a tile overlay to the map, using the heat map tile provider.
        TileOverlayOptions options = new TileOverlayOptions();
        options.tileProvider(mProvider);
        aMap.addTileOverlay(options);
    }

    private void initMap() {
        setupMap();
        // Subscribes after setupMap, so aMap is already set when a city message moves the camera.
        // A message "city-X" searches for X, a bare four-character "city" closes the screen, and
        // strings not starting with "city" are ignored.
        RxBus.getIntanceBus().doSubscribe(HeatMapActivity.this, String.class, s -> {
            if (s.startsWith("city")) {
                if (s.length() > 4) {
                    String cityChoose = s.replace("city-", "");
                    searchCityCenter(cityChoose);
                } else {
                    finish();
                }
            }
        }, throwable -> Log.e("NewsMainPresenter", throwable.toString()));
        loadHeatMaps();
    }

    private void setupMap() {
        aMap = mapView.getMap();
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setTiltGesturesEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setZoomPosition(1);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_map_gps_locked)));
        myLocationStyle.myLocationType(1);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);

        // An empty stored city sends the user to CityChooseActivity; otherwise the map centres on
        // the stored city at once.
        if (LocalData.getInstance().getLocation().getCityChoose().length() == 0) {
            startActivity(new Intent(HeatMapActivity.this, CityChooseActivity.class));
        } else {
            searchCityCenter(LocalData.getInstance().getLocation().getCityChoose());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digital_activity_heat_map);
        setBackClickListener(null);
        setTitleBarName("消防预警");
        mapView = (MapView) findViewById(R.id.heat_map);
        mapView.onCreate(savedInstanceState);
        // initMap is deferred 200 ms after the map view is created, so aMap stays null until then.
        mapView.postDelayed(() -> initMap(), 200);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Removes this activity's RxBus subscription so that city messages stop reaching the
        // destroyed screen.
        RxBus.getIntanceBus().unSubscribe(this);
    }

    @Override
    public void onMyLocationChange(Location location) {
        // The my-location button is shown only after a fix arrives with a latitude above zero.
        if (location != null && location.getLatitude() > 0) {
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * 压后台
     */
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
