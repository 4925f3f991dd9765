package com.mivinex.wifiplus.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ApkDownloader2;

/**
 * Runs each download that ApkDownloader2.startDownload asks for (extras URL, NAME, PKG, ICON,
 * STATS, ADVPOSITION) on a thread of its own.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            new Thread() {
                public void run() {
                    ApkDownloader2.download(DownloadService.this, intent.getStringExtra("URL"), intent.getStringExtra("NAME"),
                            intent.getStringExtra("PKG"), intent.getStringExtra("ICON"), intent.getStringExtra("STATS"),
                            intent.getIntExtra("ADVPOSITION", 0));
                }
            }.start();
        }
        return START_NOT_STICKY;
    }
}
