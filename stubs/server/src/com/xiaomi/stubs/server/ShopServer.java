package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's servers, which can't be reached here: a small HTTP server on this
 * machine whose in-memory state is seeded from data/shop.json. The app reaches it through the
 * {@code shop.server} setting (see com.xiaomi.stubs.ServerRedirect); the original host comes in
 * the X-Original-Host header, and routes go by path. Every API reply is the envelope
 * {"code":0,"result":"ok","description":"","data":...}; a refusal has result "error", says why and carries no data.
 * It also serves placeholder PNG images under /img/ and takes the connectivity reports at /p.
 */
public class ShopServer {

    /** One API call's handling: returns the reply's data, or throws {@link ApiError}. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A refusal, sent with its code and description. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** A reply that is not the API envelope: its content type, body and extra headers. */
    public static class Raw {
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<String, String>();

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** What a call carries: its path, form and query parameters, and cookies. */
    public static class Call {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> cookies = new HashMap<String, String>();
        final ShopServer server;

        Call(ShopServer server, HttpExchange exchange, String body) throws IOException {
            this.server = server;
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(body, params);
            String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookieHeader != null) {
                for (String cookie : cookieHeader.split(";")) {
                    int eq = cookie.indexOf('=');
                    if (eq > 0) {
                        cookies.put(cookie.substring(0, eq).trim(), URLDecoder.decode(cookie.substring(eq + 1).trim(), "UTF-8"));
                    }
                }
            }
        }

        public String param(String key) {
            return params.get(key);
        }

        /** The parameter trimmed, "" when absent. */
        public String text(String key) {
            return params.get(key) == null ? "" : params.get(key).trim();
        }

        /** The logged-in user's account from the cookies; a refusal when there is none. */
        public JSONObject account() throws ApiError {
            JSONObject account = server.accountById(cookies.get("userId"));
            if (account == null || !account.getString("serviceToken").equals(cookies.get("serviceToken"))) {
                throw new ApiError(401, "not logged in");
            }
            return account;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Route> mRoutes = new HashMap<String, Route>();
    /** The server's state: the seed data, changed by the calls. */
    public final JSONObject data;

    private ShopServer(int port) throws IOException {
        try (InputStream seed = ShopServer.class.getResourceAsStream("/shop.json")) {
            data = JSON.parseObject(new String(seed.readAllBytes(), "UTF-8"));
        }
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::serve);
        PadApi.register(this);
        ProductApi.register(this);
        CommentApi.register(this);
        OrderApi.register(this);
        PayApi.register(this);
        UserApi.register(this);
        V1Api.register(this);
        AccountApi.register(this);
    }

    /** Starts a server on the port; 0 takes a free one. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.mServer.start();
        return server;
    }

    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    JSONObject accountById(String userId) {
        for (Object account : data.getJSONArray("accounts")) {
            if (((JSONObject) account).getString("userId").equals(userId)) {
                return (JSONObject) account;
            }
        }
        return null;
    }

    /** data's map of that name, made (keeping its order) when first needed. */
    JSONObject map(String name) {
        if (data.getJSONObject(name) == null) {
            data.put(name, new JSONObject(true));
        }
        return data.getJSONObject(name);
    }

    /** The account's list in data's map of that name (user id to list), made empty on first use. */
    JSONArray userList(String name, JSONObject account) {
        JSONObject lists = map(name);
        if (lists.getJSONArray(account.getString("userId")) == null) {
            lists.put(account.getString("userId"), new JSONArray());
        }
        return lists.getJSONArray(account.getString("userId"));
    }

    /** A new id: one more than the largest under the key in the lists of data's map of that name, at least floor + 1. */
    String nextId(String name, String key, long floor) {
        long max = floor;
        for (Object list : map(name).values()) {
            for (Object item : (JSONArray) list) {
                max = Math.max(max, ((JSONObject) item).getLongValue(key));
            }
        }
        return String.valueOf(max + 1);
    }

    private synchronized Object dispatch(Route route, Call call) throws Exception {
        return route.handle(call);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", placeholderPng(path));
                return;
            }
            if (path.equals("/p")) {
                // the connectivity report's reply: protobuf field 1 (code) = 0
                send(exchange, 200, "application/x-protobuf", new byte[] {0x08, 0x00});
                return;
            }
            Route route = mRoutes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain", ("no route " + path).getBytes("UTF-8"));
                return;
            }
            JSONObject reply = new JSONObject(true);
            try {
                Object result = dispatch(route, new Call(this, exchange, body));
                if (result instanceof Raw) {
                    for (Map.Entry<String, String> header : ((Raw) result).headers.entrySet()) {
                        exchange.getResponseHeaders().set(header.getKey(), header.getValue());
                    }
                    send(exchange, 200, ((Raw) result).type, ((Raw) result).body);
                    return;
                }
                reply.put("code", 0);
                reply.put("result", "ok");
                reply.put("description", "");
                reply.put("data", result);
            } catch (ApiError e) {
                reply.put("code", e.code);
                reply.put("result", "error");
                reply.put("description", e.getMessage());
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes("UTF-8"));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** A small image of one colour, chosen by its name. */
    static byte[] placeholderPng(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        return png(image);
    }

    /** A captcha-like image showing the text. */
    static byte[] textPng(String text) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(text, 24, 29);
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
