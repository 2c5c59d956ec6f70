/*
 * Stand-in for AMap's map SDK (see LatLng): the source of an overlay's tiles.
 */
package com.amap.api.maps.model;

public interface TileProvider {
}
