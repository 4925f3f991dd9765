package com.evlara.customize.core.common.net.http.model;

import java.util.Map;

/**
 * What to send: URL, method, headers, encoding, and either a raw body or form params (a value may
 * be a List, sent as repeated params).
 */
public class RequestConfig {
    private String url;
    private String method = "GET";
    private Map headers;
    private String encoding = "UTF-8";
    private byte[] body;
    private Map params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map getHeaders() {
        return headers;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        if (encoding != null) {
            this.encoding = encoding;
        }
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    /**
     * No fallback host is configured, so a request that fails is not sent elsewhere.
     */
    public boolean useFallbackHost() {
        return false;
    }
}
