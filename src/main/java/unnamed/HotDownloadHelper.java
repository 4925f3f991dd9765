package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Downloads the app of a hot recommendation (AppEntry as HotAdLoader fills it: url the package,
 * path the APK address, description the title, category the icon, size the ad id; the in-app ads
 * of AdConfigParser give the address in label, the title in name and the ad id in versionCode,
 * as the banners give their ad id): it opens it
 * when installed, installs a downloaded APK, else downloads it under AppPointDb and remembers the
 * ad's position and id so that the install receiver can credit the install to this ad.
 */
public class HotDownloadHelper {

    public static void startHotDownload(Context context, AppEntry app, int advType, int position) {
        if (app == null || app.url == null) {
            return;
        }
        String apkUrl = TextUtils.isEmpty(app.path) ? app.label : app.path;
        String title = TextUtils.isEmpty(app.description) ? app.name : app.description;
        if (ApkDownloader.isInstalled(context, app.url)) {
            ApkDownloader.launchApp(context, app.url);
        } else if (ApkDownloader.isApkDownloaded(context, title)) {
            ApkDownloader.installApk(context, title);
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("HOT_ADV_POSITION_" + app.url, position)
                    .putInt("HOT_ADV_ID_" + app.url, app.size != 0 ? app.size : app.versionCode).commit();
            ApkDownloader.startWithSource(context, BadgeHelper.generateNotifyId(context), apkUrl, title,
                    app.url, app.category, "", ApkDownloader.SOURCE_HOT, position);
        }
    }

    public static int getAdvPosition(Context context, String pkg) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("HOT_ADV_POSITION_" + pkg, -1);
    }

    public static int getAdvId(Context context, String pkg) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("HOT_ADV_ID_" + pkg, -1);
    }
}
