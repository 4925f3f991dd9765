package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK. The real one asks Umeng's server for a newer build and offers
 * it; that server is not reached from here, so there is never an update.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
