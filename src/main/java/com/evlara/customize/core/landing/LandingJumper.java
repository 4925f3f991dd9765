package com.evlara.customize.core.landing;

import android.content.Context;
import android.os.AsyncTask;

import com.evlara.customize.core.AdCampaign;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes the user to a campaign's landing. In the app, the click URL's redirects are followed in
 * the background until they end at a page or at a link for another app (a store or deep link),
 * which becomes the campaign's deep link; in the browser, the click URL is opened as it is.
 */
public class LandingJumper {
    private static final int MAX_REDIRECTS = 8;
    private LandingListener listener;

    public void setListener(LandingListener listener) {
        this.listener = listener;
    }

    /**
     * The last URL of the redirect chain, or null when a request fails or the chain is too long.
     */
    static String resolve(String url) {
        try {
            for (int i = 0; i < MAX_REDIRECTS; i++) {
                if (url == null || !url.startsWith("http")) {
                    return url;
                }
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setInstanceFollowRedirects(false);
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                int code = con.getResponseCode();
                String location = con.getHeaderField("Location");
                con.disconnect();
                if (code >= 300 && code < 400 && location != null) {
                    // an absolute link (any scheme) replaces the URL, a relative one is resolved
                    url = location.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? location : new URL(new URL(url), location).toString();
                } else {
                    return code == 200 ? url : null;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public void openInApp(Context context, final AdCampaign campaign) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return resolve(campaign.getUrl());
            }

            @Override
            protected void onPostExecute(String landing) {
                if (listener == null) {
                    return;
                }
                if (landing == null) {
                    listener.onLandingFailed(campaign);
                } else {
                    campaign.setDeepLink(landing);
                    listener.onLandingReady(campaign);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * resolveFirst false opens the click URL in the browser at once.
     */
    public void openInBrowser(Context context, AdCampaign campaign, boolean resolveFirst) {
        if (resolveFirst) {
            openInApp(context, campaign);
        } else if (LinkOpener.openUrl(context, campaign.getUrl())) {
            if (listener != null) {
                listener.onLandingReady(campaign);
            }
        } else if (listener != null) {
            listener.onLandingFailed(campaign);
        }
    }
}
