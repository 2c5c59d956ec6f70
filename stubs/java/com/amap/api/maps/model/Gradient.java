/*
 * Stand-in for AMap's map SDK (see LatLng): the colours of a heat map, from the coldest to the hottest point.
 */
package com.amap.api.maps.model;

public final class Gradient {
    public final int[] colors;
    public final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        this.colors = colors;
        this.startPoints = startPoints;
    }
}
