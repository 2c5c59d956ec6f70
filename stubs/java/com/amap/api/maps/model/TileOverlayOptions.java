/*
 * Stand-in for AMap's map SDK (see LatLng): what a tile overlay is made from.
 */
package com.amap.api.maps.model;

public final class TileOverlayOptions {
    private TileProvider provider;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        this.provider = provider;
        return this;
    }

    public TileProvider getTileProvider() {
        return provider;
    }
}
