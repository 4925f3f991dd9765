/*
 * Wraps the Facebook ads SDK NativeAd behind the NativeAdapter and Interstitial contracts. loadAd
 * stores the caller's AdCallback, creates a NativeAd for the placement ID and attaches an inner
 * listener. That listener turns SDK events into AdCallback calls, and on a successful load it
 * creates the MediaView and the FacebookNativeAdData. registerView, setOnTouchListener and
 * bindMediaView act on the current NativeAd and MediaView, so they take effect only after a load.
 * release destroys the SDK objects that exist.
 */
package com.evlara.customize.ads.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evlara.customize.ads.AdCallback;
import com.evlara.customize.ads.AdConstants;
import com.evlara.customize.ads.AdLoadOptions;
import com.evlara.customize.ads.Interstitial;
import com.evlara.customize.ads.NativeAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

public final class FacebookNativeAdapter implements Interstitial, NativeAdapter {
    private static final String TAG = AdConstants.getAdapterSimpleName();
    private static final String placementIdKey = AdConstants.getPlacementIdKey();
    private AdCallback listener;
    private InterstitialAd interstitialAd;
    private AdView bannerView;
    private NativeAd nativeAd;
    /**
     * Created in onAdLoaded, so bindMediaView only works after a successful load.
     */
    MediaView mediaView;

    class FacebookAdEventListener implements AdListener, ImpressionListener {
        private Context context;

        public FacebookAdEventListener(Context context) {
            this.context = context;
        }

        public void onAdLoaded(Ad ad) {
            AdConstants.logEvent(TAG, "onAdLoaded");
            // Only a load event for the adapter's current NativeAd counts. Any other ad object is
            // reported as a failure with code 0.
            if (nativeAd != null && nativeAd == ad) {
                // Clears any earlier view registration before the new ad data is handed to the
                // callback.
                nativeAd.unregisterView();

                mediaView = new MediaView(context);
                listener.onAdLoaded(FacebookNativeAdapter.this, new FacebookNativeAdData(mediaView, nativeAd));
            } else {
                Log.w(TAG, AdConstants.getNativeAdMismatchError());
                listener.onAdFailed(FacebookNativeAdapter.this, toErrorCode(null));
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            AdConstants.logEvent(TAG, String.format("onAdFailedToLoad:%d,errorMsg: %s", adError.getErrorCode(), adError.getErrorMessage()));
            listener.onAdFailed(FacebookNativeAdapter.this, toErrorCode(adError));
        }

        public void onAdClicked(Ad ad) {
            AdConstants.logEvent(TAG, "onAdClicked");
            listener.onAdClicked(FacebookNativeAdapter.this);
        }

        public void onLoggingImpression(Ad ad) {
            AdConstants.logEvent(TAG, "onAdOpened");
            listener.onAdOpened(FacebookNativeAdapter.this);
        }
    }

    // Maps a Facebook error code to this SDK's error code
    private int toErrorCode(AdError adError) {
        // Worked mapping: null, 2000 and 2001 give 0; 1000 gives 2; 1002 gives 1; any other code
        // gives 3.
        int adRequestError = 0;
        if (null != adError) {
            int facebookError = adError.getErrorCode();
            if (facebookError != 2001 && facebookError != 2000) {
                adRequestError = facebookError == 1000 ? 2 : facebookError == 1002 ? 1 : 3;
            }
        }
        return adRequestError;
    }

    @Override
    public void release() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (mediaView != null) {
            mediaView = null;
        }
    }

    @Override
    public void loadAd(Context context, AdCallback mediationListener, Bundle placement, AdLoadOptions loadOptions, Bundle keywords) {
        // With a null context or placement, no request is made and no callback fires.
        if (context != null && placement != null) {
            try {
                // Stored before the ID check so that the failure callback below reaches this
                // caller.
                listener = mediationListener;
                String placementId = placement.getString(placementIdKey);
                // A missing placement ID fails at once with code 0, and no SDK request is made.
                if (placementId == null) {
                    Log.w(TAG, AdConstants.getInterstitialRequestError());
                    listener.onAdFailed(this, 0);
                    return;
                }
                nativeAd = new NativeAd(context, placementId);
                FacebookAdEventListener eventListener = new FacebookAdEventListener(context);
                nativeAd.setAdListener(eventListener);
                nativeAd.setImpressionListener(eventListener);
                // Asks the SDK to cache all media, and results arrive on eventListener. Any
                // exception thrown in this block is swallowed and no callback follows.
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
            } catch (Exception ignore) {
            }
        }
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        if (nativeAd != null) {
            nativeAd.setOnTouchListener(onTouchListener);
        }
    }

    public void registerView(View view) {
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(view);
        }
    }

    @Override
    public void show() {
        // Does nothing unless an interstitial exists and has finished loading.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }


    @Override
    public void bindMediaView() {
        // Links the MediaView to the ad; if either one is missing, only a warning is logged.
        if (mediaView != null && nativeAd != null) {
            mediaView.setNativeAd(nativeAd);
        }else{
            Log.w(TAG, AdConstants.getNativeAdNullError());
        }
    }
}
