/*
 * Stand-in for the app's backend servers, which can't be had here: a small HTTP server on 127.0.0.1 that keeps its
 * data in memory, seeded from stubs/server/seed.json, and does the work of each endpoint that the app calls.
 * The app's JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the app keeps
 * its own server addresses and no request leaves this machine. Each *Api class registers the endpoints of one host.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static BackendServer running;

    final Gson gson = new Gson();
    private final HttpServer http;
    private final Path seedFile;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    Store store;

    private BackendServer(int port, Path seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
        LibraryApi.register(this);
        UserApi.register(this);
        UpdateApi.register(this);
        OssApi.register(this);
        CreditApi.register(this);
        AppApi.register(this);
        DigitalApi.register(this);
        LeaseApi.register(this);
        ServiceApi.register(this);
        MapApi.register(this);
        ManualApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** The server of this JVM, started on the port that the JVM uses as its HTTP proxy. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer(Integer.getInteger("http.proxyPort", 18080), findSeed());
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend stand-in on 127.0.0.1:" + running.http.getAddress().getPort());
    }

    private static Path findSeed() {
        Path path = Paths.get("stubs/server/seed.json");
        return Files.exists(path) ? path : Paths.get(System.getProperty("backend.seed", "seed.json"));
    }

    /** Back to the seed data, with no calls recorded. */
    public synchronized void reset() throws IOException {
        store = new Store(JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8))
                .getAsJsonObject());
        calls.clear();
    }

    public Store store() {
        return store;
    }

    /** "METHOD host/path" of each request served, oldest first. */
    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    void on(String method, String host, String pathPattern, Handler handler) {
        routes.add(new Route(method, host, pathPattern, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String method = exchange.getRequestMethod();
            calls.add(method + " " + host + uri.getPath());
            reply = Reply.error(404, "no such endpoint: " + method + " " + host + uri.getPath());
            for (Route route : routes) {
                Map<String, String> pathParams = route.match(method, host, uri.getPath());
                if (pathParams != null) {
                    Call call = new Call(exchange, uri, pathParams, readAll(exchange.getRequestBody()));
                    synchronized (this) {
                        reply = route.handler.handle(call, store);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e.getMessage()));
        }
        byte[] body = reply.body(gson);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    interface Handler {
        Reply handle(Call call, Store store) throws Exception;
    }

    private static final class Route {
        final String method, host;
        final String[] segments;
        final Handler handler;

        Route(String method, String host, String pathPattern, Handler handler) {
            this.method = method;
            this.host = host;
            this.segments = pathPattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, String host, String path) {
            if (!this.method.equals(method) || !this.host.equalsIgnoreCase(host)) return null;
            String[] parts = path.split("/");
            if (parts.length != segments.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** A request as the handlers see it: its query, form and JSON body, and the {names} of its path. */
    static final class Call {
        final Map<String, String> query, form, pathParams;
        final Map<String, String> headers = new LinkedHashMap<>();
        final String contentType;
        final byte[] raw;
        final JsonElement json;

        Call(HttpExchange exchange, URI uri, Map<String, String> pathParams, byte[] raw) {
            this.pathParams = pathParams;
            this.raw = raw;
            this.query = parseForm(uri.getRawQuery());
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String type = headers.get("content-type");
            this.contentType = type == null ? "" : type;
            String text = new String(raw, StandardCharsets.UTF_8);
            this.form = contentType.startsWith("application/x-www-form-urlencoded") ? parseForm(text)
                    : Collections.emptyMap();
            this.json = contentType.contains("json") && !text.isEmpty() ? JsonParser.parseString(text) : null;
        }

        /** A parameter from the path, the query, the form or the JSON body, in that order; null where absent. */
        String param(String name) {
            if (pathParams.containsKey(name)) return pathParams.get(name);
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.isJsonObject() && json.getAsJsonObject().has(name)
                    && !json.getAsJsonObject().get(name).isJsonNull()) {
                JsonElement value = json.getAsJsonObject().get(name);
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return null;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (Exception e) {
                return fallback;
            }
        }

        /** The rows of page pageIndex (from 1) of pageSize rows (fallback when the call gives none). */
        <T> List<T> page(List<T> rows, String pageIndex, String pageSize, int fallback) {
            int size = Math.max(1, intParam(pageSize, fallback));
            int from = Math.min(rows.size(), (Math.max(1, intParam(pageIndex, 1)) - 1) * size);
            return rows.subList(from, Math.min(rows.size(), from + size));
        }

        private static Map<String, String> parseForm(String text) {
            Map<String, String> map = new LinkedHashMap<>();
            if (text == null || text.isEmpty()) return map;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return map;
        }
    }
}
