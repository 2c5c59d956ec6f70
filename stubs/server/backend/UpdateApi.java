/*
 * Part of the backend stand-in (see BackendServer): the app update service (com.dorlalin.appupdatemodular's
 * UpdateRetrofitUtil, on its release and its test host) and the file host that serves the installers.
 * Its answers are {success, message, data}.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

final class UpdateApi {
    static final String[] HOSTS = {"appupdate.company.example", "appupdate-test.company.example"};
    static final String FILE_HOST = "files.company.example";

    static void register(BackendServer server) {
        for (String host : HOSTS) {
            server.on("GET", host, "/api/app/newest", UpdateApi::newest);
            server.on("GET", host, "/api/app/startImage", UpdateApi::startImage);
        }
        server.on("GET", FILE_HOST, "/apk/{name}", UpdateApi::file);
    }

    /** The newest version (highest build) of the app "bundle" on platform "type"; the client compares builds. */
    private static Reply newest(BackendServer.Call call, Store store) {
        String bundle = call.param("bundle");
        String type = call.param("type");
        List<JsonObject> versions = store.where("appVersions", v -> v.get("bundle").getAsString().equals(bundle)
                && v.get("type").getAsString().equals(type));
        JsonObject newest = versions.stream().max(Comparator.comparingInt(v -> v.get("build").getAsInt())).orElse(null);
        return answer(newest != null, newest == null ? "没有该应用的版本信息" : "", newest);
    }

    /** The start image whose shape is nearest to the screen's (width x height), the newest of equals. */
    private static Reply startImage(BackendServer.Call call, Store store) {
        double screen = (double) call.intParam("width", 1) / Math.max(1, call.intParam("height", 1));
        JsonObject best = null;
        double bestGap = Double.MAX_VALUE;
        for (JsonObject image : store.where("startImages", i -> true)) {
            double gap = Math.abs(image.get("width").getAsDouble() / image.get("height").getAsDouble() - screen);
            if (gap < bestGap || gap == bestGap && image.get("id").getAsInt() > best.get("id").getAsInt()) {
                best = image;
                bestGap = gap;
            }
        }
        return answer(best != null, best == null ? "没有开屏图" : "", best);
    }

    /** An installer: the row of "files" with this path, its text repeated "repeat" times. */
    private static Reply file(BackendServer.Call call, Store store) {
        JsonObject file = store.find("files", "path", "/apk/" + call.pathParams.get("name"));
        if (file == null) return Reply.error(404, "no such file");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < file.get("repeat").getAsInt(); i++) body.append(file.get("text").getAsString());
        return Reply.bytes("application/vnd.android.package-archive", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply answer(boolean success, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        if (data != null) result.add("data", data);
        return Reply.json(result);
    }
}
