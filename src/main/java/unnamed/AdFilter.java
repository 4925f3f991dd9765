package unnamed;

import android.content.Context;
import android.os.Build;

import com.mivinex.plugin.statistics.objects.CustomInfo;

/**
 * Matches an ad's targeting against this device's profile (getCustomInfo, also handed to the
 * statistics plugin). A field set to 0 on either side (any / unknown) always matches; operator,
 * network type, device kind, gender, interest and area must be equal; osVer (API level) and
 * resolution (screen width in pixels) are minimums the device must reach.
 */
public class AdFilter {

	public static boolean matches(Context context, AdTargeting targeting) {
		CustomInfo device = getCustomInfo(context);
		return same(targeting.gender, device.gender)
				&& same(targeting.interest, device.interest)
				&& same(targeting.netType, device.netType)
				&& same(targeting.device, device.device)
				&& same(targeting.operator, device.operator)
				&& (targeting.area == 0 || device.area == 0 || targeting.area == device.area)
				&& device.osVer >= targeting.osVer
				&& (device.resolution == 0 || device.resolution >= targeting.resolution);
	}

	public static boolean accepts(Context context, AdTargeting targeting) {
		return matches(context, targeting);
	}

	/**
	 * This device's profile: channel, network type (NetworkUtil's numbers), device kind (1 phone,
	 * 2 tablet), API level, screen width, operator (1 China Mobile, 2 China Unicom, 3 China
	 * Telecom, 0 other) and the stored city code; gender and interest are unknown (0).
	 */
	public static CustomInfo getCustomInfo(Context context) {
		CustomInfo info = new CustomInfo();
		info.channel = CommonUtils.getMetaDataString(context, "UMENG_CHANNEL");
		info.netType = NetworkUtil.getNetworkType(context);
		info.device = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
		info.osVer = Build.VERSION.SDK_INT;
		info.resolution = context.getResources().getDisplayMetrics().widthPixels;
		if ("中国移动".equals(DeviceInfo.operator)) {
			info.operator = 1;
		} else if ("中国联通".equals(DeviceInfo.operator)) {
			info.operator = 2;
		} else if ("中国电信".equals(DeviceInfo.operator)) {
			info.operator = 3;
		}
		try {
			info.area = Long.parseLong(AdPreferences.getLocalCityCode(context));
		} catch (NumberFormatException e) {
			info.area = 0;
		}
		return info;
	}

	private static boolean same(int wanted, int actual) {
		return wanted == 0 || actual == 0 || wanted == actual;
	}
}
