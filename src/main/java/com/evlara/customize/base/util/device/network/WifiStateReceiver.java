package com.evlara.customize.base.util.device.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state as the SDK checks it before loading and showing ads.
 */
public class WifiStateReceiver {
    /**
     * The active network's type (ConnectivityManager.TYPE_*), or -1 when none is connected.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getType();
            }
        } catch (Exception ignored) {
        }
        return -1;
    }
}
