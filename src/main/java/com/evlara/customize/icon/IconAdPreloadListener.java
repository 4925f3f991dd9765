package com.evlara.customize.icon;

/**
 * Events of an IconAd's load: started, the icon image URL to show, or an error code.
 */
public interface IconAdPreloadListener {
    void onLoadError(int code);

    void onLoadSuccess(String imageUrl);

    void onIconAdLoading();
}
