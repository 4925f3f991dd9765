/*
 * Downloads an APK that is described by the start intent's extras, and is never bound. TYPE 1
 * calls ApkDownloader.download directly on the thread that delivers onStart. Any other TYPE runs
 * downloadWithSource on a new thread and also passes SOURCE. A null intent instead clears every
 * DownloadDb record and cancels all BadgeHelper entries.
 */
package com.mivinex.wifiplus.box;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ApkDownloader;
import unnamed.AppLog;
import unnamed.BadgeHelper;
import unnamed.DownloadDb;

public class ApkDownloadService extends Service {

	public static String TAG = ApkDownloadService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.info(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.info(TAG, "onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		AppLog.info(TAG, "onStart");

		if (intent != null) {

			// Missing int extras default to 0, so an intent without TYPE takes the threaded
			// downloadWithSource path.
			final int type = intent.getIntExtra("TYPE", 0);
			final int notifyId = intent.getIntExtra("NOTIFY_ID", 0);
			final String url = intent.getStringExtra("URL");
			final String name = intent.getStringExtra("NAME");
			final String pkg = intent.getStringExtra("PKG");
			final String icon = intent.getStringExtra("ICON");
			final String stats = intent.getStringExtra("STATS");
			final int source = intent.getIntExtra("SOURCE",0);
			final int advPosition = intent.getIntExtra("ADVPOSITION",0);
			
			if (type == 1) {
				AppLog.info(TAG, "onStart 1 notify id = " + notifyId
						+ " name = " + name);
				// The false argument is passed only on this path; downloadWithSource takes the
				// source value in its place.
				ApkDownloader.download(this, notifyId, url, name, pkg, icon,
						stats, false,advPosition);
			} else {
				AppLog.info(TAG, "onStart 0 notify id = " + notifyId
						+ " name = " + name);

				new Thread() {
					public void run() {
						ApkDownloader.downloadWithSource(ApkDownloadService.this, notifyId, url, name,
								pkg, icon, stats, source,advPosition);
					}
				}.start();
			}
		} else {
			
			AppLog.info(TAG, "intent null clean all");
			DownloadDb db = new DownloadDb(this);
			db.clear();
			db.close();
			BadgeHelper.cancelAll(getApplicationContext());
		}

	}
}
