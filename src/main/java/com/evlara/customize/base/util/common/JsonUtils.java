/*
 * Wrappers over org.json reads that callers use without null checks or try blocks.
 */
package com.evlara.customize.base.util.common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe JSON reads: a null object, a missing key or unparsable text gives the default.
 */
public class JsonUtils {
    /**
     * Unparsable or empty text gives an empty object.
     */
    public static JSONObject parse(String text) {
        try {
            if (!StringUtils.isEmpty(text)) {
                return new JSONObject(text);
            }
        } catch (Exception ignored) {
        }
        // A new object on each call, so callers may add keys to it.
        return new JSONObject();
    }

    public static int optInt(JSONObject json, String key, int def) {
        // optInt also coerces a numeric string; any other value gives def.
        return json == null ? def : json.optInt(key, def);
    }

    public static String optString(JSONObject json, String key, String def) {
        // The isNull check sends an explicit JSON null, not only a missing key, to def.
        return json == null || json.isNull(key) ? def : json.optString(key, def);
    }

    public static double optDouble(JSONObject json, String key, double def) {
        return json == null ? def : json.optDouble(key, def);
    }

    public static JSONArray optJSONArray(JSONObject json, String key, JSONArray def) {
        // optJSONArray gives null when the key holds another type, so that also falls back to def.
        JSONArray value = json == null ? null : json.optJSONArray(key);
        return value == null ? def : value;
    }

    public static JSONObject optJSONObject(JSONObject json, String key, JSONObject def) {
        JSONObject value = json == null ? null : json.optJSONObject(key);
        return value == null ? def : value;
    }
}
