package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the search host that the search page reaches (its SEARCH_URL setting points here):
 * "/su?wd=WORD" answers the titles that contain the word as suggestions, and "/s?word=WORD" a
 * small HTML results page with a link to each of them, or a "no results" line. The titles are
 * those of the stand-in's news (every entry with a title and a url in news.json, news_adv.json
 * and news_feed.json) and of its pages (data/pages/*.html), compared without case.
 */
class SearchHandler implements HttpHandler {
    private static final String[] NEWS = {"news", "news_adv", "news_feed"};

    private final BackendServer server;

    SearchHandler(BackendServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ex.getRequestBody().close();
        try {
            if (path.equals("/su")) {
                String word = param(ex, "wd");
                JSONArray titles = new JSONArray();
                for (String[] hit : find(word)) {
                    titles.put(hit[0]);
                }
                byte[] body = BackendServer.ok(new JSONObject().put("q", word).put("s", titles))
                        .toString().getBytes("UTF-8");
                BackendServer.send(ex, 200, "application/json; charset=utf-8", body);
            } else if (path.equals("/s")) {
                String word = param(ex, "word");
                StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                        + "<title>" + escape(word) + " - Search</title></head>\n<body><h1>"
                        + escape(word) + "</h1>\n");
                List<String[]> hits = find(word);
                for (String[] hit : hits) {
                    html.append("<p><a href=\"").append(escape(hit[1])).append("\">")
                            .append(escape(hit[0])).append("</a></p>\n");
                }
                if (hits.isEmpty()) {
                    html.append("<p>No results for \"").append(escape(word)).append("\".</p>\n");
                }
                html.append("</body></html>\n");
                BackendServer.send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes("UTF-8"));
            } else {
                BackendServer.send(ex, 404, "application/json; charset=utf-8",
                        BackendServer.refused("no such path: " + path).toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            BackendServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** The titles and addresses of the news and pages whose title holds word, news first. */
    private List<String[]> find(String word) throws Exception {
        List<String[]> all = new ArrayList<String[]>();
        for (String name : NEWS) {
            collect(server.data(name), all);
        }
        File[] pages = new File(server.dataDir, "pages").listFiles();
        Pattern title = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        for (int i = 0; pages != null && i < pages.length; i++) {
            Matcher m = title.matcher(new String(BackendServer.readAll(new FileInputStream(pages[i])), "UTF-8"));
            if (m.find()) {
                all.add(new String[]{m.group(1).trim(), server.baseUrl() + "files/pages/" + pages[i].getName()});
            }
        }
        List<String[]> hits = new ArrayList<String[]>();
        String lower = word.trim().toLowerCase(Locale.ROOT);
        for (String[] entry : all) {
            if (lower.length() > 0 && entry[0].toLowerCase(Locale.ROOT).contains(lower)) {
                hits.add(entry);
            }
        }
        return hits;
    }

    /** Every object under json that has a title and a url, in order. */
    private static void collect(Object json, List<String[]> into) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            if (o.optString("title").length() > 0 && o.optString("url").length() > 0) {
                into.add(new String[]{o.getString("title"), o.getString("url")});
            }
            JSONArray names = o.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                collect(o.get(names.getString(i)), into);
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                collect(((JSONArray) json).get(i), into);
            }
        }
    }

    /** The decoded value of the query parameter, "" when absent. */
    private static String param(HttpExchange ex, String name) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
