/*
 * Callbacks through which a native adapter reports load, click, failure and impression events.
 */
package com.evlara.customize.ads;

public interface AdCallback {
    void onAdLoaded(NativeAdapter ad, NativeAdData nativeAdData);
    void onAdClicked(NativeAdapter ad);
    void onAdFailed(NativeAdapter ad, int error);
    void onAdOpened(NativeAdapter ad);
}
