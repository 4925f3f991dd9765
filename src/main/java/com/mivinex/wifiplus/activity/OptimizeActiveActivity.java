/*
 * Drives a screen where the user picks one of several recommended apps from the static
 * optimizeApps array, downloads or opens it, and then presses an activate button that opens
 * OptimizeDeepActivity only for ad type 0. The chosen app's JSON record, a finished flag and a
 * download time live in default SharedPreferences, so the state survives restarts and is read back
 * by showGuides, bindCurrentApp and the click handlers. onCreate must run initViews before
 * showGuides, because both showGuides and bindCurrentApp write into the views that initViews looks
 * up. Two broadcast receivers update the state label: one on download progress and one when a
 * package is installed.
 */
package com.mivinex.wifiplus.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApkDownloader;
import unnamed.ApkDownloader2;
import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.DownloadDb2;
import unnamed.HardwareActionHelper;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

/**
 * The adType, currentIndex and optimizeApps values are shared by every click handler, so each
 * handler rereads them when it fires.
 */
public class OptimizeActiveActivity extends MyActivity {

    private ImageView iconView;
    private TextView nameView;
    private TextView downloadCountView;
    private TextView sizeView;
    private TextView sloganView;

    private LinearLayout backLayout;

    private LinearLayout appLayout;
    private RelativeLayout percentLayout;
    private TextView stateText;
    private TextView actionButton;
    private TextView percentText;
    private ProgressBar progressBar;
    private LinearLayout changeLayout;
    /**
     * Both receivers are registered in onCreate and released in onDestroy; downloadReceiver stays
     * null when the ad type or the finished flag means no download tracking is needed.
     */
    private PackageAddedReceiver packageReceiver;
    private DownloadStateReceiver downloadReceiver;
    /**
     * Kept so that onDestroy can hand the last loaded icon bitmap to CommonUtils.releaseDrawable.
     */
    private Drawable iconDrawable;
    private String iconUrl;
    private String apkUrl;

    /**
     * These are filled from the currently shown array entry by bindCurrentApp, but the activate
     * handler overwrites appId and pkgName from the stored record.
     */
    private String appId;
    private String appName;
    private String pkgName;

    private int appIndex;
    /**
     * Position in optimizeApps of the app being shown; it wraps back to 0 after the last entry
     * when the change button is pressed.
     */
    private int currentIndex;

    /**
     * Stores the whole serialized JSON object of the chosen app. Other code checks the choice by
     * comparing this text with the array entry's toString, so an empty string means no choice.
     * commit() writes synchronously.
     */
    public static synchronized void saveDownloadInfo(Context context, String info) {
        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
        pf.edit().putString("POINT_AD_DOWNLOAD_INFO", info).commit();
    }

    /**
     * Returns "" when nothing has been saved, so callers can compare the result with equals
     * without a null check.
     */
    public static String getDownloadInfo(Context context) {
        String info = "";
        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
        info = pf.getString("POINT_AD_DOWNLOAD_INFO", "");
        return pf.getString("POINT_AD_DOWNLOAD_INFO", "");
    }

    /**
     * When true, the screen skips the app card and goes straight to the guides and an enabled
     * activate button.
     */
    public static synchronized void saveAppFinished(Context context, boolean finished) {
        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
        pf.edit().putBoolean("POINT_APP_FINISH", finished).commit();
    }

    public static boolean isAppFinished(Context context) {
        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
        return pf.getBoolean("POINT_APP_FINISH", false);
    }

    /**
     * Records the current wall-clock time in milliseconds beside each saved choice; the other
     * getters read the same default preferences file.
     */
    public static synchronized void saveDownloadTime(Context context) {
        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
        pf.edit().putLong("POINT_AD_DOWNLOAD_TIME", System.currentTimeMillis()).commit();
    }

    public static long getDownloadTime(Context context) {
        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
        return pf.getLong("POINT_AD_DOWNLOAD_TIME", 0l);
    }

    /**
     * Copied from the stored record's "adId" when activation is attempted. The value 0 is the only
     * one that activates, and only 0 and 6 use the in-app download flow.
     */
    public static int adType;
    /**
     * 3600000 is 60 * 60 * 1000, one hour when counted in milliseconds.
     */
    public static long cacheInterval = 3600000L;
    public static int minPercent = 70;
    /**
     * 209715200 is 200 * 1024 * 1024.
     */
    public static long maxCacheSize = 209715200L;
    /**
     * Read here but never assigned in this class, so it must be filled before the activity starts;
     * a null or empty array makes bindCurrentApp throw into its own catch.
     */
    public static JSONArray optimizeApps;

    /**
     * On success it saves the hardware version, shows a toast, opens the deeper optimize screen
     * and closes this one. Otherwise it shows a dialog with the suggestion text, and its button
     * tries to open the recorded app.
     */
    private void handleActivateResult(boolean isActivate, final String pkgName, final String suggest) {
        if (isActivate) {
            HardwareActionHelper.saveHardwareVersion(activity);
            ToastUtil.showToast(activity, "激活成功");
            startActivity(new Intent(activity, OptimizeDeepActivity.class));
            finish();
        } else {
            // Wrapped in runOnUiThread so the dialog is always built on the main thread, whichever
            // thread calls this method.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setTitle("激活提示：").setMessage(suggest)
                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppLog.debug(tag, "doPointAction pkgName:" + pkgName);
                                    // An empty or null package skips the check entirely, so the
                                    // dialog only closes and the stored state is kept.
                                    if (pkgName != null && !pkgName.equals("")) {
                                        boolean result = ApkDownloader.isAppInstalled(activity, pkgName);
                                        if (result) {
                                            try {
                                                // For ad type 3 the app is only logged and not
                                                // launched, but it still counts as present because
                                                // result stays true.
                                                if (adType == 3) {
                                                    AppLog.debug(tag, "appId " + appId + " pkgName " + OptimizeActiveActivity.this.pkgName);
                                                } else {
                                                    ApkDownloader2.launchApp(activity, pkgName);
                                                }
                                                AppLog.debug(tag, "openApp:" + pkgName);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                result = false;
                                            }
                                        }
                                        // A missing app, or a launch that threw, clears the saved
                                        // choice and the finished flag, so the next visit starts
                                        // again from the app list.
                                        if (!result) {
                                            ToastUtil.showToast(activity, "应用已被卸载，请重新获取积分");
                                            saveDownloadInfo(activity, "");
                                            saveAppFinished(activity, false);
                                            finish();
                                        }
                                    }
                                    dialog.cancel();
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * In the finished state the guide texts come from the saved record, with a fixed default for
     * each empty guide; otherwise the list starts from the first app.
     */
    private void showGuides() {
        if (isAppFinished(activity)) {
            String info = getDownloadInfo(activity);
            try {
                JSONObject object = new JSONObject(info);
                String guide1 = object.optString("guide1");
                String guide2 = object.optString("guide2");
                String guide3 = object.optString("guide3");
                TextView view = (TextView) findViewById(R.id.tv_guide_1);
                // optString returns "" for a missing key, which selects the default text; an
                // unparsable record throws into the catch and leaves the layout's own texts.
                view.setText("1." + (guide1.equals("") ? "安装并打开推荐应用" : guide1));
                view = (TextView) findViewById(R.id.tv_guide_2);
                view.setText("2." + (guide2.equals("") ? "试用3分钟" : guide2));
                view = (TextView) findViewById(R.id.tv_guide_3);
                view.setText("3." + (guide3.equals("") ? "返回本页面并点击“立即激活”按钮" : guide3));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when parsing failed, so a finished state always ends with the card
            // hidden and the activate button enabled.
            appLayout.setVisibility(View.GONE);
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable.bg_btn_optimize_n);
        } else {
            currentIndex = 0;
            bindCurrentApp();
        }
    }

    /**
     * Copies the entry at currentIndex into the fields and views, starts the icon load and picks
     * the state label. Any missing required key throws JSONException, which the outer catch
     * swallows, leaving the earlier fields partly overwritten.
     */
    private synchronized void bindCurrentApp() {
        try {
            JSONObject object = optimizeApps.getJSONObject(currentIndex);
            appIndex = object.getInt("index");
            appId = object.getString("appId");
            appName = object.getString("appName");
            pkgName = object.getString("pkgName");
            apkUrl = object.getString("apkUrl");
            iconUrl = object.getString("iconUrl");
            String count = object.getString("count");
            long size = object.getLong("size");
            String slogan = object.optString("slogan");

            String guide1 = object.optString("guide1");
            String guide2 = object.optString("guide2");
            String guide3 = object.optString("guide3");

            AppLog.debug(tag, currentIndex + "|" + appIndex + "|" + appId + "|" + appName + "|" + pkgName + "|" + count
                    + "|" + size + "|" + guide1 + "|" + guide2 + "|" + guide3);
            AppLog.debug(tag, "apkUrl:" + apkUrl);
            AppLog.debug(tag, "iconUrl:" + iconUrl);
            nameView.setText(appName);
            sizeView.setText(CommonUtils.formatFileSize(size));

            if (count.equals("")) {
                downloadCountView.setVisibility(View.GONE);
            } else {
                downloadCountView.setVisibility(View.VISIBLE);
                downloadCountView.setText(count + "人下载");
            }
            sloganView.setText(slogan);

            // changeLayout is re-enabled only once the icon has been handled, so rapid presses of
            // the change button cannot rebind while a load is pending. If the load throws, the
            // button stays disabled.
            if (iconUrl != null && !iconUrl.equals("")) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Picasso's get() loads synchronously, which is why it runs on a new
                            // thread; the view changes are posted back with runOnUiThread.
                            Bitmap bitmap = Picasso.with(OptimizeActiveActivity.this.activity).load(iconUrl).get();
                            if (bitmap != null) {
                                iconDrawable = new BitmapDrawable(getResources(), bitmap);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        iconView.setImageDrawable(iconDrawable);
                                        changeLayout.setEnabled(true);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        iconView.setImageResource(R.drawable.img_news_default);
                                        changeLayout.setEnabled(true);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                changeLayout.setEnabled(true);
            }
            TextView view = (TextView) findViewById(R.id.tv_guide_1);
            view.setText("1." + (guide1.equals("") ? "安装并打开推荐应用" : guide1));
            view = (TextView) findViewById(R.id.tv_guide_2);
            view.setText("2." + (guide2.equals("") ? "试用3分钟" : guide2));
            view = (TextView) findViewById(R.id.tv_guide_3);
            view.setText("3." + (guide3.equals("") ? "返回本页面并点击“激活”按钮" : guide3));

            // The label reflects where this app's download stands, but only when it is the app
            // already saved as the user's choice.
            String info = getDownloadInfo(activity);
            if (adType == 0) {
                // For the saved app the checks run in order: installed gives open, a finished APK
                // gives install, a partial temp file gives continue download, and otherwise
                // install now.
                if (info.equals(object.toString())) {
                    if (ApkDownloader2.isInstalled(activity, pkgName)) {
                        stateText.setText("打开");
                    } else {
                        if (ApkDownloader2.isApkDownloaded(activity, appName)) {
                            stateText.setText("安装");
                        } else {
                            if (ApkDownloader2.isTempDownloaded(activity, appName)) {
                                stateText.setText("继续下载");
                            } else {
                                stateText.setText("马上安装");
                            }
                        }
                    }
                } else {
                    // Another app was chosen earlier, so any finished APK for this name is deleted
                    // and the download starts fresh when picked.
                    if (ApkDownloader2.isApkDownloaded(activity, appName)) {
                        ApkDownloader2.deleteApk(activity, appName);
                    }
                    stateText.setText("马上安装");
                }
            } else {
                stateText.setText("马上安装");
            }

            // 广告显示
            if (adType == 0) {
                // Show events are reported each time an ad-wall app is bound, including after
                // every change-button press.
                StatisticsReporter.reportAppAdv(pkgName, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_ADWALL, -1);
                StatisticsReporter.reportFlowWithValues(this, pkgName, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_ADWALL);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download broadcasts are only listened for with ad types 0 and 6, the only types that start
     * downloads through ApkDownloader2.
     */
    private void registerDownloadReceiver() {
        if (adType != 0 && adType != 6) {

        } else {
            downloadReceiver = new DownloadStateReceiver();
            try {
                // Registration failures are caught, so downloadReceiver can be non-null even
                // though it was never registered; onDestroy wraps its unregister in a try for the
                // same case.
                registerReceiver(downloadReceiver, new IntentFilter("com.mivinex.wifiplus.download.A_D"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        iconView = (ImageView) findViewById(R.id.optimize_deep_active_icon);
        nameView = (TextView) findViewById(R.id.optimize_deep_active_name);
        downloadCountView = (TextView) findViewById(R.id.optimize_deep_active_downloadcount);
        sizeView = (TextView) findViewById(R.id.optimize_deep_active_size);
        sloganView = (TextView) findViewById(R.id.optimize_deep_active_slogan);
        appLayout = (LinearLayout) findViewById(R.id.layout_app);

        percentLayout = (RelativeLayout) findViewById(R.id.rlyt_percent);
        // The progress area starts hidden and only appears when DownloadStateReceiver gets a
        // state-1 (downloading) broadcast.
        percentLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.pb_percent);
        percentText = (TextView) findViewById(R.id.tv_percent);
        stateText = (TextView) findViewById(R.id.tv_optimize_active_state);
        stateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(activity, "OPTIMIZE_ACTIVE_DOWNLOAD_CLICK");
                String info = getDownloadInfo(activity);
                // The selection is serialized the same way it is saved, so equality with the
                // stored text means this app is the current choice.
                String selInfo = optimizeApps.optJSONObject(currentIndex).toString();
                // Ad types other than 0 and 6 only record the choice and its time here, with no
                // download started.
                if (adType != 0 && adType != 6) {
                    changeLayout.setEnabled(false);
                    changeLayout.setVisibility(View.GONE);
                    saveDownloadInfo(activity, selInfo);
                    saveDownloadTime(activity);
                } else {
                    // For the app already chosen the click goes further along the chain it has
                    // reached: launch if installed, install if the APK is present, else resume or
                    // start the download.
                    if (info.equals(selInfo)) {
                        if (ApkDownloader2.isInstalled(activity, pkgName)) {
                            ApkDownloader2.launchApp(activity, pkgName);
                        } else {
                            if (ApkDownloader2.isApkDownloaded(activity, appName)) {
                                ApkDownloader2.installApk(activity, appName);
                            } else {
                                if (apkUrl != null && !apkUrl.equals("")) {
                                    if (appName != null && !appName.equals("") && pkgName != null && !pkgName.equals("")) {
                                        changeLayout.setEnabled(false);
                                        changeLayout.setVisibility(View.GONE);
                                        if (adType == 0) {
                                            ApkDownloader2.startDownload(activity, apkUrl, appName, pkgName, "", "APP_POINT_DOWN_", false, -1);
                                        } else {
                                            // The download tag carries the ad type, so for adType
                                            // 6 it becomes "APP_POINT_DOWN_6_"; type 0 keeps the
                                            // plain prefix.
                                            ApkDownloader2.startDownload(activity, apkUrl, appName, pkgName, "", "APP_POINT_DOWN_" + adType + "_", false, -1);
                                        }
                                    } else {
                                        ToastUtil.showToast(activity, "名称或包名不存在");
                                    }
                                } else {
                                    ToastUtil.showToast(activity, "未获取下载地址");
                                }
                            }
                        }
                    } else {
                        // Picking a different app replaces the saved choice and starts its
                        // download after checking the URL, name and package.
                        if (apkUrl != null && !apkUrl.equals("")) {
                            if (appName != null && !appName.equals("") && pkgName != null && !pkgName.equals("")) {
                                // A row is inserted with zero bytes only if none exists for this
                                // name, so an earlier partial download record is kept.
                                DownloadDb2 db = new DownloadDb2(activity);
                                if (db.findDownload(appName) == null) {
                                    db.insertDownload(appName, apkUrl, 0L, -1, "");
                                }
                                db.close();
                                saveDownloadInfo(activity, selInfo);
                                saveDownloadTime(activity);
                                changeLayout.setEnabled(false);
                                changeLayout.setVisibility(View.GONE);
                                if (adType == 0) {
                                    ApkDownloader2.startDownload(activity, apkUrl, appName, pkgName, "", "APP_POINT_DOWN_", false, -1);
                                } else {
                                    ApkDownloader2.startDownload(activity, apkUrl, appName, pkgName, "", "APP_POINT_DOWN_" + adType + "_", false, -1);
                                }
                            } else {
                                ToastUtil.showToast(activity, "名称或包名不存在");
                            }
                        } else {
                            ToastUtil.showToast(activity, "未获取下载地址");
                        }
                    }
                }
            }
        });
        changeLayout = (LinearLayout) findViewById(R.id.optimize_deep_active_change);
        // The change button only makes sense with two or more apps; with one or none it is hidden
        // and gets no listener.
        if (optimizeApps != null && optimizeApps.length() > 1) {
            changeLayout.setVisibility(View.VISIBLE);
            changeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsReporter.reportEvent(activity, "OPTIMIZE_ACTIVE_CHANCE_CLICK");
                    changeLayout.setEnabled(false);
                    // Wraps around: with 3 apps, index 2 becomes 3, equals the length, and resets
                    // to 0.
                    currentIndex++;
                    if (currentIndex == optimizeApps.length()) {
                        currentIndex = 0;
                    }
                    bindCurrentApp();
                }
            });
        } else {
            changeLayout.setVisibility(View.GONE);
        }
        actionButton = (TextView) findViewById(R.id.tv_optimize_action);
        // Activation starts disabled; only showGuides or onResume enable it, once the finished
        // flag is true.
        actionButton.setEnabled(false);
        actionButton.setBackgroundResource(R.drawable.bg_btn_optimize_unactive);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String info = getDownloadInfo(activity);
                boolean isActivate = true;
                String suggest = getResources().getString(R.string.hardware_active_suggest);
                try {
                    // The stored record decides the outcome rather than the app on screen. Its
                    // "adId" replaces adType, and any type other than 0 turns activation into the
                    // guidance dialog.
                    JSONObject object = new JSONObject(info);
                    adType = object.getInt("adId");
                    appId = object.getString("appId");
                    pkgName = object.getString("pkgName");
                    String guide2 = object.getString("guide2");
                    AppLog.debug(tag, "adId:" + adType + " pkgName:" + pkgName + " guide2:" + guide2);
                    switch (adType) {
                        case 0:
                            break;
                        default:
                            isActivate = false;
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handleActivateResult(isActivate, pkgName, suggest);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, because every findViewById there needs the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize_deep_active);
        HardwareActivity.prepare();
        initViews();
        showGuides();
        // Once the task is finished no downloads are expected, so the download receiver is left
        // unregistered and null.
        if (!isAppFinished(activity)) {
            registerDownloadReceiver();
        }
        packageReceiver = new PackageAddedReceiver();
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, and without this scheme the filter would
        // not match them.
        iFilter.addDataScheme("package");
        registerReceiver(packageReceiver, iFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so a flag set while the user was away enables the activate
        // button on return.
        if (isAppFinished(activity)) {
            appLayout.setVisibility(View.GONE);
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable.bg_btn_optimize_n);
        }
        // The event name ends with the current ad type, for example OPTIMIZE_ACTIVE_SHOW_0.
        StatisticsReporter.reportEvent(activity, "OPTIMIZE_ACTIVE_SHOW_" + adType);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers must be unregistered here, or the activity would leak after it is
        // destroyed.
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        try {
            CommonUtils.releaseDrawable(iconDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any installed package is logged, but the label switches to open only for the package
     * currently bound.
     */
    class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.error(tag, "安装成功：" + intent.getData().getSchemeSpecificPart());
            if (intent.getData().getSchemeSpecificPart().equals(pkgName)) {
                stateText.setText("打开");
            }
        }
    }

    /**
     * Ignores broadcasts for any APK other than the one currently shown, so switching apps in the
     * middle of a download stops the progress updates.
     */
    class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.mivinex.wifiplus.download.A_D")) {
                String apkName = intent.getStringExtra("APK");
                if (apkName != null && apkName.equals(appName)) {
                    int state = intent.getIntExtra("STATE", 0);
                    long size = intent.getLongExtra("SIZE", 0);
                    long total = intent.getLongExtra("TOTAL", 0);
                    try {
                        switch (state) {
                            case 0:
                                stateText.setText("连接中");
                                break;
                            case 1:
                                // Worked example: size 5242880 with total 20971520 gives 524288000
                                // / 20971520 = 25 percent and the text "5.00M/20.00M". A zero
                                // total throws ArithmeticException, which the catch below absorbs.
                                int percent = (int) (size * 100l / total);
                                progressBar.setProgress(percent);
                                String percentNum = String.format("%.2f", size / 1024.0 / 1024.0) + "M"
                                        + "/" + String.format("%.2f", total / 1024.0 / 1024.0) + "M";
                                percentText.setText(percentNum);
                                stateText.setText("下载中");
                                percentLayout.setVisibility(View.VISIBLE);
                                changeLayout.setEnabled(false);
                                // The change button stays hidden from the first progress update
                                // on, so the choice cannot change in the middle of a download.
                                changeLayout.setVisibility(View.GONE);
                                break;
                            case 2:
                                stateText.setText("继续下载");
                                break;
                            // State 3 is a completed download: the label offers install, and the
                            // progress area is hidden again.
                            case 3:
                                stateText.setText("安装");
                                percentLayout.setVisibility(View.GONE);
                                changeLayout.setEnabled(false);
                                changeLayout.setVisibility(View.GONE);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


}
