package com.mivinex.wifiplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the payment service that the main screen starts on every create (a payment
 * client, which is not rebuilt here). It starts, makes no request and never reports a payment.
 */
public class AlipayService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
