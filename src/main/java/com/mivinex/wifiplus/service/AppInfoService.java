/*
 * Collects the package names of installed apps whose ApplicationInfo lacks FLAG_SYSTEM, joins them
 * with "|" and reports them through StatisticsReporter as the label of an INSTALL_APPS event. The
 * package scan runs on a new thread started from onStartCommand. Each start stops itself by its
 * own startId, once the report is sent or at once when the intent is null or has another action.
 */
package com.mivinex.wifiplus.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.StatisticsReporter;

/**
 * Started by the main screen with the action install_apps: reports the packages that the user
 * installed (system apps left out) to the statistics plugin, on a worker thread.
 */
public class AppInfoService extends Service {

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        if (intent != null && "install_apps".equals(intent.getAction())) {
            // Listing every installed package can be slow, so it is kept off the main thread on
            // which onStartCommand runs.
            new Thread() {
                @Override
                public void run() {
                    List<String> names = new ArrayList<String>();
                    for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
                        if (info.applicationInfo != null
                                && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            names.add(info.packageName);
                        }
                    }
                    StatisticsReporter.reportEventWithLabel(AppInfoService.this, "INSTALL_APPS", TextUtils.join("|", names));
                    // stopSelf(startId) stops the service only if no later start has arrived, so
                    // an overlapping start keeps it running.
                    stopSelf(startId);
                }
            }.start();
        } else {
            stopSelf(startId);
        }
        // After the service is killed it is not recreated just to rerun this work.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
