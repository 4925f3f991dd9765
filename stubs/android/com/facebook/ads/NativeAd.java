package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK (4.x) native ad, with the 4.x members that the
 * ad SDK's adapter calls. The network is not reached from here: a load reports no fill to the
 * ad's listener, on the main thread, as the SDK reports its results.
 */
public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    /** An image of the ad (cover, icon, AdChoices icon); no ad is loaded here, so none is made. */
    public static class Image {
        public String getUrl() {
            return null;
        }

        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    }

    /** The ad's star rating; no ad is loaded here, so none is made. */
    public static class Rating {
        public double getValue() {
            return 0;
        }
    }

    private final String placementId;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setImpressionListener(ImpressionListener impressionListener) {
    }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    @Override
    public void destroy() {
        adListener = null;
    }

    public String getId() {
        return placementId;
    }

    /* A loaded ad's content; no ad is ever loaded here, so each is empty. */

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdChoicesIcon() {
        return null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }
}
