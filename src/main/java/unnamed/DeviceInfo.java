/*
 * Gathers device, SIM, network, screen and package details into static fields that other code
 * reads directly once collectDeviceInfo has run. The collector reads Build, TelephonyManager,
 * WifiManager, DisplayMetrics and PackageManager in turn and logs each value through AppLog. When
 * the phone reports no IMEI or IMSI, a random "wifi"-prefixed value is generated once and kept in
 * the default shared preferences, so later launches reuse it. The collector also sorts the user
 * into a type by hours since first install.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceInfo {
	// 用户类型
	public static int userType = -1; // 1=安装不到24小时，2=超过24小时，3=超过72小时
	public static int sdkInt; // 系统版本号
	public static String osVersion; // 系统版本名
	public static String model; // 手机型号
	public static String manufacturer; // 手机厂商
	public static String imei; // 手机IMEI号
	public static String imsi; // IMSI号
	public static String operator; // 运营商
	public static String macAddress; // MAC地址
	public static int screenWidth; // 屏幕宽度
	public static int screenHeight; // 屏幕高度
	public static int statusBarHeight; // 状态栏高度
	/**
	 * Height divided by width in pixels; for example, 1920 / 1080 gives about 1.78.
	 */
	public static double screenRatio;// 高宽比;
	public static int densityDpi; // 屏幕密度
	public static double scaledDensity; // 缩放比例
	public static float xdpi; // 屏幕X方向DPI
	public static int versionCode; // 程序版本号
	public static String versionName; // 程序版本名
	public static String packageName; // 程序的包名
	public static long firstInstallTime; // 首次安装时间
	public static String language; // 语言环境

	private static String TAG = DeviceInfo.class.getSimpleName();

	/**
	 * Synchronized on the class so that concurrent callers cannot fill the fields at the same
	 * time.
	 */
	public static synchronized void collectDeviceInfo(Context context) {
		// A zero screen size marks that nothing has been collected yet. Once both dimensions are
		// positive, every later call returns without reading anything again.
		if (screenWidth <= 0 || screenHeight <= 0) {
			// 获取系统版本号
			sdkInt = android.os.Build.VERSION.SDK_INT;
			// 获取系统版本名
			osVersion = android.os.Build.VERSION.RELEASE;
			// 获取手机型号
			model = android.os.Build.MODEL;
			// 获取手机厂商
			manufacturer = android.os.Build.MANUFACTURER;
			AppLog.info(TAG, "系统版本号：" + sdkInt);
			AppLog.info(TAG, "系统版本名：" + osVersion);
			AppLog.info(TAG, "手机型号：" + model);
			AppLog.info(TAG, "手机厂商：" + manufacturer);

			// 获取TelephonyManager句柄
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// 获取IMEI号
			imei = tm.getDeviceId();
			// A null device ID falls back to the saved value, or else to a new random one that is
			// saved at once so the same ID is reported on the next launch. For example, "wifi" +
			// 12 + 345 + 6789 gives "wifi123456789", where each part comes from
			// CommonUtils.randomInt(1, 9998).
			if (imei==null) {
				if (getSavedImei(context)!="") {
					imei = getSavedImei(context);
				}else {
					imei = "wifi"
							+ CommonUtils.randomInt(1, 9998)
							+ CommonUtils.randomInt(1, 9998)
							+ CommonUtils.randomInt(1, 9998);
					saveImei(context, imei);
				}
			}

			// 获取IMSI号
			imsi = tm.getSubscriberId();
			// Uses the same fallback as the IMEI, but keeps the value under its own preference
			// key.
			if (imsi==null) {
				if (getSavedImsi(context) !="") {
					imsi = getSavedImsi(context);
				}
				else {
					imsi = "wifi"
							+ CommonUtils.randomInt(1, 9998)
							+ CommonUtils.randomInt(1, 9998)
							+ CommonUtils.randomInt(1, 9998);
					saveImsi(context, imsi);
				}
			}
			AppLog.info(TAG, "IMEI：" + imei);
			AppLog.info(TAG, "IMSI：" + imsi);

			// 获取当前的运营商
			operator = "";
			String simOperator = tm.getSimOperator();
			if (simOperator != null) {
				if (simOperator.equals("46000") || simOperator.equals("46002")) {
					operator = "中国移动";
				} else if (simOperator.equals("46001")) {
					operator = "中国联通";
				} else if (simOperator.equals("46003")) {
					operator = "中国电信";
				}
			}
			AppLog.info(TAG, "OPERATOR：" + operator);

			// 获取MAC地址
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			macAddress = wm.getConnectionInfo().getMacAddress();
			AppLog.info(TAG, "MAC：" + macAddress);

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// 获取屏幕宽度（像素）
			screenWidth = dm.widthPixels;
			// 获取屏幕高度（像素）
			screenHeight = dm.heightPixels;
			// 获取屏幕密度
			densityDpi = dm.densityDpi;
			// 获取缩放比例
			scaledDensity = dm.scaledDensity;
			// 获取屏幕X方向dpi
			 xdpi = dm.xdpi;
			// 高宽比
			screenRatio = (double)  dm.heightPixels/ dm.widthPixels;
			
			AppLog.info(TAG, "屏幕宽度：" + screenWidth);
			AppLog.info(TAG, "屏幕高度：" + screenHeight);
			AppLog.info(TAG, "屏幕密度：" + densityDpi);
			AppLog.info(TAG, "缩放比例：" + scaledDensity);
			AppLog.info(TAG, "屏幕高宽比：" + screenRatio);
			AppLog.info(TAG, "屏幕X方向DPI：" + xdpi);
			// 获取statusBarHeight状态栏高度
			statusBarHeight = getStatusBarHeight(context);
			AppLog.info(TAG, "状态栏高度：" + statusBarHeight);

			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 获取应用程序的包名
			packageName = context.getPackageName();
			AppLog.info(TAG, "程序的包名：" + packageName);
			// Everything up to the language lookup shares one catch, so a failure leaves
			// versionCode, versionName, firstInstallTime, userType and language at whatever values
			// they already held.
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(
						packageName, 0);
				// 获取程序的版本号和版本名
				versionCode = packInfo.versionCode;
				versionName = packInfo.versionName;
				AppLog.info(TAG, "程序版本号：" + versionCode);
				AppLog.info(TAG, "程序版本名：" + versionName);

				// 获取程序的首次安装时间
				firstInstallTime = packInfo.firstInstallTime;
				long installTime = System.currentTimeMillis()
						- firstInstallTime;

				// Counts whole hours since first install, truncated. For example, 72 hours 59
				// minutes gives 72, which is not above 72, so userType becomes 2; 73 hours gives
				// 3.
				int hour = (int) (installTime / 1000 / 60 / 60);
				if (hour>72) {
					userType = 3;//用户当前版本大于3天（超过72个小时）
				}else if (hour>24) {
					userType = 2;//用户当前版本大于1天（超过24个小时）
				}else {
					userType = 1;//不到1天，默认为1
				}
				// Minutes and seconds are the remainders after whole hours and minutes; for
				// example, 90061000 ms is logged as 25:1:1.
				int minute = (int) (installTime / 1000 / 60 % 60);
				int second = (int) (installTime / 1000 % 60);
				AppLog.info(TAG, "已安装时间：" + hour+":"+minute+":"+second);
				AppLog.info(TAG, "用户类型：" + userType);

				// 获取当前语言环境
				language = context.getResources().getConfiguration().locale
						.getLanguage()
						+ "_"
						+ context.getResources().getConfiguration().locale
								.getCountry();
				AppLog.info(TAG, "语言环境是：" + language);

			} catch (Exception ex) {
				AppLog.error(TAG, "getPackageInfo:" + ex.getMessage());
			}
		}
	}

	/**
	 * commit writes synchronously, and synchronized stops two saves from interleaving.
	 */
	public synchronized static void saveImsi(Context context, String imsi) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		settings.edit().putString("IMSI_DEFAULT_VALUE", imsi).commit();
	}

	/**
	 * Returns an empty string when nothing has been saved yet.
	 */
	public static String getSavedImsi(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("IMSI_DEFAULT_VALUE", "");
	}

	public synchronized static void saveImei(Context context, String imei) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		settings.edit().putString("IMEI_DEFAULT_VALUE", imei).commit();
	}

	public static String getSavedImei(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("IMEI_DEFAULT_VALUE", "");
	}

	/**
	 * Reads the internal dimension resource ID for the status bar through reflection, then
	 * converts that resource to pixels for this context's display. Any failure along the way is
	 * logged and gives 0.
	 */
	private static int getStatusBarHeight(Context context) {
		int statusHeight = 0;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			AppLog.error(TAG, "getStatusHeight failed");
		}
		return statusHeight;
	}
}
