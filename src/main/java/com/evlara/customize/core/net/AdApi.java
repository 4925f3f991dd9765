package com.evlara.customize.core.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evlara.customize.base.data.store.prefs.session.SessionStore;
import com.evlara.customize.core.sdk.device.AppIdProvider;
import com.evlara.customize.http.request.HttpClient;

import java.util.HashMap;

/**
 * The ad server's address and its ad request. The server's base URL is the application
 * meta-data EVLARA_SERVER (e.g. http://127.0.0.1:8765/evlara/).
 */
public class AdApi {
    public static final String SERVER_KEY = "EVLARA_SERVER";

    /**
     * The base URL joined with a path, or the path alone when the setting is missing.
     */
    public static String getUrl(Context context, String path) {
        String base = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString(SERVER_KEY) != null) {
                base = info.metaData.getString(SERVER_KEY);
            }
        } catch (Exception ignored) {
        }
        return base.endsWith("/") || base.length() == 0 ? base + path : base + "/" + path;
    }

    /**
     * Posts the params with the app id and the stored session; the server's JSON answer, or null
     * when the request failed. Blocks: call it off the main thread.
     */
    public static String request(Context context, HashMap params) {
        HashMap all = new HashMap(params);
        all.put("appid", AppIdProvider.getAppId(context));
        all.put("rsd", SessionStore.getRequestSession(context));
        all.put("e", SessionStore.getExtraInfo(context));
        return HttpClient.post(context, getUrl(context, "ads"), all, null, "UTF-8", null, null);
    }
}
