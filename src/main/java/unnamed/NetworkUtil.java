package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The active network as a number: 0 none, 1 2G, 2 3G, 3 4G or other mobile, 4 Wi-Fi; whether it
 * is connected; and the Wi-Fi signal level.
 */
public class NetworkUtil {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_WIFI = 4;

	/** Levels of getSignalLevel: 0 (none) to 9 (strongest). */
	public static final int SIGNAL_LEVELS = 10;

	private static Context appContext;

	public static int getNetworkType(Context context) {
		remember(context);
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return TYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 1;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return 2;
		default:
			return 3;
		}
	}

	public static boolean isConnected(Context context) {
		remember(context);
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		return getNetworkType(context) == TYPE_WIFI;
	}

	/**
	 * The signal level of the connected Wi-Fi, 0..9, read with the context that the last call above
	 * gave; 0 when there is none.
	 */
	public static int getSignalLevel() {
		Context context = appContext;
		if (context == null) {
			return 0;
		}
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		if (info == null) {
			return 0;
		}
		return WifiManager.calculateSignalLevel(info.getRssi(), SIGNAL_LEVELS);
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static void remember(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}
}
