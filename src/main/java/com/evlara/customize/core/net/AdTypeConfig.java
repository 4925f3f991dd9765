package com.evlara.customize.core.net;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Per placement, what the control config last said: the ad type list (a JSON array of ints),
 * the native network's placement id, and when it was fetched.
 */
public class AdTypeConfig {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("evlara_control", Context.MODE_PRIVATE);
    }

    /**
     * The stored list, or "" when no config has come for the placement.
     */
    public static String getAdTypes(Context context, int placement) {
        return prefs(context).getString("adtypes_" + placement, "");
    }

    public static String getPubId(Context context, int placement) {
        return prefs(context).getString("pubid_" + placement, null);
    }

    public static long getFetchTime(Context context, int placement) {
        return prefs(context).getLong("time_" + placement, 0);
    }

    public static void save(Context context, int placement, JSONObject control) {
        SharedPreferences.Editor editor = prefs(context).edit().putLong("time_" + placement, System.currentTimeMillis());
        if (control.optJSONArray("adtypes") != null) {
            editor.putString("adtypes_" + placement, control.optJSONArray("adtypes").toString());
        }
        editor.putString("pubid_" + placement, control.optString("pubid", null)).apply();
    }
}
