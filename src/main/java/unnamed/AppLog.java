package unnamed;

import android.util.Log;

/**
 * The app's logger: a thin wrapper over android.util.Log with one method per level.
 */
public class AppLog {

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
