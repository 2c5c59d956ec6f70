/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which asks AMap's servers: POI search and (reverse)
 * geocoding over the places of core/places.txt, answered on the main thread as the SDK does.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The places that the name finds in the query's city, best first. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> found = new ArrayList<>();
        for (PoiItem place : Places.search(query.locationName, query.city)) {
            found.add(new GeocodeAddress(place.getLatLonPoint()));
        }
        Places.answer(() -> listener.onGeocodeSearched(new GeocodeResult(found), AMapException.CODE_AMAP_SUCCESS));
    }

    /**
     * The places within the query's radius, nearest first, and the address of the nearest of them; with none, the
     * address of the nearest city.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        List<PoiItem> pois = new ArrayList<>();
        for (PoiItem place : Places.near(query.point, query.radius)) {
            if (!Places.isCity(place)) pois.add(place);
        }
        String address = null;
        if (!pois.isEmpty()) {
            address = pois.get(0).getSnippet();
        } else {
            for (PoiItem place : Places.near(query.point, Double.MAX_VALUE)) {
                if (Places.isCity(place)) {
                    address = place.getSnippet();
                    break;
                }
            }
        }
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address, pois));
        Places.answer(() -> listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }
}
