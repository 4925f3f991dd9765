/*
 * Wraps a native network adapter chosen at runtime. load starts a control-config refresh, creates
 * the adapter class by name and asks it for an ad with the store placement's stored network id.
 * The adapter answers through the AdCallback methods, which turn its ad data into a campaign, map
 * its error codes and forward clicks and opens to the AdListener2 and ImpressionListener set
 * through the builder. Either listener may be null, and its events are then dropped.
 */
package com.evlara.customize.store;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evlara.customize.AdError;
import com.evlara.customize.ImpressionListener;
import com.evlara.customize.ads.AdCallback;
import com.evlara.customize.ads.AdConstants;
import com.evlara.customize.ads.NativeAdData;
import com.evlara.customize.ads.NativeAdapter;
import com.evlara.customize.core.AdListener2;
import com.evlara.customize.core.CampaignParser;
import com.evlara.customize.core.ErrorMapper;
import com.evlara.customize.core.net.AdTypeConfig;
import com.evlara.customize.init.ConfigLoader;

/**
 * The store's native ad: loads one ad through the native network adapter (AdConstants names it)
 * for the network placement id that the store placement's control config gives, and hands it on
 * as a campaign whose view is the ad's media view.
 */
public class AdStore implements AdCallback {
    private AdListener2 listener;
    private ImpressionListener impressionListener;
    private NativeAdapter adapter;

    /**
     * Sets both listeners before the store exists; any left unset stay null.
     */
    public static class AdStoreBuilder {
        private AdListener2 listener;
        private ImpressionListener impressionListener;

        public AdStoreBuilder setListener(AdListener2 listener) {
            this.listener = listener;
            return this;
        }

        public AdStoreBuilder setImpressionListener(ImpressionListener impressionListener) {
            this.impressionListener = impressionListener;
            return this;
        }

        public AdStore build() {
            AdStore store = new AdStore();
            store.listener = listener;
            store.impressionListener = impressionListener;
            return store;
        }
    }

    public void load(Context context) {
        // The refresh runs in the background and only helps later loads. This load reads whatever
        // pub id is already stored, which is null before the first config arrives.
        ConfigLoader.requestControl(context, StoreLoader.PLACEMENT);
        try {
            // A new adapter is created on every load and replaces the one registerView uses. If
            // the class cannot be found or built, the load ends with INTERNAL_ERROR and no adapter
            // request is made.
            adapter = (NativeAdapter) Class.forName(AdConstants.getAdapterClassName()).newInstance();
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdFailed(AdError.INTERNAL_ERROR);
            }
            return;
        }
        Bundle placement = new Bundle();
        placement.putString(AdConstants.getPlacementIdKey(), AdTypeConfig.getPubId(context, StoreLoader.PLACEMENT));
        adapter.loadAd(context, this, placement, null, null);
    }

    /**
     * Does nothing before a load has created an adapter.
     */
    public void registerView(View view) {
        if (adapter != null) {
            adapter.registerView(view);
        }
    }

    /**
     * The adapter keeps no view of its own to let go of: it unregisters its ad before each new one.
     */
    public void unregisterView() {
    }

    @Override
    public void onAdLoaded(NativeAdapter ad, NativeAdData nativeAdData) {
        if (listener != null) {
            // onCampaignReady comes before onAdLoaded, so the listener already holds the campaign
            // when it is told the load finished.
            listener.onCampaignReady(CampaignParser.parseCampaign(nativeAdData));
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdClicked(NativeAdapter ad) {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdFailed(NativeAdapter ad, int error) {
        if (listener != null) {
            // ErrorMapper.serverErrorFor turns the adapter's int code into the AdError the
            // listener receives.
            listener.onAdFailed(ErrorMapper.serverErrorFor(error));
        }
    }

    /**
     * The adapter's open event is what counts as the impression here.
     */
    @Override
    public void onAdOpened(NativeAdapter ad) {
        if (impressionListener != null) {
            impressionListener.onImpression();
        }
    }
}
