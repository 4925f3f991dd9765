/*
 * Holds the app's feature switches, ad settings and cached logo ad as static fields, which other
 * code reads directly, and refreshes them from the server on background threads. loadChannel fixes
 * the channel once, and loadLogoAd needs it. loadLogoAd first restores the logo ad from
 * preferences and the cached image on the caller's thread. A new thread then loads server
 * properties and finds the feature-flag entry whose getLastMessage equals the channel. It sets the
 * switches and ad mode from that entry, rotates the welcome logo ad, collects banner ads and
 * reports how loading went. loadChannelInBackground repeats only the flag step.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.mivinex.wifiplus.LogoActivity;
import com.mivinex.wifiplus.WifiActivity;
import com.mivinex.wifiplus.activity.HardwareActivity;
import com.mivinex.wifiplus.activity.MoneyMakeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据更新调度管理
 */
public class LogoAdManager {

    private static final String TAG = LogoAdManager.class.getSimpleName();

    // 用来缓存服务器返回的配置信息
    public static Properties properties = new Properties();

    /**
     * Start-up defaults. The loaders overwrite most switches when a channel entry is applied, and
     * welcomeEnabled becomes true only for ad mode 1.
     */
    public static boolean welcomeEnabled = true;
    public static boolean startupEnabled = true;
    public static boolean gameGuideEnabled = false;
    public static boolean lockScreenEnabled = true;
    public static boolean popupEnabled = true;
    public static boolean bannerEnabled = true;
    // 推荐应用开关 (flag hot): the recommended-apps cards
    public static boolean exitEnabled;

    public static boolean splashEnabled = true;
    public static boolean gameProgressEnabled = false;
    /**
     * Only the fallback branch of the loaders sets this, always to true; a flag-driven update
     * leaves it as it was.
     */
    public static boolean moneyMakeEnabled = true;
    /**
     * Copied from the matched channel entry together with startupAdMode: the hotRecommend and
     * newsRecommend flags.
     */
    public static int displayCount;
    public static int displayDelay;
    /**
     * 1 shows the welcome logo ad, 2 the splash, and 3 and 4 set the two LogoActivity ad flags;
     * any other value leaves all four off. The fallback branch uses 1.
     */
    public static int startupAdMode;

    // 硬件点击下次开关
    public static boolean hardwareEnabled = false;

    // 通知栏插屏开关
    public static boolean pushEnabled = true;
    public static boolean shortcutEnabled = true;
    public static boolean notifyEnabled = true;

    // 信息流开关 (flag informationActivity): the information feed and its recommend screen
    public static boolean infoflowEnabled = true;

    // 无需手动连接自动开关
    public static boolean wifiAutoEnabled = true;

    // LogoAD缓存数据
    public static int logoAdId = 0;
    /**
     * Loaded from preferences by loadLogoAd. A logoAdId of 0 means no logo ad, and logoAdDrawable
     * stays null unless the cached image decodes.
     */
    public static String logoAdTitle;
    public static String logoAdUrl;
    public static Drawable logoAdDrawable = null;

    /**
     * Default link. loadLogoAd swaps it for two channel values and then re-copies it into
     * dailyRecommendUrl.
     */
    public static String recommendUrl = "http://toutiao.eastday.com/?qid=wifixh";
    public static String dailyRecommendUrl = recommendUrl;

    /**
     * Null until loadChannel runs. loadLogoAd dereferences it, so loadChannel must come first.
     */
    public static String channel;

    /**
     * LOGO_AD_ID, LOGO_AD_ORDER, LOGO_AD_TITLE and LOGO_AD_URL in the default preferences keep the
     * current logo ad between launches. The save methods commit synchronously and hold the class
     * lock.
     */
    public static int getLogoAdId(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getInt("LOGO_AD_ID", 0);
    }

    public static synchronized void saveLogoAdId(Context ctx, int adId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putInt("LOGO_AD_ID", adId).commit();
    }

    private static int getLogoAdOrder(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getInt("LOGO_AD_ORDER", 0);
    }

    private static synchronized void saveLogoAdOrder(Context ctx, int adOrder) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putInt("LOGO_AD_ORDER", adOrder).commit();
    }

    private static String getLogoAdTitle(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getString("LOGO_AD_TITLE", "");
    }

    private static synchronized void saveLogoAdTitle(Context ctx, String adTitle) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putString("LOGO_AD_TITLE", adTitle).commit();
    }

    private static String getLogoAdUrl(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getString("LOGO_AD_URL", "");
    }

    private static synchronized void saveLogoAdUrl(Context ctx, String adUrl) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putString("LOGO_AD_URL", adUrl).commit();
    }

    /**
     * Both times are stored as strings and read with a default of "10". Saving a null property
     * removes the key, so the getter then falls back to "10".
     */
    public static String getInfoflowAutoPopupTime(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
    	return sp.getString("INFOFLOW_AUTO_POPUP_TIME", "10");
    }
    
    private static void saveInfoflowAutoPopupTime(Context ctx, String infoflowAutoPopupTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putString("INFOFLOW_AUTO_POPUP_TIME", infoflowAutoPopupTime).commit();
    }

    public static String getInfoflowLockScreenTime(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
    	return sp.getString("INFOFLOW_LOCK_SCREEN_TIME", "10");
    }
    
    private static void saveInfoflowLockScreenTime(Context ctx, String infoflowLockScreenTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putString("INFOFLOW_LOCK_SCREEN_TIME", infoflowLockScreenTime).commit();
    }

    /**
     * 预加载渠道标识
     * @param context 上下文对象
     */
    public static synchronized void loadChannel(Context context) {
        // Sets the channel once per process: after the first non-empty value it returns at once.
        // Reads the channel meta-data entry and falls back to guanfang when that is missing or
        // empty.
        if (null == channel || channel.equals("")) {
            channel = CommonUtils.getMetaDataString(context, "UMENG_CHANNEL");
            AppLog.info(TAG, "友盟渠道号:" + channel);

            if (null == channel || channel.equals("")) {
                channel = "guanfang";
            }
        }
    }

    /**
     * Broadcasts the launcher's uninstall-shortcut action. The shortcut is identified by the given
     * title together with a MAIN/LAUNCHER intent aimed at LogoActivity.
     */
    public static void removeShortcut(Context ctx, String name) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(ctx.getApplicationContext(), LogoActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // 需要现实的应用的activity
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        ctx.sendBroadcast(shortcut);
    }

    /**
     * Only the logo-ad restore runs on the caller's thread. All network work runs on the thread
     * started below, so the fields it sets change some time after this returns.
     */
    public static void loadLogoAd(final Context context) {
        // Two channel values replace recommendUrl; for any other it keeps its current value, and
        // dailyRecommendUrl is copied after the choice.
        if (LogoAdManager.channel.equals("qihu")) {
            recommendUrl = "http://u.360.cn/lite/portal.php?flag=nohead&s=qch_np_ad_253";
        } else if (LogoAdManager.channel.equals("huawei")) {
            recommendUrl = "http://m.baidu.com";
        }
        dailyRecommendUrl = recommendUrl;
        // Cleared first so that a drawable from an earlier load does not survive when the cached
        // image is now missing or unreadable.
        logoAdDrawable = null;

        // 使用本地的Logo广告
        logoAdId = getLogoAdId(context);
        logoAdTitle = getLogoAdTitle(context);
        logoAdUrl = getLogoAdUrl(context);
        if (logoAdId > 0) {
            File imgFile = CommonUtils.findExternalFile(context, "ImgCach", "wifi_logo_" + logoAdId);
            // The image counts only if the cached file exists, is over 1000 bytes and decodes to a
            // bitmap with positive width and height. Otherwise the drawable stays null, so the
            // welcome step below downloads it again if the same id is chosen.
            if (null != imgFile && imgFile.length() > 1000) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                if (null != bitmap && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    logoAdDrawable = new BitmapDrawable(bitmap);
                }
            }
        }

        // Hardware info is saved once; later calls skip this after isHardwareInfoSaved reports
        // true.
        if (!WifiActivity.isHardwareInfoSaved(context)) {
            WifiActivity.saveHardwareInfo(context, HardwareActivity.getHardwareInfo(context));
        }

        // 抓取服务器的配置数据和广告
        new Thread() {
            @Override
            public void run() {
            	try {
                    // On a JSONException, properties keeps its previous object and the two times
                    // are not saved; the thread continues either way.
                    properties = AdConfigParser.getConfigProperties();
                    // 读取系统配置数据
                    saveInfoflowAutoPopupTime(context, properties.getProperty("INFOFLOW_AUTO_POPUP_TIME"));
                    saveInfoflowLockScreenTime(context, properties.getProperty("INFOFLOW_LOCK_SCREEN_TIME"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
                // Runs after properties has been replaced, whatever the outcome of that fetch.
                SplashController.init();
                
                String featureFlags = ServerApi.fetchChannels();
                AppLog.info(TAG, "requestGetChannels:" + featureFlags);
                // Only a response accepted by isResponseOk reaches the flag and ad steps; any
                // other clears the stored logo ad in the else branch.
                if (ServerApi.isResponseOk(featureFlags)) {
                    try {
                        // A null or empty list changes no switch, but the welcome, banner and
                        // money steps still run with the current values.
                        List<ScanStats> featureFlagEntries = AdConfigParser.parseFeatureFlags(featureFlags);
                        if (null != featureFlagEntries && featureFlagEntries.size() > 0) {
                            int size = featureFlagEntries.size();
                            for (int j = 0; j < size; j++) {
                            	ScanStats featureFlagEntry = featureFlagEntries.get(j);
                                // Only the first entry whose getLastMessage equals the channel is
                                // applied before the loop breaks. If none matches, every switch
                                // and the ad mode keep their previous values.
                                if (featureFlagEntry.getLastMessage().equals(channel)) {
                                    // 服务器的上传的最低强制更新版本
                                    int requiredVersionCode = featureFlagEntry.getTotal();
                                    String cityCodes = featureFlagEntry.getStatusText();
                                    String localCityCode = AdPreferences.getLocalCityCode(context);
                                    // A local city code of "0" skips the city check. Otherwise the
                                    // codes are split on '|': with "101|202" and a local code of
                                    // 202, the second element matches and reset is called on the
                                    // entry before its values are read. With no city list or the
                                    // code 0, reset is called instead when getShieldAdv gives 1
                                    // for the channel.
                                    if (!TextUtils.isEmpty(cityCodes) && !localCityCode.equals("0")) {
                                        String[] allCityCodes = cityCodes.split("\\|");
                                        if (null != allCityCodes) {
                                            for (int n = 0; n < allCityCodes.length; n++) {
                                                if (allCityCodes[n].equals(AdPreferences.getLocalCityCode(context))) {
                                                    featureFlagEntry.reset(featureFlagEntry);
                                                    break;
                                                }
                                            }
                                        }
                                    } else if (AdConfigParser.getShieldAdv(channel) == 1) {
                                        featureFlagEntry.reset(featureFlagEntry);
                                    }
                                    int adMode;
                                    // Server values apply only when the required version is
                                    // positive and the running version reaches it, and each switch
                                    // is true only for exactly 1. Example: a required version of
                                    // 30 with 28 running, or a required version of 0, takes the
                                    // else branch, which turns every switch on with ad mode 1.
                                    if (requiredVersionCode > 0 && DeviceInfo.versionCode >= requiredVersionCode) {
                                        // 闪屏广告配置信息
                                        splashEnabled = (featureFlagEntry.getFailCount() == 1);
                                        adMode = featureFlagEntry.getRetryCount();

                                        // 游戏列表进度条状态
                                        gameProgressEnabled = (featureFlagEntry.getProgress() == 1);

                                        // 锁屏广告配置信息
                                        lockScreenEnabled = (featureFlagEntry.getTimeoutCount() == 1);

                                        // 启动广告配置信息
                                        startupEnabled = (featureFlagEntry.getLevel() == 1);
                                        bannerEnabled = (featureFlagEntry.getFlag() == 1);
                                        popupEnabled = (featureFlagEntry.getScanInterval() == 1);
                                        exitEnabled = (featureFlagEntry.getStage() == 1);
                                        hardwareEnabled = (featureFlagEntry.getCacheSize() == 1);
                                        pushEnabled = (featureFlagEntry.getBufferSize() == 1);
                                        shortcutEnabled = (featureFlagEntry.getPollInterval() == 1);
                                        notifyEnabled = (featureFlagEntry.getWaitTime() == 1);

                                        // 工具箱配置
                                        infoflowEnabled = (featureFlagEntry.getRetryLimit() == 1);

                                        // 无需连接自动开关
                                        wifiAutoEnabled = (featureFlagEntry.getErrorCode() == 1);
                                    } else {
                                        splashEnabled = true;
                                        gameProgressEnabled = true;
                                        moneyMakeEnabled = true;
                                        lockScreenEnabled = true;
                                        startupEnabled = true;
                                        popupEnabled = true;
                                        exitEnabled = true;
                                        bannerEnabled = true;
                                        hardwareEnabled = true;
                                        pushEnabled = true;
                                        shortcutEnabled = true;
                                        notifyEnabled = true;
                                        adMode = 1;

                                        // 工具箱配置
                                        infoflowEnabled = true;

                                        // 无需连接自动开关
                                        wifiAutoEnabled = true;
                                    }
                                    // The ad mode picks one startup ad path and persists the three
                                    // non-welcome choices. The required version is saved as the
                                    // online version whichever branch ran.
                                    startupAdMode = adMode;
                                    displayCount = featureFlagEntry.getTotalCount();
                                    displayDelay = featureFlagEntry.getSkipCount();
                                    welcomeEnabled = (adMode == 1);
                                    SplashController.setSplashEnabled(context, (adMode == 2));
                                    LogoActivity.setMogoAdOpen(context, (adMode == 3));
                                    LogoActivity.setGdtAdOpen(context, (adMode == 4));
                                    LogoActivity.saveOnlineVersion(context, requiredVersionCode);
                                    break;
                                }
                            }
                        }

                        // The welcome logo ad is fetched only when the mode enabled it and the
                        // welcome value in the adv_platform property is 1. When welcomeEnabled is
                        // false, the else branch clears it.
                        if (welcomeEnabled) {
                            int welcomeFlag = AdConfigParser.getJsonInt(properties.getProperty("adv_platform", ""), "welcome");
                            if (1 == welcomeFlag) {
                                try {
                                    String data = ServerApi.fetchWelcomeAdv();
                                    JSONObject jsonObj = new JSONObject(data);
                                    if (null != jsonObj) {
                                        JSONObject dataObj = jsonObj.optJSONObject("data");
                                        List<AppEntry> adList = new ArrayList<AppEntry>();
                                        if (null != dataObj) {
                                            JSONArray adArray = dataObj.optJSONArray("welcomeAd");
                                            // A welcomeAd entry is kept only when its targeting
                                            // fields pass AdFilter.matches. Fields map onto
                                            // AppEntry as id to versionCode, advName to name,
                                            // picUrl to packageName, advUrl to label and advOrder
                                            // to sortWeight.
                                            if (null != adArray && adArray.length() > 0) {
                                                int length = adArray.length();
                                                for (int k = 0; k < length; k++) {
                                                    JSONObject adObject = adArray.optJSONObject(k);
                                                    AdTargeting adTargeting = new AdTargeting();
                                                    adTargeting.gender = adObject.optInt("gender");
                                                    adTargeting.interest = adObject.optInt("interest");
                                                    adTargeting.netType = adObject.optInt("netType");
                                                    adTargeting.device = adObject.optInt("device");
                                                    adTargeting.osVer = adObject.optInt("osVer");
                                                    adTargeting.resolution = adObject.optInt("resolution");
                                                    adTargeting.operator = adObject.optInt("operator");
                                                    adTargeting.area = adObject.optLong("area");
                                                    if (AdFilter.matches(context, adTargeting)) {
                                                        AppEntry entry = new AppEntry();
                                                        entry.versionCode = adObject.optInt("id");
                                                        entry.name = adObject.optString("advName");
                                                        entry.packageName = adObject.optString("picUrl");
                                                        entry.label = adObject.optString("advUrl");
                                                        entry.sortWeight = adObject.optInt("advOrder");
                                                        adList.add(entry);
                                                    }
                                                }
                                            }
                                            // defaultWelcome entries are used, unfiltered, only
                                            // when no targeted entry matched.
                                            if (adList.size() == 0) {
                                                adArray = dataObj.optJSONArray("defaultWelcome");
                                                if (null != adArray && adArray.length() > 0) {
                                                    int length = adArray.length();
                                                    for (int k = 0; k < length; k++) {
                                                        JSONObject adObject = adArray.optJSONObject(k);
                                                        AppEntry entry = new AppEntry();
                                                        entry.versionCode = adObject.optInt("id");
                                                        entry.name = adObject.optString("advName");
                                                        entry.packageName = adObject.optString("picUrl");
                                                        entry.label = adObject.optString("advUrl");
                                                        entry.sortWeight = adObject.optInt("advOrder");
                                                        adList.add(entry);
                                                    }
                                                }
                                            }
                                            // Ordering comes from AppEntry's own comparison, which
                                            // the rotation below depends on.
                                            Collections.sort(adList);

                                            // Rotation: the first entry whose advOrder exceeds the
                                            // stored LOGO_AD_ORDER is taken and its order saved;
                                            // when none does, it wraps to the first entry.
                                            // Example: orders 1, 3, 5 in list order with 3 stored
                                            // picks 5, and the next run finds none above 5 and
                                            // picks 1.
                                            AppEntry entry = new AppEntry();
                                            boolean match = false;
                                            for (int k = 0; k < adList.size(); k++) {
                                                entry = adList.get(k);
                                                if (entry.sortWeight.intValue() > getLogoAdOrder(context)) {
                                                    saveLogoAdOrder(context, entry.sortWeight.intValue());
                                                    match = true;
                                                    break;
                                                }
                                            }
                                            if (!match && adList.size() > 0) {
                                                entry = adList.get(0);
                                                saveLogoAdOrder(context, entry.sortWeight.intValue());
                                            }

                                            // A non-positive id clears the stored ad and deletes
                                            // the cached image.
                                            if (entry.versionCode > 0) {
                                                boolean needDownload = false;
                                                // A new id is saved, and the image cached under the
                                                // old logoAdId is deleted before the download. The
                                                // same id is downloaded again only when no drawable
                                                // was loaded at startup. Title and URL are rewritten
                                                // in both cases, as empty strings when missing.
                                                if (entry.versionCode != logoAdId) {
                                                    saveLogoAdId(context, entry.versionCode);
                                                    CommonUtils.deleteExternalFile(context, "ImgCach", "wifi_logo_" + logoAdId);
                                                    needDownload = true;
                                                } else if (logoAdDrawable == null) {
                                                    needDownload = true;
                                                }

                                                String logoTitle = (entry.name == null) ? "" : entry.name;
                                                saveLogoAdTitle(context, logoTitle);

                                                String logoUrl = (entry.label == null) ? "" : entry.label;
                                                saveLogoAdUrl(context, logoUrl);

                                                String imageUrl = entry.packageName;
                                                if (needDownload) {
                                                    // Cached as wifi_logo_<id> in ImgCach, the name
                                                    // loadLogoAd looks for on the next start.
                                                    CommonUtils.downloadFile(context, "ImgCach", "wifi_logo_" + entry.versionCode, imageUrl);
                                                }
                                            } else {
                                                saveLogoAdId(context, 0);
                                                saveLogoAdTitle(context, "");
                                                saveLogoAdUrl(context, "");
                                                CommonUtils.deleteExternalFile(context, "ImgCach", "wifi_logo_" + logoAdId);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // Welcome ad off: the stored logo ad is cleared and its cached image,
                            // named from the id loaded at startup, is deleted.
                            saveLogoAdId(context, 0);
                            saveLogoAdTitle(context, "");
                            saveLogoAdUrl(context, "");
                            CommonUtils.deleteExternalFile(context, "ImgCach", "wifi_logo_" + logoAdId);
                        }

                        // banner广告
                        if (bannerEnabled) {
                            int bannerFlag = AdConfigParser.getJsonInt(properties.getProperty("adv_platform", ""), "banner");
                            if (1 == bannerFlag) {
                                collectBannerAds(context);
                                Log.e("test", WifiSpeedFragment.popupAds.toString());
                            }
                        }

                        // Fetched whenever moneyMakeEnabled holds, and the flag branch never
                        // changes it.
                        if (moneyMakeEnabled) {
                            MoneyMakeActivity.fetchMoneyConfig();
                        }

                        // LOAD_DATA_OK is reported only when no exception escaped the flag, banner
                        // or money steps (the welcome step swallows its own). Any escaped
                        // exception reports LOAD_DATA_WRONG instead.
                        StatisticsReporter.reportEvent(context, "LOAD_DATA_OK");
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatisticsReporter.reportEvent(context, "LOAD_DATA_WRONG");
                    }
                } else {
                    // Bad or failed response: the stored logo ad is cleared the same way as when
                    // the welcome ad is off.
                    saveLogoAdId(context, 0);
                    saveLogoAdTitle(context, "");
                    saveLogoAdUrl(context, "");
                    CommonUtils.deleteExternalFile(context, "ImgCach", "wifi_logo_" + logoAdId);

                    // An empty network type reports no network. Otherwise the raw response is sent
                    // as a label cut to 80 characters, so a 200-character reply sends its first
                    // 80.
                    if (CommonUtils.getNetworkType(context).equals("")) {
                        StatisticsReporter.reportEvent(context, "LOAD_DATA_NO_NET");
                    } else {
                        StatisticsReporter.reportEventWithLabels(context, "LOAD_DATA_FAILED", "", (featureFlags.length() > 80) ? featureFlags.substring(0, 80) : featureFlags);
                    }
                }
            }
        }.start();
    }

    /**
     * Runs the same flag step as loadLogoAd's thread, without the shield check, properties,
     * welcome, banner or statistics. It calls loadChannel first, so channel is set, and swallows
     * every exception.
     */
    public static void loadChannelInBackground(final Context context) {
        new Thread() {
            @Override
            public void run() {
                loadChannel(context);

                String featureFlags = ServerApi.fetchChannels();
                Log.i(TAG, "requestGetChannels:" + featureFlags);
                boolean isOK = ServerApi.isResponseOk(featureFlags);

                try {
                    if (isOK) {
                        List<ScanStats> featureFlagEntries = AdConfigParser.parseFeatureFlags(featureFlags);
                        if (null != featureFlagEntries && featureFlagEntries.size() > 0) {
                            int size = featureFlagEntries.size();
                            for (int j = 0; j < size; j++) {
                            	ScanStats featureFlagEntry = featureFlagEntries.get(j);
                                // Only the first entry matching the channel is applied. A city
                                // match calls reset, but an empty city list or the local code 0
                                // leaves the entry as it is.
                                if (featureFlagEntry.getLastMessage().equals(channel)) {
                                    // 服务器的上传的最低强制更新版本
                                    int requiredVersionCode = featureFlagEntry.getTotal();

                                    String cityCodes = featureFlagEntry.getStatusText();
                                    String localCityCode = AdPreferences.getLocalCityCode(context);
                                    if (!TextUtils.isEmpty(cityCodes) && !localCityCode.equals("0")) {
                                        String[] allCityCodes = cityCodes.split("\\|");
                                        if (null != allCityCodes) {
                                            for (int n = 0; n < allCityCodes.length; n++) {
                                                if (allCityCodes[n].equals(AdPreferences.getLocalCityCode(context))) {
                                                    featureFlagEntry.reset(featureFlagEntry);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    int adMode;
                                    // Same rule as in loadLogoAd: server values apply only when
                                    // the required version is positive and reached; otherwise
                                    // every switch is on with ad mode 1.
                                    if (requiredVersionCode > 0 && DeviceInfo.versionCode >= requiredVersionCode) {
                                        // 闪屏广告配置信息
                                        splashEnabled = (featureFlagEntry.getFailCount() == 1);
                                        adMode = featureFlagEntry.getRetryCount();

                                        // 游戏列表进度条状态
                                        gameProgressEnabled = (featureFlagEntry.getProgress() == 1);

                                        // 锁屏广告配置信息
                                        lockScreenEnabled = (featureFlagEntry.getTimeoutCount() == 1);

                                        // 启动广告配置信息
                                        startupEnabled = (featureFlagEntry.getLevel() == 1);
                                        bannerEnabled = (featureFlagEntry.getFlag() == 1);
                                        popupEnabled = (featureFlagEntry.getScanInterval() == 1);
                                        exitEnabled = (featureFlagEntry.getStage() == 1);
                                        hardwareEnabled = (featureFlagEntry.getCacheSize() == 1);
                                        pushEnabled = (featureFlagEntry.getBufferSize() == 1);
                                        shortcutEnabled = (featureFlagEntry.getPollInterval() == 1);
                                        notifyEnabled = (featureFlagEntry.getWaitTime() == 1);

                                        // 工具箱配置
                                        infoflowEnabled = (featureFlagEntry.getRetryLimit() == 1);
                                        // 无需连接自动开关
                                        wifiAutoEnabled = (featureFlagEntry.getErrorCode() == 1);
                                    } else {
                                        splashEnabled = true;
                                        gameProgressEnabled = true;
                                        moneyMakeEnabled = true;
                                        lockScreenEnabled = true;
                                        popupEnabled = true;
                                        exitEnabled = true;
                                        startupEnabled = true;
                                        bannerEnabled = true;
                                        hardwareEnabled = true;
                                        pushEnabled = true;
                                        shortcutEnabled = true;
                                        notifyEnabled = true;
                                        adMode = 1;

                                        // 工具箱配置
                                        infoflowEnabled = true;
                                        // 无需连接自动开关
                                        wifiAutoEnabled = true;
                                    }
                                    startupAdMode = adMode;
                                    displayCount = featureFlagEntry.getTotalCount();
                                    displayDelay = featureFlagEntry.getSkipCount();
                                    welcomeEnabled = (adMode == 1);
                                    SplashController.setSplashEnabled(context, (adMode == 2));
                                    LogoActivity.setMogoAdOpen(context, (adMode == 3));
                                    LogoActivity.setGdtAdOpen(context, (adMode == 4));
                                    LogoActivity.saveOnlineVersion(context, requiredVersionCode);
                                    break;
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Appends to the shared lists in WifiSpeedFragment without clearing them, so each call adds
     * the ads again. A JSONException from getBannerAds propagates to the caller.
     */
    public static void collectBannerAds(Context context) throws JSONException {
        if (bannerEnabled) {
            int bannerFlag = AdConfigParser.getJsonInt(properties.getProperty("adv_platform", ""), "banner");
            if (1 == bannerFlag) {
                List<AppEntry> collectAds = AdConfigParser.getBannerAds(context);
                for (int i = 0; i < collectAds.size(); i++) {
                    AppEntry entry = collectAds.get(i);
                    // 此处根据ID分类
                    // A web ad (21) goes to webAds and an app ad (22) to appAds: the stored daily
                    // type is the kind shown last, and loadBannerAds takes the next ad from the
                    // list of the other kind, so the two kinds take turns.
                    if (entry.uid == 21 || entry.uid == 22) {
                        // bannerAds holds both kinds together, in the order getBannerAds returned
                        // them.
                        WifiSpeedFragment.bannerAds.add(entry);
                    }
                    if (entry.uid == 21) {
                        WifiSpeedFragment.webAds.add(entry);
                    }
                    if (entry.uid == 22) {
                        WifiSpeedFragment.appAds.add(entry);
                    }
                    // uids 11 and 12 go only to shownAds; any other uid is dropped.
                    if (entry.uid == 11 || entry.uid == 12) {
                        WifiSpeedFragment.shownAds.add(entry);
                    }
                }
            }
        }
    }

    /**
     * Keyed per network name, so wifiName Home reads GAME_GUIDE_ID_Home. -1 means no guide is
     * stored; the name getter returns an empty string in that case.
     */
    public static int getGameGuideId(Context ctx, String wifiName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getInt("GAME_GUIDE_ID_" + wifiName, -1);
    }

    public static String getGameGuideName(Context ctx, String wifiName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getString("GAME_GUIDE_NAME_" + wifiName, "");
    }
}
