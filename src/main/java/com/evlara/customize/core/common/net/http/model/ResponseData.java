package com.evlara.customize.core.common.net.http.model;

/**
 * The outcome of a request: HTTP status (0 when none came) and the body of a 2xx answer.
 */
public class ResponseData {
    private int code;
    private String body;
    private boolean failed;

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public boolean isFailed() {
        return failed;
    }

    public void set(int code, String body, boolean failed) {
        this.code = code;
        this.body = body;
        this.failed = failed;
    }
}
