/*
 * Keeps a static list of package names added through addApp and compares it with the running app
 * processes every 3 seconds on the Handler. A package found as a process name or inside a
 * process's pkgList gets the int 4 stored under its name in the default SharedPreferences and is
 * dropped from the list. onStartCommand arms the check, which then reposts itself until onDestroy
 * removes it.
 */
package com.mivinex.wifiplus.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Watches the apps installed for an unlock task (addApp) every few seconds until each one runs,
 * then stores state 4 ("activated") under its package name, which the unlock screens read.
 */
public class CheckActiveAppService extends Service {

    /**
     * Static so addApp works without a service instance; every read and write synchronizes on this
     * list.
     */
    private static final List<String> apps = new ArrayList<String>();

    private Handler handler = new Handler();

    public static void addApp(String pkg) {
        synchronized (apps) {
            if (!apps.contains(pkg)) {
                apps.add(pkg);
            }
        }
    }

    private Runnable check = new Runnable() {
        @Override
        public void run() {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            synchronized (apps) {
                // Walking from the end lets apps.remove(i) drop an entry without shifting the ones
                // still to visit; a null process list skips the pass.
                for (int i = apps.size() - 1; processes != null && i >= 0; i--) {
                    for (ActivityManager.RunningAppProcessInfo p : processes) {
                        if (apps.get(i).equals(p.processName) || (p.pkgList != null && Arrays.asList(p.pkgList).contains(apps.get(i)))) {
                            PreferenceManager.getDefaultSharedPreferences(CheckActiveAppService.this).edit().putInt(apps.get(i), 4).commit();
                            apps.remove(i);
                            // The package is done, so the inner loop stops and the next package is
                            // checked.
                            break;
                        }
                    }
                }
            }
            handler.postDelayed(this, 3000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated starts from stacking several check loops.
        handler.removeCallbacks(check);
        handler.postDelayed(check, 3000);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }
}
