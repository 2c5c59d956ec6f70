/*
 * Part of the backend stand-in (see BackendServer): an answer, mostly in the app's DataResult shape
 * {msg, rescode, totlecount, data}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    final int status;
    final String contentType;
    private final Object json;
    private final byte[] bytes;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, Object json, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.json = json;
        this.bytes = bytes;
    }

    static Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8", body, null);
    }

    static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, null, body);
    }

    /** Any status, with a body of this type (e.g. an XML error). */
    static Reply status(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, null, body);
    }

    /** The reply with this response header too. */
    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** DataResult with rescode "00"; totlecount is the size of a list, or the total given. */
    static Reply ok(String msg, Object data, int total) {
        JsonObject result = new JsonObject();
        result.addProperty("msg", msg);
        result.addProperty("rescode", "00");
        result.addProperty("totlecount", String.valueOf(total));
        result.add("data", new Gson().toJsonTree(data));
        return json(result);
    }

    static Reply ok(String msg, Object data) {
        return ok(msg, data, data instanceof Collection ? ((Collection<?>) data).size() : 0);
    }

    /** DataResult that reports a failure: rescode other than "00", no data. */
    static Reply fail(String rescode, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("msg", msg);
        result.addProperty("rescode", rescode);
        result.addProperty("totlecount", "0");
        return json(result);
    }

    /** An HTTP error status with a message. */
    static Reply error(int status, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("msg", msg);
        return new Reply(status, "application/json; charset=utf-8", result, null);
    }

    byte[] body(Gson gson) {
        return bytes != null ? bytes : gson.toJson(json).getBytes(StandardCharsets.UTF_8);
    }
}
