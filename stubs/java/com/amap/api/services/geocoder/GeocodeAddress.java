/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which asks AMap's servers: POI search and (reverse)
 * geocoding over the places of core/places.txt, answered on the main thread as the SDK does.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
    private final LatLonPoint point;

    GeocodeAddress(LatLonPoint point) {
        this.point = point;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
