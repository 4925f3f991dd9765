package com.facebook;

/**
 * Stand-in for the Facebook SDK's resource class. In an app build the SDK's ids are merged with
 * the app's, so each id here is the app's id of the same name.
 */
public final class R {
    public static final class id {
        public static final int image = com.mivinex.wifiplus.R.id.image;
        public static final int title = com.mivinex.wifiplus.R.id.title;
    }
}
