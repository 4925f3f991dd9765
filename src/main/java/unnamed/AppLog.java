package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger: a thin wrapper over android.util.Log with one method per level.
 */
public class AppLog {

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/** Logs under the simple class name of the context, e.g. "SearchActivity". */
	public static void info(Context context, String msg) {
		info(context == null ? "AppLog" : context.getClass().getSimpleName(), msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
