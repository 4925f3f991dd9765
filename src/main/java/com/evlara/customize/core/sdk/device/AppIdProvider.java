package com.evlara.customize.core.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app id that the host gave AdManager.init, kept in the SDK's preferences.
 */
public class AppIdProvider {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("evlara_sdk", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String appId) {
        prefs(context).edit().putString("appid", appId).apply();
    }

    public static String getAppId(Context context) {
        return prefs(context).getString("appid", "");
    }
}
