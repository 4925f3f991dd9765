package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (4.x) interstitial. No ad server is reached from
 * here, so it is never loaded and show does nothing.
 */
public class InterstitialAd implements Ad {
    private boolean loaded;

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
