/*
 * Throttles control-config fetches per placement by the stored fetch time, then runs the GET on
 * RequestExecutor's background thread. Only an answer whose c field is 0 is saved to the
 * AdTypeConfig preferences and published through ConfigProvider.
 */
package com.evlara.customize.init;

import android.content.Context;
import android.net.Uri;

import com.evlara.customize.base.util.common.JsonUtils;
import com.evlara.customize.core.common.net.task.RequestExecutor;
import com.evlara.customize.core.net.AdApi;
import com.evlara.customize.core.net.AdTypeConfig;
import com.evlara.customize.core.sdk.ConfigProvider;
import com.evlara.customize.core.sdk.device.AppIdProvider;
import com.evlara.customize.http.request.HttpClient;

import org.json.JSONObject;

/**
 * Fetches a placement's control config from the ad server in the background, at most once in
 * half an hour; the next loads read it through AdTypeConfig and ConfigProvider.
 */
public class ConfigLoader {
    private static final long INTERVAL = 30 * 60 * 1000L;

    public static void requestControl(Context context, final int placement) {
        final Context appContext = context.getApplicationContext();
        // The fetch time is stored only on success, so after a failed fetch the next call tries
        // again, and calls made before the first answer each queue a request. A placement never
        // fetched reads 0 and always passes.
        if (System.currentTimeMillis() - AdTypeConfig.getFetchTime(appContext, placement) < INTERVAL) {
            return;
        }
        RequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The app id is URI-encoded because it goes into the query string; the placement
                // is an int and needs no encoding.
                String url = AdApi.getUrl(appContext, "control") + "?adtype=" + placement + "&appid=" + Uri.encode(AppIdProvider.getAppId(appContext));
                JSONObject control = JsonUtils.parse(HttpClient.get(appContext, url, null));
                // The default -1 treats an answer without c as a failure.
                if (JsonUtils.optInt(control, "c", -1) == 0) {
                    AdTypeConfig.save(appContext, placement, control);
                    ConfigProvider.setConfig(control);
                }
            }
        });
    }
}
