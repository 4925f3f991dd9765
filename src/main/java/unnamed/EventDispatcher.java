package unnamed;

import android.content.Context;

import com.mivinex.plugin.statistics.MivinexAgent;

/**
 * Hands the statistics events kept so far to the statistics plugin's store when the main screen
 * stops.
 */
public class EventDispatcher {

	public static void dispatch(Context context) {
		MivinexAgent.flush(context);
	}
}
