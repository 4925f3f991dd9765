package com.evlara.customize;

/**
 * Events of a ContentAd as the host app hears them.
 */
public interface AdListener {
    void onError(AdError error);

    void onAdLoaded();

    void onAdClicked();
}
