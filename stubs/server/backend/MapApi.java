/*
 * Part of the backend stand-in (see BackendServer): the map endpoints of the library's ApiService on
 * api.industry.example: the companies near a point, and the fire warnings that the heat map shows.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class MapApi {
    /** How far from the point GetDistanceType looks for companies. */
    static final double NEARBY_KM = 50;

    static void register(BackendServer server) {
        server.on("GET", LibraryApi.HOST, "/industryMatrix/Business/GetDistanceType", MapApi::nearby);
        server.on("GET", LibraryApi.HOST, "/industryMatrix/Business/GetHeatMaps",
                (call, store) -> Reply.ok("成功", store.table("fireWarnings")));
    }

    /** The companies within NEARBY_KM of Lng, Lat, nearest first. */
    private static Reply nearby(BackendServer.Call call, Store store) {
        double lng, lat;
        try {
            lng = Double.parseDouble(call.param("Lng"));
            lat = Double.parseDouble(call.param("Lat"));
        } catch (RuntimeException e) {
            return Reply.fail("01", "坐标有误");
        }
        List<JsonObject> near = store.where("companies", c -> c.has("Lat") && km(lat, lng, c) <= NEARBY_KM);
        near.sort(Comparator.comparingDouble(c -> km(lat, lng, c)));
        return Reply.ok("成功", near);
    }

    /** The great-circle distance from the point to the row's Lat, Lng. */
    private static double km(double lat, double lng, JsonObject row) {
        double lat2 = Math.toRadians(row.get("Lat").getAsDouble());
        double lat1 = Math.toRadians(lat);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(row.get("Lng").getAsDouble() - lng) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
