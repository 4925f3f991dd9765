package unnamed;

import android.content.Context;

import com.mivinex.plugin.statistics.MivinexAgent;

/**
 * The app's statistics reports, handed to the maker's statistics plugin (MivinexAgent). Plain
 * events carry a name and labels; ad reports carry the ad (package name or id), the operation
 * (OptType.OP_TYPE_*), the ad type (OptType.ADV_TYPE_*) and, for the ad-network counts, the
 * position of the ad on the screen (-1 when it has none).
 */
public class StatisticsReporter {

	public static void reportEvent(Context context, String event) {
		MivinexAgent.onEvent(context, event);
	}

	public static void onEvent(Context context, String event) {
		reportEvent(context, event);
	}

	public static void reportEventWithLabel(Context context, String event, String label) {
		MivinexAgent.onEvent(context, event, label);
	}

	public static void reportEventWithLabels(Context context, String event, String label1,
			String label2) {
		MivinexAgent.onEvent(context, event, label1, label2);
	}

	/** Ad-network count of an app ad, keyed by its package name. */
	public static void reportAppAdv(String pkg, int op, int advType, int position) {
		MivinexAgent.onAdvEvent(pkg, op, advType, position);
	}

	/** Ad-network count of an ad, keyed by its id. */
	public static void reportAppAdv(int advId, int op, int advType, int position) {
		MivinexAgent.onAdvEvent(String.valueOf(advId), op, advType, position);
	}

	public static void reportAppAdv(int advId, int op, int advType) {
		reportAppAdv(advId, op, advType, -1);
	}

	public static void reportAdvEventWithPosition(int advId, int op, int advType, int position) {
		reportAppAdv(advId, op, advType, position);
	}

	public static void reportAdvEvent(int advId, int op, int advType) {
		reportAppAdv(advId, op, advType, -1);
	}

	public static void reportAdEvent(int advId, int op, int advType) {
		reportAdvEvent(advId, op, advType);
	}

	/** The app's own count of an ad operation, keyed by the package name. */
	public static void reportFlowWithValues(Context context, String pkg, int op, int advType) {
		MivinexAgent.onFlowAdd(context, pkg, "", "", "", op, advType);
	}

	public static void reportFlowWithValues(Context context, int advId, int op, int advType) {
		reportFlowWithIntKey(context, advId, op, advType);
	}

	public static void reportFlowWithIntKey(Context context, int advId, int op, int advType) {
		MivinexAgent.onFlowAdd(context, String.valueOf(advId), "", "", "", op, advType);
	}

	public static void reportAdOperation(Context context, int advId, int op, int advType) {
		reportFlowWithIntKey(context, advId, op, advType);
	}
}
