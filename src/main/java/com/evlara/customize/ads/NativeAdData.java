/*
 * Holds the content of one loaded native ad: text fields, star rating, ad-choices URLs, cover
 * image and icon as JSON objects, and a media view. A network-specific subclass fills it through
 * the setters in its constructor, and the adapter hands it to AdCallback.onAdLoaded. Most
 * accessors are final; the image, icon and media-view accessors and onViewRegistered can be
 * overridden.
 */
package com.evlara.customize.ads;

import android.view.View;

import org.json.JSONObject;

public abstract class NativeAdData {
    private String id;
    private String title;
    private String subtitle;
    private String body;
    private String callToAction;
    /**
     * FacebookNativeAdData fills these objects with the keys url, width and height.
     */
    private JSONObject coverImage;
    private JSONObject icon;
    /**
     * Defaults to 0.0 until setStarRating is called, so an ad with no rating reads as 0.0.
     */
    private double starRating;
    private String adChoicesIconUrl;
    private String adChoicesLinkUrl;
    private String socialContext;
    private View mediaView;

    public final void setId(String id) {
        this.id = id;
    }
    public final void setTitle(String title) {
        this.title = title;
    }
    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public final void setBody(String body) {
        this.body = body;
    }
    public final void setCallToAction(String callToAction) {this.callToAction = callToAction;}
    public JSONObject getCoverImage() {
        return coverImage;
    }
    public void setCoverImage(JSONObject coverImage) {
        this.coverImage = coverImage;
    }
    public JSONObject getIcon() {
        return icon;
    }
    public void setIcon(JSONObject icon) {
        this.icon = icon;
    }
    public final void setStarRating(double starRating) {
        this.starRating = starRating;
    }
    public final void setAdChoicesIconUrl(String adChoicesIconUrl) {
        this.adChoicesIconUrl = adChoicesIconUrl;
    }
    public final void setAdChoicesLinkUrl(String adChoicesLinkUrl) {
        this.adChoicesLinkUrl = adChoicesLinkUrl;
    }
    public final void setSocialContext(String socialContext) {
        this.socialContext = socialContext;
    }
    public View getMediaView() {
        return mediaView;
    }
    public void setMediaView(View mediaView) {this.mediaView = mediaView;}
    public final String getId() {
        return id;
    }
    public final String getTitle() {
        return title;
    }
    public final String getSubtitle() {
        return subtitle;
    }
    public final String getBody() {
        return body;
    }
    public final String getCallToAction() {
        return callToAction;
    }
    public final double getStarRating() {
        return starRating;
    }
    public final String getSocialContext() {
        return socialContext;
    }

    /**
     * Empty hook. FacebookNativeAdData calls it as the last step of its constructor, after
     * setMediaView, and passes it the same media view.
     */
    public void onViewRegistered(View mediaView) {
    }
}
