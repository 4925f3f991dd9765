package com.evlara.customize.core.sdk;

public class HeaderKeys {
    /**
     * Request header that carries the advertising id.
     */
    public static String getIdHeader() {
        return "X-Evlara-Cid";
    }
}
