/*
 * execute blocks through the whole exchange and records the outcome in one ResponseData, which
 * getResponse returns: status and body with the flag false on success, the flag true on any
 * failure. cancel may run on another thread; it disconnects the connection execute stored, so a
 * pending exchange typically fails into the catch with code 0.
 */
package com.evlara.customize.core.common.net.http.connection;

import android.content.Context;

import com.evlara.customize.core.common.net.http.model.HttpRequest;
import com.evlara.customize.core.common.net.http.model.RequestConfig;
import com.evlara.customize.core.common.net.http.model.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Runs a RequestConfig over HttpURLConnection: GET params go in the query, POST sends the raw
 * body or the form-encoded params; gzip and deflate answers are unpacked.
 */
public class BaseHttpConnection implements HttpRequest {
    protected Context context;
    private final RequestConfig config;
    private final ResponseData response = new ResponseData();
    /**
     * Volatile so cancel, called from another thread, sees the connection execute opened.
     */
    private volatile HttpURLConnection connection;

    public BaseHttpConnection(Context context, RequestConfig config) {
        this.context = context;
        this.config = config;
    }

    protected void addHeaders(HttpURLConnection con) {
        Map headers = config.getHeaders();
        if (headers != null) {
            for (Object key : headers.keySet()) {
                con.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
            }
        }
    }

    private String encodeParams() throws Exception {
        StringBuilder sb = new StringBuilder();
        Map params = config.getParams();
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                // A List value repeats its key: {"id": [1, 2]} encodes as id=1&id=2; a null value
                // becomes the text null.
                Iterator values = value instanceof List ? ((List) value).iterator() : java.util.Collections.singletonList(value).iterator();
                while (values.hasNext()) {
                    sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(String.valueOf(key), config.getEncoding()))
                            .append('=').append(URLEncoder.encode(String.valueOf(values.next()), config.getEncoding()));
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void execute() {
        HttpURLConnection con = null;
        try {
            boolean post = "POST".equalsIgnoreCase(config.getMethod());
            String query = encodeParams();
            String url = config.getUrl();
            if (!post && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            con = (HttpURLConnection) new URL(url).openConnection();
            connection = con;
            // A connect or read that exceeds 15 seconds throws and ends as code 0 in the catch.
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod(post ? "POST" : "GET");
            addHeaders(con);
            if (post) {
                // A raw body wins: for a POST with both, the encoded params are not sent.
                byte[] body = config.getBody() != null ? config.getBody() : query.getBytes(config.getEncoding());
                if (config.getBody() == null) {
                    // Set after addHeaders, so it replaces any Content-Type the caller gave; with
                    // a raw body the caller's header stands.
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                con.setDoOutput(true);
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = con.getResponseCode();
            // Any status outside 200 to 299 is stored with no body: 204 passes, 304 fails.
            if (code / 100 != 2) {
                response.set(code, null, true);
                return;
            }
            InputStream in = con.getInputStream();
            String encoding = con.getContentEncoding();
            if ("gzip".equalsIgnoreCase(encoding)) {
                in = new GZIPInputStream(in);
            } else if ("deflate".equalsIgnoreCase(encoding)) {
                in = new InflaterInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read gives -1 at end of stream, ending the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded with the request's encoding, not any charset the response
            // declares.
            response.set(code, bytes.toString(config.getEncoding()), false);
        } catch (Exception e) {
            // Bad URLs, timeouts, unsupported encodings and cancelled connections all end here as
            // code 0.
            response.set(0, null, true);
        } finally {
            // Runs on every path, the early return for a non-2xx status included.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    public ResponseData getResponse() {
        return response;
    }

    @Override
    public RequestConfig getConfig() {
        return config;
    }

    @Override
    public void cancel() {
        // A local copy so the null check and disconnect use one reference; before execute opens a
        // connection this does nothing.
        HttpURLConnection con = connection;
        if (con != null) {
            con.disconnect();
        }
    }
}
