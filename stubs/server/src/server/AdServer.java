/*
 * Each request is handled the same way: handle strips the /evlara/ prefix, merges query and body
 * parameters through readParams, parses the data file afresh, and then picks a branch by path. The
 * ads branch copies each matching campaign and turns its own, icon and pic "url" paths that begin
 * with "/" into URLs on the requesting Host. Recorded calls are appended under a lock on the
 * shared records object, and records are read back from a copy made under that lock. Any exception
 * becomes a 500 reply with c = -1, and the exchange is closed if even that reply cannot be sent.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stand-in for the ad server of the app's ad SDK (com.evlara.customize), under /evlara/. Campaigns
 * and per-placement control configs come from the data file ad_campaigns.json (read on every
 * request, so it can be edited while the server runs); the reports, landings, failure reports and
 * clicks that the SDK sends are recorded and can be read back from /evlara/records.
 *
 * Paths: control?adtype= (control config), ads (adtype, category, count, page: campaigns, or
 * c = -2007 when there are none), report, landing, failure (recorded), click/ID (recorded, then
 * redirected to the campaign's landing), img/NAME (an image of data/ad_img), records.
 */
public class AdServer implements HttpHandler {
    private final File dataFile;
    private final JSONObject records = new JSONObject();
    private int sessions;

    public AdServer(File dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/evlara/", "");
            JSONObject params = readParams(exchange);
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("control")) {
                JSONObject control = data.getJSONObject("control");
                JSONObject reply = new JSONObject(control.optJSONObject(params.optString("adtype")) != null
                        ? control.getJSONObject(params.optString("adtype")).toString() : control.getJSONObject("default").toString());
                send(exchange, 200, reply.put("c", 0));
            } else if (path.equals("ads")) {
                send(exchange, 200, ads(data, params, base));
            } else if (path.equals("report") || path.equals("landing") || path.equals("failure")) {
                record(path, params);
                send(exchange, 200, new JSONObject().put("c", 0));
            } else if (path.startsWith("click/")) {
                JSONObject campaign = find(data, path.substring("click/".length()));
                if (campaign == null) {
                    send(exchange, 404, new JSONObject().put("c", -1));
                    return;
                }
                record("click", params.put("id", campaign.getString("id")));
                exchange.getResponseHeaders().set("Location", campaign.optString("landing", "market://details?id=" + campaign.optString("pn")));
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            } else if (path.startsWith("img/") && !path.contains("..")) {
                File image = new File(new File(dataFile.getParentFile(), "ad_img"), path.substring(4));
                if (!image.isFile()) {
                    send(exchange, 404, new JSONObject().put("c", -1));
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                sendBytes(exchange, 200, Files.readAllBytes(image.toPath()));
            } else if (path.equals("records")) {
                synchronized (records) {
                    send(exchange, 200, new JSONObject(records.toString()));
                }
            } else {
                send(exchange, 404, new JSONObject().put("c", -1));
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, new JSONObject().put("c", -1).put("error", String.valueOf(e)));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    /**
     * One page of the placement's campaigns (of the category, when one is asked for), with a
     * new request session, or c = -2007 (no fill) when none are left.
     */
    private JSONObject ads(JSONObject data, JSONObject params, String base) throws Exception {
        JSONArray all = data.getJSONObject("placements").optJSONArray(params.optString("adtype"));
        int count = params.has("count") ? Integer.parseInt(params.getString("count")) : 1;
        int page = params.has("page") ? Integer.parseInt(params.getString("page")) : 1;
        JSONArray matching = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject campaign = all.getJSONObject(i);
            if (!params.has("category") || params.getString("category").equals(campaign.optString("category"))) {
                matching.put(campaign);
            }
        }
        JSONArray ads = new JSONArray();
        for (int i = (page - 1) * count; i < matching.length() && ads.length() < count; i++) {
            JSONObject campaign = new JSONObject(matching.getJSONObject(i).toString());
            // the data file's paths on this server become absolute URLs
            absolute(campaign, base);
            absolute(campaign.optJSONObject("icon"), base);
            for (int j = 0; campaign.optJSONArray("pic") != null && j < campaign.getJSONArray("pic").length(); j++) {
                absolute(campaign.getJSONArray("pic").optJSONObject(j), base);
            }
            ads.put(campaign);
        }
        if (ads.length() == 0) {
            return new JSONObject().put("c", -2007);
        }
        synchronized (this) {
            sessions++;
        }
        return new JSONObject().put("c", 0).put("rsd", "s" + sessions).put("e", params.optString("adtype"))
                .put("nt", data.optInt("nt", 1800)).put("browser", data.optInt("browser", 0)).put("ads", ads);
    }

    private static void absolute(JSONObject json, String base) throws Exception {
        if (json != null && json.optString("url").startsWith("/")) {
            json.put("url", base + json.getString("url"));
        }
    }

    private static JSONObject find(JSONObject data, String id) throws Exception {
        JSONObject placements = data.getJSONObject("placements");
        for (java.util.Iterator<String> keys = placements.keys(); keys.hasNext(); ) {
            JSONArray list = placements.getJSONArray(keys.next());
            for (int i = 0; i < list.length(); i++) {
                if (id.equals(list.getJSONObject(i).optString("id"))) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private void record(String kind, JSONObject params) throws Exception {
        synchronized (records) {
            if (!records.has(kind)) {
                records.put(kind, new JSONArray());
            }
            records.getJSONArray(kind).put(params);
        }
    }

    /**
     * The query's params and the body's (a JSON object, or form fields); a repeated field
     * becomes an array.
     */
    private static JSONObject readParams(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String text = body.toString("UTF-8").trim();
        if (text.startsWith("{")) {
            return new JSONObject(text);
        }
        JSONObject params = new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + text;
        for (String pair : all.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            params.accumulate(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, status, json.toString().getBytes("UTF-8"));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] bytes) throws Exception {
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
