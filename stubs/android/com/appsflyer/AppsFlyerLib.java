package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer attribution SDK. The real one reports installs and sessions to
 * AppsFlyer's servers; here the ids it is given are kept and a start is written to the log.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String imei;
    private String androidId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setGCMProjectNumber(Context context, String projectNumber) {
    }

    public void setImeiData(String imei) {
        this.imei = imei;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void startTracking(Application application, String devKey) {
        Log.i("AppsFlyerLib", "startTracking " + application.getPackageName() + " imei=" + imei
                + " androidId=" + androidId);
    }
}
