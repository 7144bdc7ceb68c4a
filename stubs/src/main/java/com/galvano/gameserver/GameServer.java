package com.galvano.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's server: one small HTTP server on 127.0.0.1 that
 * answers the SDK's account, push and ad paths from state kept in memory. Replies take the server's form:
 * {"status":1,"result":{...}} or {"status":0,"error":{"errorCode":int,"errorType":str}}.
 */
public final class GameServer {
    public interface Route {
        JSONObject handle(Request req) throws Exception;
    }

    public static final class Request {
        public String method, path, body;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, String> params = new HashMap<>();
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final AccountRoutes account;
    public final PushRoutes push;
    public final AdRoutes ads;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();
    private final Map<String, Route> mPrefixRoutes = new ConcurrentHashMap<>();
    private final Map<String, Object[]> mFiles = new ConcurrentHashMap<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final HttpServer mServer;

    private GameServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(mExecutor);
        account = new AccountRoutes(this);
        push = new PushRoutes(this);
        ads = new AdRoutes(this);
    }

    public static GameServer start() throws IOException {
        GameServer server = new GameServer();
        server.mServer.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    public void routePrefix(String prefix, Route route) {
        mPrefixRoutes.put(prefix, route);
    }

    /** Serves fixed content (a file such as a video or a page) at a path. */
    public void serveFile(String path, String contentType, byte[] content) {
        mFiles.put(path, new Object[]{contentType, content});
    }

    public static JSONObject ok(Object result) {
        try {
            return new JSONObject().put("status", 1).putOpt("result", result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject fail(int code, String type) {
        try {
            return new JSONObject().put("status", 0).put("error", new JSONObject().put("errorCode", code).put("errorType", type));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Route find(String path) {
        Route route = mRoutes.get(path);
        String best = "";
        for (Map.Entry<String, Route> e : mPrefixRoutes.entrySet()) {
            if (route == null && path.startsWith(e.getKey()) && e.getKey().length() > best.length()) {
                best = e.getKey();
            }
        }
        return route != null ? route : mPrefixRoutes.get(best);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object[] file = mFiles.get(exchange.getRequestURI().getPath());
        if (file != null) {
            byte[] content = (byte[]) file[1];
            exchange.getResponseHeaders().add("Content-Type", (String) file[0]);
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
            return;
        }
        Request req = new Request();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getPath();
        exchange.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        req.body = read(exchange.getRequestBody());
        decode(exchange.getRequestURI().getRawQuery(), req.params);
        String type = req.headers.getOrDefault("content-type", "");
        JSONObject reply;
        int status = 200;
        try {
            if (type.startsWith("application/json") && !req.body.isEmpty()) {
                JSONObject json = new JSONObject(req.body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    req.params.put(key, json.get(key).toString());
                }
            } else {
                decode(req.body, req.params);
            }
            requests.add(req);
            Route route = find(req.path);
            if (route == null) {
                status = 404;
                reply = fail(-404, "NOT_FOUND");
            } else {
                reply = route.handle(req);
            }
        } catch (Exception e) {
            status = 500;
            reply = fail(-500, String.valueOf(e));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void decode(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
