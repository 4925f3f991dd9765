/*
 * Reads screen size from the context's display metrics; getInstance builds a new object on every
 * call.
 */
package com.evlara.customize.common.base.device;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The device's screen size: width in dp, and width and height in pixels.
 */
public class DeviceInfo {
    private final DisplayMetrics metrics;

    private DeviceInfo(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }

    public int getScreenWidth() {
        // Truncates: 1080 px at density 2.75 gives 392 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Raw pixels, not dp.
     */
    public int getDeviceWidth() {
        return metrics.widthPixels;
    }

    public int getDeviceHeight() {
        return metrics.heightPixels;
    }
}
