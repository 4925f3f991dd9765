package com.mivinex.wifiplus.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Keep-alive service that WifiConnectReceiver (re)starts on unlock and on the two actions below:
 * it sends com.mivinex.wifiplus.clock every 15 minutes and com.mivinex.wifiplus.service_destory
 * when it is destroyed, so the receiver starts it again.
 */
public class TargetService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent clock = new Intent("com.mivinex.wifiplus.clock").setPackage(getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, clock, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pending);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent("com.mivinex.wifiplus.service_destory").setPackage(getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
