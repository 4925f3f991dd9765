/*
 * A plain data holder whose fields start null or zero and change only through the setters, with no
 * checks on any value. The nested Image type is built from JSON by fromJSONObject, and
 * ContentAd.displayImage loads an Image into a view by its URL. A loaded AdCampaign reaches the
 * host through ContentAd.getCampaign as this type.
 */
package com.evlara.customize;

import org.json.JSONObject;

/**
 * One ad as the server or a native network describes it: texts, images, rating and the app it
 * promotes.
 */
public class Campaign {
    private String id;
    private String title;
    private String subTitle;
    private String body;
    private Image image;
    private Image icon;
    /**
     * Zero until set; nothing here limits its range.
     */
    private double starRating;
    private String callToAction;
    private String socialContext;
    private int subType;
    private int adType;
    private int goal;
    private String versionCode;
    private String pkgName;
    /**
     * Kept as text, with no format checked here.
     */
    private String size;

    /**
     * An image reference: URL and pixel size.
     */
    public static class Image {
        /**
         * Null when the JSON had no url key or the object itself was null.
         */
        private String url;
        /**
         * Width and height stay 0 when missing, so a 0 can mean the size was not given.
         */
        private int width;
        private int height;

        /**
         * Reads the keys url, width and height; a null object gives an image with no URL.
         */
        public static Image fromJSONObject(JSONObject json) {
            Image image = new Image();
            if (json != null) {
                // org.json's optString with a null fallback returns null for a missing key instead
                // of an empty string.
                image.url = json.optString("url", null);
                // A numeric string such as "320" is coerced to 320; any other non-number gives 0.
                image.width = json.optInt("width", 0);
                image.height = json.optInt("height", 0);
            }
            return image;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Null until setImage is called; displayImage skips a null image.
     */
    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public double getStarRating() {
        return starRating;
    }

    public void setStarRating(double starRating) {
        this.starRating = starRating;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getSocialContext() {
        return socialContext;
    }

    public void setSocialContext(String socialContext) {
        this.socialContext = socialContext;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
