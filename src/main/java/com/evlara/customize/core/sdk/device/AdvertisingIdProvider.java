package com.evlara.customize.core.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The advertising id that the SDK sends: a random id made once per install and kept in its
 * preferences (no advertising-id service is asked).
 */
public class AdvertisingIdProvider {
    private final Context context;

    public AdvertisingIdProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized String getId() {
        SharedPreferences prefs = context.getSharedPreferences("evlara_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("cid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("cid", id).apply();
        }
        return id;
    }
}
