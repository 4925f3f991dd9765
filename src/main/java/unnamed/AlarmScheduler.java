/*
 * Schedules one-shot wakeup alarms with AlarmManager. scheduleAlarmAfter opens AlarmActivity after
 * a delay on the elapsed-realtime clock. scheduleAlarmInMinutes broadcasts to AlarmClockBroadcast
 * a number of minutes ahead on the wall clock. Each method uses a fixed request code with
 * FLAG_UPDATE_CURRENT, so a repeat call builds an equal PendingIntent and its alarm replaces the
 * earlier one of the same kind.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.mivinex.wifiplus.activity.AlarmActivity;
import com.mivinex.wifiplus.alarm.AlarmClockBroadcast;

public class AlarmScheduler {
    private static long scheduledTime = 0;

    public static void scheduleAlarmAfter(Context context, long interval) {
        Intent intent = new Intent(context, AlarmActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = SystemClock.elapsedRealtime() + interval;
        // From KitKat (API 19), set() may be batched, so setExact keeps the exact trigger time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void scheduleAlarmInMinutes(Context context, String info) {

        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (info != null) {
            // info must be a decimal integer of minutes, or parseInt throws NumberFormatException;
            // "15" gives 15 * 60000 = 900000 ms from now. The long literal keeps the product from
            // overflowing int, and a null info schedules nothing.
            long time = Integer.parseInt(info) * 60000L + System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        }
    }
}
