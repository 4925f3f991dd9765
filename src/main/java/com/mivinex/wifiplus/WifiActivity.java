package com.mivinex.wifiplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import unnamed.WifiHelper;
import unnamed.WifiOptimizeHelper;

/**
 * The Wi-Fi state the screens share: the connected SSID, its displayed signal (WifiOptimizeHelper's
 * level and score) and the flags of the optimize tasks, kept in the default SharedPreferences.
 */
public class WifiActivity {

	/** Set while a safe check was asked for from outside; SafeCheckActivity then closes when done. */
	public static boolean safeCheckPending = false;

	private static final String NOTIFY_ENABLED = "WIFI_NOTIFY_ENABLED";
	private static final String CONNECTED_STATE = "WIFI_CONNECTED_STATE";
	private static final String ADD_HARDWARE_STATE = "ADD_HARDWARE_STATE";
	private static final String ADD_WIFI_STATE = "ADD_WIFI_STATE";
	private static final String DEEP_OPTIMIZED = "DEEP_OPTIMIZED";
	private static final String OPTIMIZE_PROMPT = "OPTIMIZE_PROMPT";
	private static final String HARDWARE_INFO = "HARDWARE_INFO";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The connected network's SSID as the platform gives it (usually in quotes), or "". */
	public static String getSsid(WifiManager wifiManager) {
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		return ssid == null ? "" : ssid;
	}

	/** True when the SSID is missing or hidden by the platform ("<unknown ssid>", "0x"). */
	public static boolean isSsidUnknown(Context context, String ssid) {
		return ssid == null || ssid.length() == 0 || ssid.contains("unknown ssid")
				|| ssid.equals("0x");
	}

	/** The plain signal level, 0..79. */
	public static int getSignalLevel(WifiManager wifiManager) {
		return WifiOptimizeHelper.getSignalLevel(wifiManager);
	}

	public static int getBaseSignalLevel(WifiManager wifiManager) {
		return WifiOptimizeHelper.getSignalLevel(wifiManager);
	}

	/** The displayed score 0..99, with the optimize boost. */
	public static int calculateSignal(Context context, WifiManager wifiManager, WifiHelper wifiHelper) {
		return WifiOptimizeHelper.calculateScore(context, wifiManager, wifiHelper);
	}

	public static int getSignalLevel(Context context, WifiManager wifiManager, WifiHelper wifiHelper) {
		return WifiOptimizeHelper.calculateScore(context, wifiManager, wifiHelper);
	}

	/** Whether the Wi-Fi state notification is shown; on unless turned off. */
	public static boolean isNotifyEnabled(Context context) {
		return prefs(context).getBoolean(NOTIFY_ENABLED, true);
	}

	/** The notification's flow flag: whether the hardware acceleration is added. */
	public static boolean getNotifyState(Context context) {
		return getAddHardwareState(context);
	}

	public static void setConnectedState(Context context, boolean connected) {
		prefs(context).edit().putBoolean(CONNECTED_STATE, connected).commit();
	}

	public static void setAddHardwareState(Context context, boolean added) {
		prefs(context).edit().putBoolean(ADD_HARDWARE_STATE, added).commit();
	}

	public static boolean getAddHardwareState(Context context) {
		return prefs(context).getBoolean(ADD_HARDWARE_STATE, false);
	}

	public static void setAddWifiState(Context context, boolean added) {
		prefs(context).edit().putBoolean(ADD_WIFI_STATE, added).commit();
	}

	public static void setDeepOptimized(Context context, boolean optimized) {
		prefs(context).edit().putBoolean(DEEP_OPTIMIZED, optimized).commit();
	}

	public static void setOptimizePrompt(Context context, boolean prompt) {
		prefs(context).edit().putBoolean(OPTIMIZE_PROMPT, prompt).commit();
	}

	public static boolean isHardwareInfoSaved(Context context) {
		return prefs(context).contains(HARDWARE_INFO);
	}

	/** Keeps the device's hardware description (HardwareActivity.getHardwareInfo) once. */
	public static void saveHardwareInfo(Context context, String info) {
		prefs(context).edit().putString(HARDWARE_INFO, info == null ? "" : info).commit();
	}
}
