/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), a renderer with outside tiles and the device's location, which a
 * JVM host can't run. The map draws no tiles: it keeps its camera, markers, overlays and listeners so that what the
 * app put on it can be read back. A tap on its view (see MapView) clicks the marker under it or the map; a drag pans
 * the camera; a marker's info window is the adapter's view, shown on the map view. The own position is the last one
 * that Android's LocationManager knows.
 */
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> overlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once, and both listener calls run before this returns; AMap animates
        // the move over time instead.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added (one set to the top comes last). */
    public List<Marker> getMapScreenMarkers() {
        // Every marker is returned, even one outside the view; AMap returns only the markers in
        // the visible area.
        return new ArrayList<>(markers);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        overlays.add(overlay);
        return overlay;
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(overlays);
    }

    /** Removes every marker and overlay. */
    public void clear() {
        showInfoWindow(null);
        markers.clear();
        overlays.clear();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) view.post(this::reportMyLocation);
    }

    private void reportMyLocation() {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            for (String provider : manager.getProviders(false)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location != null && myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Degrees per pixel at the camera's zoom (256-pixel tiles, 2^zoom of them round the world). */
    private double degreesPerPixel() {
        // Both axes use this one linear scale, so latitudes are spaced evenly; AMap's Web Mercator
        // projection stretches them away from the equator.
        return 360 / (256 * Math.pow(2, camera.zoom));
    }

    /** The point under a pixel of the map's view. */
    public LatLng fromScreen(int x, int y) {
        double d = degreesPerPixel();
        return new LatLng(camera.target.latitude - (y - view.getHeight() / 2.0) * d,
                camera.target.longitude + (x - view.getWidth() / 2.0) * d);
    }

    private float[] toScreen(LatLng point) {
        double d = degreesPerPixel();
        return new float[]{(float) (view.getWidth() / 2.0 + (point.longitude - camera.target.longitude) / d),
                (float) (view.getHeight() / 2.0 - (point.latitude - camera.target.latitude) / d)};
    }

    public void toTop(Marker marker) {
        if (markers.remove(marker)) markers.add(marker);
    }

    public Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    /** Shows the marker's info window on the map view (null hides the one shown). */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindowMarker = marker;
        infoWindow = null;
        if (marker == null) return;
        // getInfoContents is never asked here: a null window becomes a bare text of the title.
        // AMap would instead call getInfoContents and show its view in the default frame.
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getTitle());
            window = text;
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        float[] at = toScreen(marker.getPosition());
        window.setTranslationX(at[0]);
        window.setTranslationY(at[1]);
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private float downX, downY, lastX, lastY;

    /** A touch on the map's view: a drag pans the camera, a tap clicks the marker under it or the map. */
    boolean onTouch(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                double d = degreesPerPixel();
                camera = new CameraPosition(new LatLng(camera.target.latitude + (event.getY() - lastY) * d,
                        camera.target.longitude - (event.getX() - lastX) * d), camera.zoom);
                lastX = event.getX();
                lastY = event.getY();
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
                break;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > 10) {
                    if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
                } else {
                    tap(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            float[] at = toScreen(marker.getPosition());
            if (Math.abs(at[0] - x) < 24 && Math.abs(at[1] - y) < 24) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) showInfoWindow(marker);
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen((int) x, (int) y));
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
