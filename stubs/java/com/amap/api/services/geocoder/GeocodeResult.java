/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which asks AMap's servers: POI search and (reverse)
 * geocoding over the places of core/places.txt, answered on the main thread as the SDK does.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
