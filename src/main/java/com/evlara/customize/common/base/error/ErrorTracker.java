/*
 * Logs a throwable with its stack trace as a warning, always.
 */
package com.evlara.customize.common.base.error;

import android.util.Log;

public class ErrorTracker {
    public static void track(Throwable t) {
        Log.w("evlara", "error", t);
    }
}
