/*
 * Sets up process-wide state when the app starts: keeps a static instance, installs the crash
 * handler, collects device info and loads the channel used by the splash ad logic.
 */
package com.mivinex.wifiplus;

import android.app.Application;
import android.content.Context;

import unnamed.CrashHandler;
import unnamed.DeviceInfo;
import unnamed.LogoAdManager;
import unnamed.AnimationImageChecker;

public class MyApplication extends Application{
   
    private static MyApplication instance;
    
    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance(){
        return instance;
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AnimationImageChecker.checkImage(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        // Device info is collected here, before any activity starts, so the screen width used for
        // the splash layout is already filled in.
        DeviceInfo.collectDeviceInfo(this);

        /**获取渠道号 */
        LogoAdManager.loadChannel(this);
    }
}
