package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Notification ids of the downloads: each new id is one above the last one handed out (kept in the
 * preferences, never 0), and cancelling one or all of them.
 */
public class BadgeHelper {

    public static synchronized int generateNotifyId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int id = sp.getInt("LAST_NOTIFY_ID", 1000) + 1;
        sp.edit().putInt("LAST_NOTIFY_ID", id).commit();
        return id;
    }

    public static int nextNotifyId(Context context) {
        return generateNotifyId(context);
    }

    public static void cancel(Context context, int notifyId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyId);
    }

    public static void cancelAll(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
