/*
 * Static helpers that give the adapter's class names, the Bundle key for the placement ID and
 * fixed log messages. logEvent has an empty body, so every event logged through it produces
 * nothing.
 */
package com.evlara.customize.ads;

import com.evlara.customize.ads.facebook.FacebookNativeAdapter;

public class AdConstants {
    /**
     * Returns the fully qualified name of FacebookNativeAdapter, not its simple name.
     */
    public static String getAdapterClassName() {
        return FacebookNativeAdapter.class.getName();
    }
    public static String getAdapterSimpleName() {
        return FacebookNativeAdapter.class.getSimpleName();
    }
    public static void logEvent(String tag, String event) {
        // Event logging is disabled
    }
    public static String getPlacementIdKey() {
        return "pubid";
    }
    public static String getInterstitialRequestError() {
        return "Fail to request interstitial Ad, placementId is null";
    }
    public static String getNativeAdMismatchError() {
        return "NativeAd is null or not a same object";
    }
    public static String getNativeAdNullError() {
        return "NativeAd or MediaView is null";
    }
}
