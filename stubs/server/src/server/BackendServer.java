package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (whose host the app never names), listening on 127.0.0.1 only.
 * The lists (config, channel switches, ads, news, jokes, videos, pictures, games, ...) come from
 * the JSON files in the data folder (stubs/server/data), read at each request so that edits show
 * at once; "{base}" in them becomes this server's URL. What the app posts (speed reports,
 * feedback, points, VIP levels, exchanges, game and ad reports) goes to a Store and is read back.
 * Every reply is {"code":0,...} when served, {"code":1,"error":...} when refused. It also serves
 * the outside news index and feed that the app reads (its NEWS_INDEX_URL setting points here).
 *
 * Run on its own: java -cp target/test-classes:ANDROID_ALL_JAR server.BackendServer [port]
 * [dataDir] [storeDir] (README).
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 8765;

    /** Data file (without ".json") served under each list path; the file is the reply's data. */
    private static final String[][] LISTS = {
            {"/config/busi", "busi_config"}, {"/config/channels", "channels"},
            {"/config/moneyMake", "money_make"},
            {"/adv/banner", "banner_adv"}, {"/adv/inner", "inner_adv"},
            {"/adv/welcome", "welcome_adv"}, {"/adv/hot", "hot_recommend"},
            {"/adv/netContent", "offer_wall"}, {"/adv/recommend", "recommend_adv"},
            {"/adv/wall", "wall_adv"}, {"/adv/special", "special_adv"},
            {"/adv/pointInfo", "point_offers"},
            {"/news/adv", "news_adv"}, {"/news/api", "news"},
            {"/news/secondaryFind", "secondary_find"},
            {"/news/index", "news_index"}, {"/news/feed", "news_feed"},
            {"/content/joke", "jokes"}, {"/content/jokeApi", "jokes_api"},
            {"/content/video", "videos"}, {"/content/videoApi", "videos_api"},
            {"/content/beauty", "beauty"}, {"/content/channels", "content_channels"}};

    public final File dataDir;
    public final Store store;
    private final HttpServer http;

    private BackendServer(int port, File dataDir, File storeDir) throws IOException {
        this.dataDir = dataDir;
        this.store = new Store(storeDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        for (final String[] list : LISTS) {
            http.createContext(list[0], new Route() {
                @Override
                JSONObject handle(Map<String, String> p) throws Exception {
                    return ok(data(list[1]));
                }
            });
        }
        http.createContext("/config/shield", new Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                // per channel, else the default
                JSONObject shield = (JSONObject) data("shield");
                int value = shield.getJSONObject("channels").optInt(p.get("channel"),
                        shield.getInt("default"));
                return ok(new JSONObject().put("shieldAdv", value));
            }
        });
        http.createContext("/game/list", new GameHandler(this));
        http.createContext("/files/", new FileHandler());
        http.createContext("/", new Route() {
            @Override
            JSONObject handle(Map<String, String> p) {
                return null;
            }
        });
        ReportHandler.register(this);
        UserHandler.register(this);
        route("/s", new SearchHandler(this)); // the search host: /s and /su
        // ---- further handlers register here, one line each: route("/prefix/", handler) ----
        route("/files/apk/", new ApkHandler(this));
        // the ad SDK's ad-server paths (AdServer, data/ad_campaigns.json)
        route("/evlara/", new AdServer(new File(dataDir, "ad_campaigns.json")));
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the data folder and store. */
    public static BackendServer start(int port, File dataDir, File storeDir) throws IOException {
        BackendServer server = new BackendServer(port, dataDir, storeDir);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File storeDir = args.length > 2 ? new File(args[2]) : null;
        BackendServer server = start(port, data, storeDir);
        System.out.println("backend stand-in on " + server.baseUrl() + " (data " + data
                + ", store " + (storeDir == null ? "in memory" : storeDir) + ")");
    }

    public void route(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The JSON of data file name.json, "{base}" replaced by this server's URL. */
    public Object data(String name) throws IOException, JSONException {
        String text = new String(readAll(new FileInputStream(new File(dataDir, name + ".json"))),
                "UTF-8").replace("{base}", baseUrl());
        return new JSONObject("{\"v\":" + text + "}").get("v");
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    public static JSONObject refused(String error) throws JSONException {
        return new JSONObject().put("code", 1).put("error", error);
    }

    /**
     * A handler that gets the request's query and form parameters and answers JSON; null is a
     * 404, an exception a 500.
     */
    public abstract static class Route implements HttpHandler {
        abstract JSONObject handle(Map<String, String> params) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            int status = 200;
            String body;
            try {
                Map<String, String> params = new HashMap<String, String>();
                parse(ex.getRequestURI().getRawQuery(), params);
                parse(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
                JSONObject reply = handle(params);
                if (reply == null) {
                    status = 404;
                    body = refused("no such path: " + ex.getRequestURI().getPath()).toString();
                } else {
                    body = reply.toString();
                }
            } catch (Exception e) {
                status = 500;
                body = "{\"code\":1,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
            send(ex, status, "application/json; charset=utf-8", body.getBytes("UTF-8"));
        }

        private static void parse(String form, Map<String, String> into) throws IOException {
            if (form == null || form.length() == 0) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    /**
     * Serves the files of the data folder (pictures, pages, packages) under /files/; as a static
     * web server does, it refuses a POST to them (405).
     */
    private class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            if ("POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed".getBytes("UTF-8"));
                return;
            }
            String path = ex.getRequestURI().getPath().substring("/files/".length());
            File file = new File(dataDir, path);
            if (path.contains("..") || !file.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                    : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            send(ex, 200, type, readAll(new FileInputStream(file)));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
