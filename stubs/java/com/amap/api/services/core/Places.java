/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which asks AMap's servers: POI search and (reverse)
 * geocoding over the places of core/places.txt, answered on the main thread as the SDK does.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The places that the search stand-in knows: places.txt, one a line (name, city, address, latitude, longitude). */
public final class Places {
    private static List<PoiItem> all;

    private Places() {
    }

    static synchronized List<PoiItem> all() {
        if (all == null) {
            all = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 5) continue;
                    all.add(new PoiItem(new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4])),
                            f[0], f[2], f[1]));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return all;
    }

    /** A city is listed as the place named after it, e.g. 苏州市 in 苏州. */
    public static boolean isCity(PoiItem place) {
        return place.getTitle().equals(place.getCityName() + "市");
    }

    /**
     * The places in the city (any city when it is empty) whose name or address holds the keyword: names equal to it
     * (or to it and 市) first, then names that start with it, names that hold it, and addresses that hold it.
     */
    public static List<PoiItem> search(String keyword, String city) {
        String inCity = city == null ? "" : city.replaceAll("市$", "");
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem place : all()) {
            if ((inCity.isEmpty() || place.getCityName().equals(inCity)) && rank(place, keyword) < 4) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingInt(place -> rank(place, keyword)));
        return found;
    }

    private static int rank(PoiItem place, String keyword) {
        String name = place.getTitle();
        if (keyword == null || keyword.isEmpty()) return 4;
        if (name.equals(keyword) || name.equals(keyword + "市")) return 0;
        if (name.startsWith(keyword)) return 1;
        if (name.contains(keyword)) return 2;
        return place.getSnippet().contains(keyword) ? 3 : 4;
    }

    /** The places within the radius of the point, nearest first. */
    public static List<PoiItem> near(LatLonPoint point, double meters) {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem place : all()) {
            if (distance(point, place.getLatLonPoint()) <= meters) found.add(place);
        }
        found.sort(Comparator.comparingDouble(place -> distance(point, place.getLatLonPoint())));
        return found;
    }

    /** The great-circle distance in meters. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Runs the answer on the main thread, after the caller has returned, as the SDK's asynchronous calls do. */
    public static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
