package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's agent. The real one registers the device with Umeng's push
 * service; that service is not reached from here, so no device token ever arrives and the
 * register callback is not called.
 */
public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
    }

    public void enable(IUmengRegisterCallback callback) {
    }
}
