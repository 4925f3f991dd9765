/*
 * Warnings and exceptions go to logcat under "evlara", not gated by Logger's debug switch.
 */
package com.evlara.customize.common.debug.log;

import android.util.Log;

public class AdLogger {
    public static void logWarning(String message) {
        Log.w("evlara", message);
    }

    public static void logException(Exception e) {
        Log.w("evlara", "exception", e);
    }
}
