/*
 * Computes a 0 to 99 WiFi score from the connected signal level, and keeps the optimize flag and
 * time in the default SharedPreferences. When optimizing is on, calculateScore adds a random boost
 * chosen by the level's bucket and by WifiActivity's hardware setting.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.mivinex.wifiplus.WifiActivity;

public class WifiOptimizeHelper {

	/**
	 * Upper bounds of four level buckets; index i of each delta array applies to bucket i.
	 */
	public static final int[] levelLimits = { 49, 74, 84, 99 };
	public static final int[] normalDeltas = { 17, 13, 9, 5 };
	public static final int[] connectedDeltas = { 27, 21, 15, 9 };

	/**
	 * 获取当前WiFi信号强度，开启优化时加上随机提升值，结果限制在0到99之间
	 */
	public static int calculateScore(Context context, WifiManager wifiManager,
			WifiHelper wifiHelper) {

		int score = 99;

		if (wifiHelper.isWifiConnected(context)) {
			int level = WifiOptimizeHelper.getSignalLevel(wifiManager);

			// Level 0 gets no boost. Example: level 60 falls in bucket 1, so the normal path adds
			// CommonUtils.randomInt(12, 14), giving about 72 to 74.
			if (level > 0 && getOptimizeState(context)) {
				int index = toLevelIndex(level);
				if (WifiActivity.getAddHardwareState(context)) {
					level += CommonUtils.randomInt(connectedDeltas[index] - 1,
							connectedDeltas[index] + 1);
				} else {
					level += CommonUtils.randomInt(normalDeltas[index] - 1,
							normalDeltas[index] + 1);
				}
			}
			score = level;
			if (score > 99) {
				score = 99;
			} else if (score < 0) {
				score = 0;
			}
		} else {
			score = 0;
		}

		return score;
	}

	/**
	 * Levels above 99 also return 0, the lowest bucket.
	 */
	public static int toLevelIndex(int level) {
		for (int i = 0; i < 4; i++) {
			if (level <= levelLimits[i]) {
				return i;
			}
		}
		return 0;
	}

	public static int getSignalLevel(WifiManager wifiManager) {
		// With 80 levels, the result ranges from 0 to 79.
		return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo()
				.getRssi(), 80);
	}

	/**
	 * Static synchronized methods share the class lock, so these reads and writes do not
	 * interleave; commit writes synchronously.
	 */
	public static synchronized void setOptimizeTime(Context context, long time) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		pref.edit().putLong("OPTIMIZE_WIFI_TIME", time).commit();
	}

	public static synchronized void setOptimizeState(Context context,
			boolean isOptiminze) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		pref.edit().putBoolean("OPTIMIZE_WIFI_STATE", isOptiminze)
				.commit();
	}

	public static synchronized boolean getOptimizeState(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getBoolean("OPTIMIZE_WIFI_STATE", false);
	}

	public static synchronized long getOptimizeTime(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getLong("OPTIMIZE_WIFI_TIME", 0);
	}

}
