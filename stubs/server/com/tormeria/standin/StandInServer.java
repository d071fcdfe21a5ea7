/*
 * Stand-in for the servers the app talks to (its HTTP API, the agent directory, the shop API and the
 * web pages it opens). It is no copy of any real server: each reply is computed from the state below
 * and from the request. It listens on loopback only. Start: see README.md.
 */
package com.tormeria.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class StandInServer {

    /** One endpoint: returns the reply's data (code 1), or throws {@link Fail}. */
    public interface Route {
        Object handle(Request request) throws Fail;
    }

    /** A reply with another code than 1. */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply that is not the JSON envelope (a web page, for example). */
    public static class Raw {
        public final String contentType;
        public final String body;

        public Raw(String contentType, String body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static class Request {
        /** The path with repeated slashes folded, e.g. /api/login. */
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public String need(String name) throws Fail {
            String v = get(name);
            if (v.isEmpty()) throw new Fail(0, "缺少参数 " + name);
            return v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public final State state;
    private final HttpServer http;
    /** Exact paths first; a key ending in '/' also serves every path under it. */
    private final Map<String, Route> routes = new TreeMap<>();

    public StandInServer(int port, State state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        AccountApi.register(this);
        MainApi.register(this);
        SalesApi.register(this);
        ShopApi.register(this);
        FriendApi.register(this);
        Pages.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    Route find(String path) {
        Route r = routes.get(path);
        if (r != null) return r;
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) best = key;
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Route route = find(path);
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        String text;
        if (route == null) {
            status = 404;
            text = "not found";
            contentType = "text/plain; charset=utf-8";
        } else {
            JSONObject envelope = new JSONObject(true);
            try {
                Object data;
                synchronized (state) {
                    data = route.handle(new Request(path, params));
                }
                if (data instanceof Raw) {
                    envelope = null;
                    contentType = ((Raw) data).contentType;
                    text = ((Raw) data).body;
                } else {
                    envelope.put("code", 1);
                    envelope.put("msg", "成功");
                    envelope.put("data", data);
                    text = null;
                }
            } catch (Fail f) {
                envelope.put("code", f.code);
                envelope.put("msg", f.getMessage());
                text = null;
            } catch (RuntimeException e) {
                status = 500;
                envelope = null;
                contentType = "text/plain; charset=utf-8";
                text = "error " + e;
            }
            if (envelope != null) text = JSON.toJSONString(envelope);
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " " + params.keySet() + " -> " + status);
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Starts the server on the port given (default 8377) and waits. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8377;
        StandInServer server = new StandInServer(port, State.fromSeed()).start();
        System.out.println("stand-in server on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
