/*
 * Reacts to package broadcasts. All three actions are logged, but only PACKAGE_ADDED does any
 * work. An installed package is matched against sources in a fixed order: DownloadDb, AppPointDb,
 * a game guide id, DownloadDb2, and finally the saved download info JSON from
 * OptimizeActiveActivity. The first match wins: it deletes that record, reports install statistics
 * and usually removes the home-screen shortcut named after the app. Each database is closed on
 * both of its branches before the next source is opened.
 */
package com.mivinex.wifiplus.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.activity.OptimizeActiveActivity;

import org.json.JSONObject;

import unnamed.ApkDownloader;
import unnamed.ApkDownloader2;
import unnamed.AppLog;
import unnamed.AppPointDb;
import unnamed.BadgeHelper;
import unnamed.DownloadDb;
import unnamed.DownloadDb2;
import unnamed.HotDownloadHelper;
import unnamed.LogoAdManager;
import unnamed.ServerApi;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

public class AppInstallReceiver extends BroadcastReceiver {

	public static final String TAG = AppInstallReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, Intent intent) {

		// For package broadcasts the data URI holds the package name as its scheme-specific part.
		final String packageName = intent.getData().getSchemeSpecificPart();

		String action = intent.getAction();
		if (action.equals("android.intent.action.PACKAGE_ADDED")) {
			AppLog.info(TAG, "安装成功：" + packageName);
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
			AppLog.info(TAG, "卸载成功：" + packageName);
		} else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
			AppLog.info(TAG, "替换成功：" + packageName);
		}


		if (action.equals("android.intent.action.PACKAGE_ADDED")) {
			// The label is read after installation so it can name the shortcut to remove.
			final String name = ApkDownloader.getAppName(context, packageName);
			AppLog.info(TAG, "INSALL APP " + name);

			DownloadDb db = new DownloadDb(context);

			int id = db.getNotifyId(packageName);
			// A positive notify id means this download was tracked here. Deleting the record and
			// cancelling the badge ensures a reinstall is not counted again.
			if (id > 0) {

				db.delete(packageName);

				BadgeHelper.cancel(context, id);
				StatisticsReporter.reportEventWithLabel(context, "INS_DOWN_SALE", packageName);

				StatisticsReporter.reportFlowWithValues(context, packageName,
						OptType.OP_TYPE_ACTION, OptType.ADV_TYPE_RECOMMEND_APP);

				// This source reports a fixed position of 6 and an ad id of -1, while the
				// AppPointDb branch looks both values up per package.
				StatisticsReporter.reportAppAdv(packageName, 4, 6, -1);

				if (name != null && !name.equals("")) {
					LogoAdManager.removeShortcut(context, name);
					AppLog.info(TAG, "delShortcut " + name);
				}

				db.close();

			} else {
				db.close();
				

				AppPointDb db2 = new AppPointDb(context);
				int id2 = db2.getNotifyId(packageName);
				if (id2 > 0) {

					db2.delete(packageName);

					BadgeHelper.cancel(context, id2);
					
					// Position and ad id are looked up by package from HotDownloadHelper for the
					// flow and ad reports.
					int advPosition = HotDownloadHelper.getAdvPosition(context, packageName);
					
					int advId = HotDownloadHelper.getAdvId(context, packageName);

					StatisticsReporter.reportEventWithLabel(context, "APP_POINT_DOWN_INSTALL",
							packageName);

					StatisticsReporter.reportFlowWithValues(context, packageName,
							OptType.OP_TYPE_ACTION, advPosition);

					StatisticsReporter.reportAppAdv(packageName, 4, advPosition, advId);

					if (name != null && !name.equals("")) {
						LogoAdManager.removeShortcut(context, name);
						AppLog.info(TAG, "delShortcut " + name);
					}

					db2.close();
				} else {
					db2.close();

					int guideId = LogoAdManager.getGameGuideId(context, packageName);
					AppLog.info(TAG, "guide:" + guideId + " " + packageName);
					// Guide installs are labelled by guide id, and the shortcut removed is the
					// guide's name, not the app's name.
					if (guideId > 0) {
						StatisticsReporter.reportEventWithLabel(context, "INS_DOWN_GL",
								String.valueOf(guideId));

						String guideName = LogoAdManager.getGameGuideName(context, packageName);
						if (guideName != null && !guideName.equals("")) {
							LogoAdManager.removeShortcut(context, guideName);
						}

						AppLog.info(TAG, "GUIDE " + guideId + " " + guideName + " install ok");
					} else {

						DownloadDb2 db3 = new DownloadDb2(context);
						String activeName = db3.getAppName(packageName);
						// A non-empty name in DownloadDb2 marks a tracked download; the record is
						// deleted before the download info is checked.
						if (activeName != null && !activeName.equals("")) {
							db3.delete(packageName);

							String downloadInfo = OptimizeActiveActivity.getDownloadInfo(context);
							// With no saved download info the install counts as a plain
							// FIND_DOWN_INSTALL.
							if (downloadInfo.equals("")) {
								LogoAdManager.removeShortcut(context, activeName);
								AppLog.info(TAG, "delShortcut " + activeName);

								StatisticsReporter.reportEvent(context, "FIND_DOWN_INSTALL");
							} else {
								try {

									JSONObject json = new JSONObject(downloadInfo);
									String pkg = json.optString("pkgName");
									if (pkg.equals(packageName)) {
										
										// Once saveAppFinished(true) has run, later installs of
										// the same package skip reporting, launching and the
										// toast.
										if(!OptimizeActiveActivity.isAppFinished(context))
										{

										int adId = json.getInt("adId");
										long size = json.optLong("size");

										// adId 0 gets the full ad-wall report set. Any other id
										// gets only a label carrying that id, for example
										// APP_POINT_DOWN_7_INSTALL for id 7.
										if (adId == 0) {
											StatisticsReporter.reportEventWithLabel(context,
													"APP_POINT_DOWN_INSTALL", packageName);

											MivinexAgent.onFlowAdd(context, "APP_POINT_DOWN_INSTALL", "",
													"", "", 0, 0);

											StatisticsReporter.reportFlowWithValues(
													context,
													packageName,
													OptType.OP_TYPE_ACTION,
													OptType.ADV_TYPE_ADWALL);

											StatisticsReporter.reportAppAdv(packageName, 4, 1, -1);

										} else {
											StatisticsReporter.reportEventWithLabel(context,
													"APP_POINT_DOWN_" + adId + "_INSTALL",
													packageName);

											MivinexAgent.onFlowAdd(context, "APP_POINT_DOWN_" + adId
													+ "_INSTALL", "", "", "", 0, 0);
										}
										

										OptimizeActiveActivity.saveAppFinished(context, true);

										// The app is launched straight away and a toast is shown
										// after the finished flag is saved.
										ApkDownloader2.launchApp(context, packageName);

										ToastUtil.show(context, "试用3分钟，可获得100积分");

										}

									} else {
										LogoAdManager.removeShortcut(context, activeName);
										AppLog.info(TAG, "delShortcut " + activeName);

										StatisticsReporter.reportEvent(context, "FIND_DOWN_INSTALL");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							db3.close();
						} else {
							db3.close();
							try {
								// Empty download info makes the JSONObject constructor throw,
								// which the catch absorbs, so nothing is reported.
								String  downloadInfo = OptimizeActiveActivity.getDownloadInfo(context);
								JSONObject json = new JSONObject(downloadInfo);
								final String pkg = json.optString("pkgName");
								if (pkg.equals(packageName)) {
									
									final int adId = json.getInt("adId");
									final long size = json.optLong("size");

									MivinexAgent.onFlowAdd(context, "APP_POINT_DOWN_" + adId
											+ "_INSTALL", "", "", "", 0, 0);
									
									// The server report runs off the receiver's thread, and it
									// needs the final adId and size captured above.
									new Thread()
									{
										public void run()
										{
											String result =  ServerApi.reportPlatAdv(adId, packageName, name, size);
											AppLog.info(TAG, "requestStatsAdAction adId " + adId + ":" + result);
										}
									}.start();
									
									
									// Unlike the DownloadDb2 path, this one also records the
									// download time and does not check isAppFinished first.
									OptimizeActiveActivity.saveDownloadTime(context);
									OptimizeActiveActivity.saveAppFinished(context, true);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}

			}
		}
	}
}
