package com.evlara.customize;

import android.content.Context;

import com.evlara.customize.base.debug.log.Logger;
import com.evlara.customize.core.sdk.device.AppIdProvider;

/**
 * The SDK's entry point: the host app gives its app id once, and it goes with every request to
 * the ad server (the secret is not sent and is not kept).
 */
public class AdManager {
    private static AdManager instance;
    private Context context;

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void init(String appId, String appSecret) {
        AppIdProvider.save(context, appId);
    }

    public void setEnableDebugLog(boolean enable) {
        Logger.setEnabled(enable);
    }
}
