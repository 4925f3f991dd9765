package com.evlara.customize.store;

/**
 * Settings and images of the store screen. The images are plain placeholders (art/, decoded by
 * BitmapDecoder).
 */
public class StoreConfig {
    /**
     * Whether the store shows a native ad (AdStore) above its lists, with its banner section.
     */
    public static boolean adEnabled = true;
    public static boolean showBanner = true;

    public static String adPlaceholder() {
        return "ad_placeholder.png";
    }

    public static String itemPlaceholder() {
        return "item_placeholder.png";
    }

    public static String getBackIcon() {
        return "back.png";
    }

    public static String getHotIcon() {
        return "hot.png";
    }

    public static String getRefreshIcon() {
        return "refresh.png";
    }

    public static String getTryIcon() {
        return "try.png";
    }
}
