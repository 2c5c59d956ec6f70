/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which asks AMap's servers: POI search and (reverse)
 * geocoding over the places of core/places.txt, answered on the main thread as the SDK does.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /** The places within radius meters of the point; latLonType names its coordinate system. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
