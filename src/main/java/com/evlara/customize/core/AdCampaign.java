/*
 * Holds one ad's data on top of Campaign: response-level session values that CampaignParser copies
 * into every campaign of a response, the open type and link targets that AdManager2 chooses
 * between on a click, and display state set by the caller. Every member here is a plain accessor,
 * so all rules on these values are kept by CampaignParser, AdController and AdManager2.
 */
package com.evlara.customize.core;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.evlara.customize.Campaign;

public class AdCampaign extends Campaign {
    private String requestSession;
    private String extraInfo;
    /**
     * Filled from the response's "nt" value, 1800 when the key is absent, and passed to
     * SessionStore along with the request session and extra info when the ad is clicked.
     */
    private int timeToLive;
    /**
     * AdManager2.trackImpression sets this before reporting, so event 0 is sent once per object.
     */
    private boolean impressed = false;
    private boolean clicked = false;
    /**
     * AdManager2 opens the url directly for 2, an in-app landing for 0 and a browser landing for
     * 1; any other value opens no landing page.
     */
    private int openType;
    private String deepLink;
    private String url;
    private String fallbackUrl;
    private View view;
    private int position;
    private Drawable drawable;

    public String getRequestSession() {
        return requestSession;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setRequestSession(String requestSession) {
        this.requestSession = requestSession;
    }

    public void setImpressed(boolean impressed) {
        this.impressed = impressed;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public int getTimeToLive() {
        return timeToLive;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOpenType() {
        return openType;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getUrl() {
        return url;
    }


    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public View getView() {
        return view;
    }

    public boolean getImpressed() {
        return impressed;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getPosition() {
        return position;
    }
}
