package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Task flags and dates of the daily tasks (sign-in, hardware optimize, red bag) over the default
 * SharedPreferences.
 */
public class PrefsStore {

	private static final String SIGN_CLICK_STATS_TIME = "SIGN_CLICK_STATS_TIME";
	private static final String APP_STORE_DATE = "APP_STORE_DATE";
	private static final String HOT_BAG_APKS = "HOT_BAG_APKS";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static int getSignClickStatsTime(Context context) {
		return prefs(context).getInt(SIGN_CLICK_STATS_TIME, -1);
	}

	public static void setSignClickStatsTime(Context context, int dayOfYear) {
		prefs(context).edit().putInt(SIGN_CLICK_STATS_TIME, dayOfYear).commit();
	}

	/** Stores today's date (yyyyMMdd) as the day the app was last opened. */
	public static void recordAppStoreDate(Context context) {
		prefs(context).edit().putString(APP_STORE_DATE, today()).commit();
	}

	/** True when the recorded date is missing or is not today. */
	public static boolean isAppStoreDateExpired(Context context) {
		return !today().equals(prefs(context).getString(APP_STORE_DATE, ""));
	}

	/** Adds a package to the red-bag list once. */
	public static void addHotBagApk(Context context, String pkg) {
		ArrayList<String> list = getHotBagApkList(context);
		if (!TextUtils.isEmpty(pkg) && !list.contains(pkg)) {
			list.add(pkg);
			prefs(context).edit().putString(HOT_BAG_APKS, TextUtils.join(",", list)).commit();
		}
	}

	public static ArrayList<String> getHotBagApkList(Context context) {
		String saved = prefs(context).getString(HOT_BAG_APKS, "");
		ArrayList<String> list = new ArrayList<String>();
		if (saved.length() > 0) {
			list.addAll(Arrays.asList(saved.split(",")));
		}
		return list;
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
