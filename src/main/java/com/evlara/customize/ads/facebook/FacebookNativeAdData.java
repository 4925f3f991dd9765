/*
 * Copies the fields of a loaded Facebook NativeAd into the shared NativeAdData form inside its
 * constructor. It pairs those fields with a MediaView that the adapter creates when the load
 * succeeds.
 */
package com.evlara.customize.ads.facebook;

import com.evlara.customize.ads.NativeAdData;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNativeAdData extends NativeAdData{

    public FacebookNativeAdData(MediaView mediaView, NativeAd nativeAd) {
        setId(nativeAd.getId());

        setTitle(nativeAd.getAdTitle());
        setSubtitle(nativeAd.getAdSubtitle());
        setBody(nativeAd.getAdBody());
        JSONObject coverImageObj = new JSONObject();
        // A JSONException is only printed. The object keeps any keys put before the failure and is
        // still stored.
        try {
            coverImageObj.put("url", nativeAd.getAdCoverImage().getUrl());
            coverImageObj.put("width", nativeAd.getAdCoverImage().getWidth());
            coverImageObj.put("height", nativeAd.getAdCoverImage().getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setCoverImage(coverImageObj);

        JSONObject iconObj = new JSONObject();
        try {
            iconObj.put("url", nativeAd.getAdIcon().getUrl());
            iconObj.put("width", nativeAd.getAdIcon().getWidth());
            iconObj.put("height", nativeAd.getAdIcon().getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setIcon(iconObj);

        // When the SDK returns no rating, setStarRating is skipped and the value stays at 0.0.
        if(nativeAd.getAdStarRating() != null) {
            setStarRating(nativeAd.getAdStarRating().getValue());
        }
        setCallToAction(nativeAd.getAdCallToAction());
        setAdChoicesIconUrl(nativeAd.getAdChoicesIcon().getUrl());
        setAdChoicesLinkUrl(nativeAd.getAdChoicesLinkUrl());
        setSocialContext(nativeAd.getAdSocialContext());
        setMediaView(mediaView);

        // Runs the overridable hook last, after every field, including the media view, has been
        // set.
        onViewRegistered(mediaView);
    }
}
