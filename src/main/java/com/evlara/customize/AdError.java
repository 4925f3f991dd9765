package com.evlara.customize;

/**
 * An ad load or show failure: a code and an optional message. The shared constants are the
 * failures the SDK itself reports.
 */
public class AdError {
    public static final AdError INTERNAL_ERROR = new AdError(2001, "internal error");
    public static final AdError NETWORK_ERROR = new AdError(1000, "network error");
    public static final AdError SERVER_ERROR = new AdError(2000, "server error");
    public static final AdError LOAD_TOO_FREQUENTLY = new AdError(1002, "load too frequently");
    public static final AdError NO_FILL = new AdError(1001, "no fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
