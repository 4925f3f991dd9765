/*
 * Reacts to Wi-Fi and unlock broadcasts by keeping a persisted connected flag, SSID and timestamps
 * up to date, refreshing or cancelling a signal notification, and sometimes opening
 * WifiConnectedHotActivity while the app is not in the foreground. onReceive is the only entry
 * point, and every other method is a helper it calls. The static fields carry the time of the
 * latest Wi-Fi event between receiver instances, and the SHOW_WIFI_CONNECTED_TIME preference
 * limits popups from both the unlock path and the connect path to one per 30 minutes. The same
 * receiver also restarts TargetService on unlock and on two custom actions.
 */
package com.mivinex.wifiplus;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.mivinex.wifiplus.activity.WifiConnectedHotActivity;
import com.mivinex.wifiplus.service.TargetService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.LogoAdManager;
import unnamed.NetworkUtil;
import unnamed.NotificationHelper;
import unnamed.ProcessUtils;
import unnamed.ServerApi;
import unnamed.StatisticsReporter;
import unnamed.WifiHelper;

/**
 * wifi连接广播监听
 */
public class WifiConnectReceiver extends BroadcastReceiver {

    private WifiManager wifiManager;
    private WifiHelper wifiHelper;
    private String lastAction = null;
    /**
     * Static, so the last Wi-Fi event time and the wifiOn flag persist across receiver instances
     * within the same process, which instance fields would not.
     */
    private static long lastWifiEventTime = 0l ;
    private static Boolean wifiOn = false ;


    /**
     * Runs one timed GET and returns whole KB per second, for example 20480 bytes in 100 ms gives
     * 20480*1000/1024 = 20000, then 20000/100 = 200. It returns 0 on a malformed URL, an
     * IOException or an HTTP status of 400 or above.
     */
    private int measureDownloadSpeed(String urlString) {
        final int testCount = 1;
        float speed = 0;
        for (int i = 0; i < testCount; i++) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(urlString);
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:34.0) Gecko/20100101 Firefox/34.0");
                    byte[] buffer = new byte[1024];
                    long startTime = System.currentTimeMillis();
                    if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        break;
                    }
                    inputStream = connection.getInputStream();
                    int total = 0;
                    while (inputStream != null) {
                        int length = inputStream.read(buffer);
                        if (length > 0) {
                            total += length;
                        } else {
                            break;
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    // Integer arithmetic, so a transfer slower than 1 KB/s adds 0 and counts as no
                    // connectivity.
                    speed += (total * 1000 / 1024) / (endTime - startTime);
                } catch (IOException ex) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (MalformedURLException e) {
            }
        }
        return (int) speed;
    }

	public static final String TAG = WifiConnectReceiver.class.getName();

	
	/**
	 * Defaults to the current time when the key was never written, so the usage time computed from
	 * it starts at about 0.
	 */
	public static long getReceiverStartTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getLong("WIFI_RECEIVER_TIME_START", System.currentTimeMillis() ) ;
	}

	public static void setConnectedLastPosition1(Context context, int lastPosition) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("WIFI_CONNECTED_LAST_POSITION1", lastPosition).commit();
	}

	synchronized
	public static void setUnconnectTime(Context context, long time) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("WIFI_UNCONNECT_TIME", time).commit();
	}
	
	public static void setReceiverSsid(Context context, String ssid) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("WIFI_RECEIVER_SSID", ssid).commit();
	}
	
	/**
	 * Callers pass opposite defaults so that the first event seen in either direction counts as a
	 * state change.
	 */
	public static boolean isReceiverConnected(Context context, boolean def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WIFI_RECEIVER_CONNECTED", def);
	}
	
	public static void resetReceiverStartTime(Context context){
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("WIFI_RECEIVER_TIME_START", System.currentTimeMillis()).commit();
	}

	public static void setConnectedLastPosition2(Context context,int lastPosition2){
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("WIFI_CONNECTED_LAST_POSITION2", lastPosition2).commit();
	}
	
	public static void setReceiverConnected(Context context, boolean flag) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("WIFI_RECEIVER_CONNECTED", flag).commit();
	}
	
	/**
	 * On API 21 and above, the running processes are scanned for this package with the foreground
	 * flag set. On older versions, the current top package name is compared instead.
	 */
	public boolean isAppInForeground(Context ctx) {
	     if (Build.VERSION.SDK_INT >= 21) {
	    	 List<AndroidAppProcess> processes = ProcessUtils.getRunningAppProcesses();
			 for (final AndroidAppProcess process : processes) {
				 if (process.name.equals("com.mivinex.wifiplus")) {
					 if (process.foreground)
						 return true;
				 }
			 }
    		 return false ;
	     } else {
	    	 return CommonUtils.getCurPackageName(ctx).equals("com.mivinex.wifiplus") ;
	     }
		
	}
    

	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to DISABLED, so intents without this extra, such as ACTION_USER_PRESENT, only
		// take the log branch and leave the Wi-Fi state unchanged.
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
		if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
			System.out.println("系统关闭wifi");
		} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			System.out.println("系统开启wifi");
			lastWifiEventTime = System.currentTimeMillis();
			wifiOn = true;
		}

		lastAction = intent.getAction() ;
		if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
			 Log.e("screen On", "Screen On"+ ( System.currentTimeMillis() -lastWifiEventTime));
			// The value is a number of minutes held as a string and parsed just below. For example
			// "5" allows a popup only within 300000 ms of the last Wi-Fi event.
			String delayStr = LogoAdManager.getInfoflowLockScreenTime(context.getApplicationContext()); // 弹出延迟（分钟）
			Log.e("broadcast_delay","delayStr   "+delayStr);
			int delayMinate = Integer.parseInt(delayStr);
			if (  wifiOn	 &&
					(   (System.currentTimeMillis() - lastWifiEventTime ) <   delayMinate *60 *1000 )) {
				Log.e("broadcast_during","222");
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
				long lastShowTime = prefs.getLong("SHOW_WIFI_CONNECTED_TIME", 0l);
				// 30 * 60 * 1000 = 1800000 ms. This key is shared with the connect path, so the
				// two popups together appear at most once per 30 minutes.
				if (System.currentTimeMillis() - lastShowTime > 30 * 60 * 1000 ) {
					Log.e("broadcast_during","333");
					if (!isAppInForeground(context))
					{
						Log.e("broadcast_during","444");
						// Clearing wifiOn means an unlock opens at most one popup per Wi-Fi event,
						// until the next state or RSSI broadcast sets it again.
						wifiOn = false;
						//满足弹出条件，弹出页面
						prefs.edit().putLong("SHOW_WIFI_CONNECTED_TIME", System.currentTimeMillis()).commit();
						Intent popupIntent = new Intent(context, WifiConnectedHotActivity.class);
						popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(popupIntent);
						StatisticsReporter.reportEvent(context, "INFOMATION_ACTIVITY_POP_LOCK");
					}
				}
			}
		}

		// RSSI changes also count as Wi-Fi events, so they keep lastWifiEventTime fresh for the
		// unlock popup window.
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) || WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
			lastWifiEventTime = System.currentTimeMillis();
			wifiOn = true;
			// The manager and helper are created lazily on the first Wi-Fi event and then reused
			// by this instance.
			if (wifiManager == null && context != null) {
				wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			}
			if (wifiHelper == null) {
				wifiHelper = new WifiHelper(wifiManager);
			}

			if (NetworkUtil.getNetworkType(context) == NetworkUtil.TYPE_WIFI && NetworkUtil.isConnected(context)) {
				AppLog.info(TAG, "onReceive wifi connected");
				// Only the transition from disconnected to connected records the SSID and start
				// time and considers a popup. Repeated events while connected skip this block.
				if (!isReceiverConnected(context, false)) {
					setReceiverConnected(context, true);
					AppLog.info(TAG, "connected");

					setReceiverSsid(context, WifiActivity.getSsid(wifiManager));

					resetReceiverStartTime(context);
					String curProcessName = CommonUtils.getCurPackageName(context);
					Log.i(TAG, "getCurPackageName:" + curProcessName);

					// 判断主页是否切换到后台，如果在后台，则弹出Wifi连接页面
					if (isAppInForeground(context)) {
						AppLog.info(TAG, "逻辑在客户端内");
					} else {
						// The probe is network I/O, so it runs on a separate thread; Android
						// forbids network calls on the main thread.
						new Thread(){
							public void run() {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
								long lastShowTime = prefs.getLong("SHOW_WIFI_CONNECTED_TIME", 0l);
								if (System.currentTimeMillis() - lastShowTime > 30 * 60 * 1000
										&& context != null) {
									KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
									// The popup is shown only when the screen is not locked.
									// Otherwise the unlock path may show it later.
									if (!keyguardManager.inKeyguardRestrictedInputMode()) { // 解锁

										// 判断下载带宽是否大于0，用来判断网络是否畅通
										// (the two probe addresses are the settings WIFI_PROBE_URL and WIFI_PROBE_URL2)
										int downloadSpeed = measureDownloadSpeed(ServerApi.getSetting("WIFI_PROBE_URL", "https://www.baidu.com/img/bd_logo1.png"));
										// The second address is tried only when the first yields
										// 0. If both yield 0, nothing is shown and the show time
										// is not recorded.
										if (downloadSpeed <= 0)
											downloadSpeed = measureDownloadSpeed(ServerApi.getSetting("WIFI_PROBE_URL2", "https://www.sogou.com/index/images/logo_123x32.png"));
										if (downloadSpeed <= 0)
											return;

										prefs.edit().putLong("SHOW_WIFI_CONNECTED_TIME", System.currentTimeMillis()).commit();

										Intent intent = new Intent(context, WifiConnectedHotActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
										StatisticsReporter.reportEvent(context, "INFOMATION_ACTIVITY_POP_UNLOCK");
									}
								}
							}
						}.start();
					}
				}

				// This runs on every Wi-Fi event while connected, not only on the transition, so
				// the notification follows signal changes. The gain is the current level minus a
				// base level, and the usage time is measured from the stored start time.
				if (WifiActivity.isNotifyEnabled(context)) {
					String ssid = WifiActivity.getSsid(wifiManager);
					int currentLevel = WifiActivity.getSignalLevel(context, wifiManager, wifiHelper);
					int gainLevel = currentLevel - WifiActivity.getBaseSignalLevel(wifiManager);
					long useTime = System.currentTimeMillis() - getReceiverStartTime(context);
					NotificationHelper.showNotification(context, false, ssid, currentLevel, gainLevel, useTime, WifiActivity.getNotifyState(context));
					AppLog.info(TAG, "updateWifiNotify：useTime " + useTime);
				}
			} else {
				AppLog.info(TAG, "onReceive wifi unconnected");
				// On the transition to disconnected, the SSID is cleared, the disconnect time is
				// stored and the notification is removed.
				if (isReceiverConnected(context, true)) {
					setReceiverConnected(context, false);
					AppLog.info(TAG, "unconnected");

					setReceiverSsid(context, "");
					setUnconnectTime(context, System.currentTimeMillis());
					WifiActivity.setConnectedState(context, false);
					NotificationHelper.cancelNotification(context);
				}
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			Log.d(TAG, "ACTION_USER_PRESENT");
			Intent stickyservice = new Intent();
			stickyservice.setClass(context, TargetService.class);
			context.startService(stickyservice);
		} else if ("com.mivinex.wifiplus.clock".equals(intent.getAction())) {
			Log.d(TAG, "com.mivinex.wifiplus.clock");
			Intent stickyservice = new Intent();
			stickyservice.setClass(context, TargetService.class);
			context.startService(stickyservice);
		} else if ("com.mivinex.wifiplus.service_destory".equals(intent.getAction())) {
			Log.d(TAG, "com.example.service_destory");
			Intent stickyservice = new Intent();
			stickyservice.setClass(context, TargetService.class);
			context.startService(stickyservice);
		}
	}
}
