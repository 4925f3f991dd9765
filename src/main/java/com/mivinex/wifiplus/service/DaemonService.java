package com.mivinex.wifiplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AlarmScheduler;

/**
 * Started by the main screen 5 s after it opens: arms the info-flow popup alarm
 * (AlarmClockBroadcast) after the INFOFLOW_AUTO_POPUP_TIME minutes that the server config gives.
 */
public class DaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("INFOFLOW_AUTO_POPUP_TIME")) {
            AlarmScheduler.scheduleAlarmInMinutes(this, intent.getStringExtra("INFOFLOW_AUTO_POPUP_TIME"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
