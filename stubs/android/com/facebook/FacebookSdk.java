package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point. The real one reads the app id from the manifest and
 * calls Facebook's servers as it starts; here it only remembers the application context.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
