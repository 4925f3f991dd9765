package com.evlara.customize.interstitial;

import com.evlara.customize.AdError;

/**
 * Events of an InterstitialAd as the host app hears them.
 */
public interface InterstitialAdListener {
    void onError(AdError error);

    void onAdLoaded();

    void onAdClicked();

    void onDisplayed();

    void onDismissed();
}
