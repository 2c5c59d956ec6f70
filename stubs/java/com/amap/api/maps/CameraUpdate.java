/*
 * Stand-in for AMap's map SDK (see model.LatLng): a camera move; a null target or a NaN zoom keeps the current one.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
