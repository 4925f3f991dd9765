package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (4.x): load and click events of an ad.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
