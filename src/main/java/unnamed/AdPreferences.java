/*
 * Keeps counters, order and show indexes, a timestamp, a date, a city code and boolean flags in
 * the default SharedPreferences, one fixed key per value. Every setter writes through commit, so
 * the value is stored before the call returns. A getter for a key never written returns its fixed
 * default: 0 for the numbers, "0" for the city code, true for the first-open flag and false for
 * the speed-history flag. Methods marked synchronized share the class lock, so they run one at a
 * time among themselves but not against the unmarked ones.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class AdPreferences {
    /**
     * The count is 0 on a fresh install; raising it means reading here and writing the new total
     * with setExitAdShowCount, which replaces the stored value rather than adding to it.
     */
    public static int getExitAdShowCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "count_exit_ad_show", 0);
    }

    public static void setExitAdShowCount(Context context, int count) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putInt("count_exit_ad_show", count)
                .commit();
    }

    /**
     * The time is stored with putLong and read back by getHardwareActionTime with getLong; both
     * must keep the long type, since reading a key with a getter of another type throws
     * ClassCastException.
     */
    public static void setHardwareActionTime(Context context, long actionTime) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putLong("HARDWARE_ACTION_TIME", actionTime)
                .commit();
    }

    /**
     * The code is stored as text; getLocalCityCode returns "0" until this is first called.
     */
    public static void setLocalCityCode(Context context, String cityCode) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("local_city_code", cityCode)
                .commit();
    }

    public static void setWifiSafeOpen(Context context, boolean open) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_wifi_safe_open", open).commit();
    }

    /**
     * Returns 0 until setDateAppLastOpen has stored a date.
     */
    public static int getDateAppLastOpen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "date_app_last_open", 0);
    }

    public static void setDateAppLastOpen(Context context, int date) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("date_app_last_open", date).commit();
    }

    /**
     * isFirstOpenApp reads the same key with default true, so it reports true until this writes
     * false.
     */
    public static synchronized void setFirstOpenApp(Context context, boolean open) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_first_open_app", open).commit();
    }

    public static int getOrderExitAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "order_exit_ad", 0);
    }

    public static void setOrderExitAd(Context context, int order) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("order_exit_ad", order).commit();
    }

    /**
     * isShowSpeedHistoryEnter reads this key with default false.
     */
    public static synchronized void setShowSpeedHistoryEnter(Context context,
                                                             boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_show_speed_history_enter", show).commit();
    }

    /**
     * Shares count_optimize_free_show with setOptimizeFreeShowCount; 0 before any write.
     */
    public static int getOptimizeFreeShowCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "count_optimize_free_show", 0);
    }

    public static void setBannerBottomAdShowCount(Context context, int count) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putInt("count_banner_bottom_ad_show", count)
                .commit();
    }

    /**
     * The default is the string "0", not null, so callers get a value even before setLocalCityCode
     * runs.
     */
    public static String getLocalCityCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "local_city_code", "0");
    }

    public static void setSafeWifiShowCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("count_safe_wifi_show", count).commit();
    }

    public static int getSpecialAdOrder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "SPECIAL_AD_ORDER", 0);
    }

    public static void setOptimizeFreeShowCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("count_optimize_free_show", count).commit();
    }

    public static int getDailyAppAdOrder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "DAILY_APP_AD_ORDER", 0);
    }

    public static synchronized void setSpecialAdOrder(Context context, int order) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("SPECIAL_AD_ORDER", order).commit();
    }

    public static int getDailyWebAdOrder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "DAILY_WEB_AD_ORDER", 0);
    }

    public static synchronized void setDailyAppAdOrder(Context context, int order) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("DAILY_APP_AD_ORDER", order).commit();
    }

    /**
     * Reads under the class lock, so it cannot run while setDailyAdType or another synchronized
     * method of this class is running.
     */
    public static synchronized int getDailyAdType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "DAILY_AD_TYPE", 0);
    }

    /**
     * 0 before setHardwareActionTime has stored a time.
     */
    public static long getHardwareActionTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                "HARDWARE_ACTION_TIME", 0);
    }

    public static synchronized void setDailyWebAdOrder(Context context, int order) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("DAILY_WEB_AD_ORDER", order).commit();
    }

    /**
     * The argument named order is the value stored as the daily ad type.
     */
    public static synchronized void setDailyAdType(Context context, int order) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("DAILY_AD_TYPE", order).commit();
    }

    public static int getHotRecommendShowIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "hot_recommend_show_index", 0);
    }

    public static synchronized void setHotRecommendShowIndex(Context context, int order) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("hot_recommend_show_index", order).commit();
    }

    /**
     * The order and the show index are kept under separate keys, each 0 until first written.
     */
    public static int getNewInsideAdOrder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "new_inside_ad_order", 0);
    }

    public static synchronized void setNewInsideAdOrder(Context context, int order) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("new_inside_ad_order", order).commit();
    }

    public static int getNewInsideAdShowIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "new_inside_ad_show_index", 0);
    }

    public static synchronized void setNewInsideAdShowIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("new_inside_ad_show_index", index).commit();
    }

    public static boolean isFirstOpenApp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_first_open_app", true);
    }

    public static boolean isShowSpeedHistoryEnter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_show_speed_history_enter", false);
    }

}
