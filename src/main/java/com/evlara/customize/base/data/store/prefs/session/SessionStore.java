package com.evlara.customize.base.data.store.prefs.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad server's request session ("rsd") and extra info ("e"), kept for their time to live (in
 * seconds) and sent back with the next ad requests.
 */
public class SessionStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("evlara_session", Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, String value, int ttl) {
        prefs(context).edit().putString(key, value)
                .putLong(key + "_until", System.currentTimeMillis() + ttl * 1000L).apply();
    }

    /**
     * The stored value, or "" once its time to live has passed.
     */
    private static String read(Context context, String key) {
        SharedPreferences p = prefs(context);
        return p.getLong(key + "_until", 0) > System.currentTimeMillis() ? p.getString(key, "") : "";
    }

    public static void saveRequestSession(Context context, String session, int ttl) {
        save(context, "rsd", session, ttl);
    }

    public static void saveExtraInfo(Context context, String extraInfo, int ttl) {
        save(context, "e", extraInfo, ttl);
    }

    public static String getRequestSession(Context context) {
        return read(context, "rsd");
    }

    public static String getExtraInfo(Context context) {
        return read(context, "e");
    }
}
