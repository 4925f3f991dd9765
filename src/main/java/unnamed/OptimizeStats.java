/*
 * Counts events per key in the default SharedPreferences; the public key strings are names that
 * can be passed as key to incrementCount and getCount.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class OptimizeStats {
    private static String cachedKey = null;
    public static String netVelocityKey = "shortcut_net_velocity";
    public static String memoryClearKey = "shortcut_memory_clear";
    public static String hardwareKey = "shortcut_hardware";
    public static String sourceKey = "shortcut_source";
    public static String methodKey = "shortcut_method";
    /** Intent extra (boolean): OptimizeMainActivity2 returns to the main screen when it closes. */
    public static final String EXTRA_BACK_TO_MAIN = "back_to_main";

    /**
     * Reads through getCount, where an absent key gives 0, and commits one more, so the first call
     * stores 1 and a third stores 3.
     */
    public static void incrementCount(Context context, String key) {
        int count = getCount(context, key);
        count++;
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(key, count).commit();
    }

    public static int getCount(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key, 0);
    }
}
