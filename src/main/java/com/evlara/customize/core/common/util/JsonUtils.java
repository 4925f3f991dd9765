package com.evlara.customize.core.common.util;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * Puts the value unless the object or key is null; JSON errors are ignored.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            if (json != null && key != null) {
                json.put(key, value);
            }
        } catch (Exception ignored) {
        }
    }
}
