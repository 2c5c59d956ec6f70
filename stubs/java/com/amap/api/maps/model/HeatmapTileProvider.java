/*
 * Stand-in for AMap's map SDK (see LatLng): the tiles of a heat map, kept as the points, radius and gradient given.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Draws no tiles, unlike AMap's provider, which renders heat-map tile images from these points
 * when the map asks for them.
 */
public final class HeatmapTileProvider implements TileProvider {
    public final List<LatLng> points;
    public final int radius;
    public final Gradient gradient;

    private HeatmapTileProvider(Builder builder) {
        points = builder.points;
        radius = builder.radius;
        gradient = builder.gradient;
    }

    public static class Builder {
        private List<LatLng> points = new ArrayList<>();
        private int radius = 12;
        private Gradient gradient;

        public Builder data(Collection<LatLng> points) {
            this.points = new ArrayList<>(points);
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder gradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(this);
        }
    }
}
