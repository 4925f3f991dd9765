/*
 * Builds parameter maps for campaign events and queues each report on RequestExecutor's single
 * background thread, so reports go out in call order without blocking the caller. Every report
 * gets the app id in post. Event reports carry the campaign's own request session and extra info,
 * while list reports take both from the caller.
 */
package com.evlara.customize.core.net;

import android.content.Context;

import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.core.common.net.task.RequestExecutor;
import com.evlara.customize.core.sdk.device.AppIdProvider;
import com.evlara.customize.http.request.HttpClient;

import java.util.HashMap;
import java.util.List;

/**
 * Sends campaign events to the ad server in the background: impressions (0) and clicks (1), the
 * landing a click reached, and lists of campaigns shown together.
 */
public class Reporter {
    /**
     * Adds appid to the caller's map, then posts it to the base URL plus path; the post's result
     * is discarded and nothing is retried.
     */
    private static void post(final Context context, final String path, final HashMap params) {
        params.put("appid", AppIdProvider.getAppId(context));
        RequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.post(context, AdApi.getUrl(context, path), params, null, "UTF-8", null, null);
            }
        });
    }

    private static HashMap params(AdCampaign campaign, int type) {
        HashMap params = new HashMap();
        params.put("id", campaign.getId());
        params.put("type", String.valueOf(type));
        params.put("rsd", campaign.getRequestSession());
        params.put("e", campaign.getExtraInfo());
        return params;
    }

    public static void reportEvent(Context context, AdCampaign campaign, int type) {
        // Only the application context goes into the queued runnable, so a pending report holds no
        // activity.
        post(context.getApplicationContext(), "report", params(campaign, type));
    }

    public static void reportLanding(Context context, AdCampaign campaign, String landing) {
        HashMap params = params(campaign, 1);
        // String.valueOf turns a null landing into the text "null" instead of leaving the key out.
        params.put("landing", String.valueOf(landing));
        post(context.getApplicationContext(), "landing", params);
    }

    public static void reportList(Context context, List campaigns, String requestSession, String extraInfo, int type) {
        HashMap params = new HashMap();
        // Each element must be an AdCampaign or the cast throws; every id is added under the list
        // parameter "id" through HttpClient.addToListParam.
        for (Object campaign : campaigns) {
            HttpClient.addToListParam(params, "id", ((AdCampaign) campaign).getId());
        }
        params.put("type", String.valueOf(type));
        params.put("rsd", requestSession);
        params.put("e", extraInfo);
        post(context.getApplicationContext(), "report", params);
    }
}
