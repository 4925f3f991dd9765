package com.evlara.customize.core.common.net.http;

import java.net.InetAddress;
import java.net.URL;

public class HostResolver {
    /**
     * The IP address that the URL's host resolves to, or "" when it cannot be resolved.
     */
    public static String resolve(String url) {
        try {
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
