package com.evlara.customize.core.sdk;

import org.json.JSONObject;

/**
 * The last control config that the ad server sent (see ConfigLoader); null until one came.
 */
public class ConfigProvider {
    private static volatile JSONObject config;

    public static JSONObject getConfig() {
        return config;
    }

    public static void setConfig(JSONObject json) {
        config = json;
    }
}
