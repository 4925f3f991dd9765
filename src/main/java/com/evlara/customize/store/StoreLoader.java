/*
 * Builds the page's request parameters on the caller's thread, posts them through AdApi.request on
 * the AsyncTask thread pool and parses the answer on the main thread. A c code of 0 yields the
 * parsed campaign list. Any other code, including the -1 used when c is absent, goes through
 * ErrorMapper.loadErrorFor to onAdFailed.
 */
package com.evlara.customize.store;

import android.content.Context;
import android.os.AsyncTask;

import com.evlara.customize.base.util.common.JsonUtils;
import com.evlara.customize.core.AdListener2;
import com.evlara.customize.core.CampaignParser;
import com.evlara.customize.core.ErrorMapper;
import com.evlara.customize.core.net.AdApi;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads one page of the store's campaigns of a category (1 apps, 2 games) from the ad server
 * (placement 2804) and hands them to the listener's onCampaignsLoaded, or an error to onAdFailed.
 */
public class StoreLoader {
    public static final int PLACEMENT = 2804;
    private final Context context;
    private final AdListener2 listener;

    public StoreLoader(Context context, AdListener2 listener) {
        // Only the application context is kept, since the task can outlive the caller's activity.
        this.context = context.getApplicationContext();
        // The listener must not be null, because onPostExecute calls it without a check.
        this.listener = listener;
    }

    public void load(int category, int count, int page) {
        // All values are sent as strings; AdApi.request copies this map and adds appid, rsd and e.
        final HashMap params = new HashMap();
        params.put("adtype", String.valueOf(PLACEMENT));
        params.put("category", String.valueOf(category));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        // The thread pool lets several pages load in parallel, so their answers can arrive out of
        // order.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return AdApi.request(context, params);
            }

            @Override
            protected void onPostExecute(String result) {
                JSONObject json = JsonUtils.parse(result);
                int code = JsonUtils.optInt(json, "c", -1);
                if (code == 0) {
                    listener.onCampaignsLoaded(CampaignParser.parseCampaigns(json));
                } else {
                    listener.onAdFailed(ErrorMapper.loadErrorFor(code));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
