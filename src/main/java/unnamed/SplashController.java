package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Switch of the second startup mode (the server config's ad mode 2), stored each time the
 * config is read.
 */
public class SplashController {

    /** Called before the config is read; the mode-2 splash keeps no state besides its switch. */
    public static void init() {
    }

    public synchronized static void setSplashEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SPLASH_AD_OPEN_STATE", enabled).commit();
    }
}
