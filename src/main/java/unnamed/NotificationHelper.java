/*
 * Shows and clears the app's ongoing Wi-Fi status notification under id 101. On first use
 * showNotification builds the Notification; on each call it fills a fresh RemoteViews with the
 * SSID, the gain percentage, the connected time and three buttons that open MainTabActivity with
 * different extras. update gathers the current Wi-Fi values and calls showNotification only when
 * notifications are enabled and Wi-Fi is connected.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

import com.mivinex.wifiplus.LogoActivity;
import com.mivinex.wifiplus.MainTabActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;
import com.mivinex.wifiplus.WifiConnectReceiver;

/**
 * 通知栏帮助类
 */
public class NotificationHelper {
	/**
	 * The notification object is static and built once, so icon, flags and tap target keep the
	 * values from the first call. Later calls only replace the ticker and the content view.
	 */
	public static final String TAG = NotificationHelper.class.getSimpleName();
	/**
	 * Set on the first call that passes a non-null context, then reused for every later call.
	 */
	private static NotificationManager notificationManager;
	private static Notification notification;
	/**
	 * 清除通知栏Notification的显示
	 */
	public static void cancelNotification(Context context){
		// 101 is the id showNotification posts under, so this removes that notification.
		getNotificationManager(context).cancel(101);
	}

	/**
	 * 显示通知栏消息
	 */
	public static void showNotification(Context context, boolean showTicker,String ssid, int level,
										int wifiAdd, long time,boolean isFlowEnable) {
		// Clears id 100 before posting; this method itself only posts under 101.
		getNotificationManager(context).cancel(100);
		if (notification == null) {
			notification = new Notification();
			notification.icon = R.drawable.ic_notify_top;
			notification.when = System.currentTimeMillis();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000; // 闪光时间，毫秒
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					new Intent(context, LogoActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
		}
		// When showTicker is false, an empty ticker replaces any text from an earlier call.
		notification.tickerText = showTicker?context.getString(R.string.string_common_wifi_enhance):"";
		RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.notification_wifi_state);
		// Removes every double quote, so an ssid of "Home" shows as Home.
		view.setTextViewText(R.id.tv_ssid, ssid.replace("\"",""));
		view.setTextViewText(R.id.tv_add, "+"+wifiAdd+"%");

		Intent enhanceIntent = new Intent(context, MainTabActivity.class);
		enhanceIntent.putExtra("notification_intent", 101);
		// Request codes 1, 3 and 5 keep the three PendingIntents distinct, since intents that
		// differ only in extras would otherwise resolve to one PendingIntent.
		PendingIntent enhancePendingIntent = PendingIntent.getActivity(context, 1, enhanceIntent, 0);
		view.setOnClickPendingIntent(R.id.open_enhance_page,enhancePendingIntent);

		Intent discoverIntent = new Intent(context, MainTabActivity.class);
		discoverIntent.putExtra("notification_intent", 103);
		PendingIntent discoverPendingIntent = PendingIntent.getActivity(context, 3, discoverIntent, 0);
		view.setOnClickPendingIntent(R.id.open_discover_page, discoverPendingIntent);

		Intent netTestIntent = new Intent(context, MainTabActivity.class);
		netTestIntent.putExtra("notification_intent", 105);
		PendingIntent netTestPengingIntent = PendingIntent.getActivity(context, 5, netTestIntent, 0);
		view.setOnClickPendingIntent(R.id.open_net_speed_test_page, netTestPengingIntent);


		// Elapsed milliseconds become whole minutes, then hours and leftover minutes: 5,400,000 ms
		// is 90 min, shown as 01:30.
		int min = (int) (time/1000/60);
		int hour = min/60;
		// Caps only the hour; minutes still come from the full total, so 100 h 5 min shows as
		// 99:05.
		if(hour>99){
			hour = 99;
		}
		min = min%60;
		String hourString = hour<10?"0"+hour:String.valueOf(hour);
		String minString = min<10?"0"+min:String.valueOf(min);
		view.setTextViewText(R.id.tv_time,hourString+":"+minString);

		notification.contentView = view;
		getNotificationManager(context).notify(101, notification);
	}
	/**
	 * 更新通知栏wifi信息, as the Wi-Fi broadcast shows it: the current score and its gain
	 */
	public static void update(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiHelper wifiHelper = new WifiHelper(wifiManager);
		if (WifiActivity.isNotifyEnabled(context) && wifiHelper.isWifiConnected(context)) {
			int level = WifiActivity.getSignalLevel(context, wifiManager, wifiHelper);
			// The gain is the current level minus WifiActivity's base level, and the elapsed time
			// runs from the receiver's start time to now.
			showNotification(context, false, WifiActivity.getSsid(wifiManager), level, level - WifiActivity.getBaseSignalLevel(wifiManager),
					System.currentTimeMillis() - WifiConnectReceiver.getReceiverStartTime(context), WifiActivity.getNotifyState(context));
		}
	}
	private static NotificationManager getNotificationManager(Context context){
		if (notificationManager == null && context!=null){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}
}
