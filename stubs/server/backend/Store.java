/*
 * Part of the backend stand-in (see BackendServer): the data, in memory, as tables of JSON objects.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class Store {
    private final JsonObject tables;

    Store(JsonObject seed) {
        this.tables = seed;
    }

    public JsonArray table(String name) {
        if (!tables.has(name)) tables.add(name, new JsonArray());
        return tables.getAsJsonArray(name);
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (test.test(row.getAsJsonObject())) rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    /** The first row whose field has the value (compared as text), or null. */
    public JsonObject find(String table, String field, String value) {
        if (value == null) return null;
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) return row.getAsJsonObject();
        }
        return null;
    }

    /** Adds the row with the next free integer "ID" of its table. */
    JsonObject insert(String table, JsonObject row) {
        int max = 0;
        for (JsonElement r : table(table)) {
            JsonElement id = r.getAsJsonObject().get("ID");
            if (id != null && !id.isJsonNull()) max = Math.max(max, id.getAsInt());
        }
        row.addProperty("ID", max + 1);
        table(table).add(row);
        return row;
    }

    boolean remove(String table, JsonObject row) {
        return table(table).remove(row);
    }

    /** The user whose session token this is, or null. */
    public JsonObject userByToken(String token) {
        return find("users", "Token", token);
    }
}
