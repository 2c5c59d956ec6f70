/*
 * Stand-in for AMap's map SDK (see LatLng): an overlay of tiles on the map.
 */
package com.amap.api.maps.model;

public final class TileOverlay {
    private final TileOverlayOptions options;

    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }

    public TileOverlayOptions getOptions() {
        return options;
    }
}
