/*
 * Logs to logcat under tag "evlara"; one static flag, shared by all callers, gates it.
 */
package com.evlara.customize.base.debug.log;

import android.util.Log;

/**
 * The SDK's debug log, silent unless AdManager.setEnableDebugLog(true).
 */
public class Logger {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String message) {
        if (enabled) {
            // A null message logs as "null".
            Log.d("evlara", String.valueOf(message));
        }
    }
}
