/*
 * Runs a screen that either plays a timed, step-by-step WiFi acceleration progress sequence or
 * first fetches a list of promoted apps from the server and hands it to HardwarePointActivity.
 * onCreate sizes and binds the views, and updateViewState then picks the mode from
 * HardwareActionHelper, LogoAdManager.splashEnabled and WifiActivity's stored add-hardware state.
 * In fetch mode, requestAdInfo works on a background thread and picks a list source by platform
 * id; platforms 1, 2, 4 and unknown ids end in onAdsLoaded, which publishes the list through
 * HardwarePointActivity's static fields and either opens that screen or sets pointPending for the
 * next click. In progress mode, handleMessage loops through the handler, adding random percentages
 * every 30 ms until every step is done, then saves completion and finishes. A WifiStateReceiver,
 * registered in onResume and unregistered in onPause, keeps the WiFi switch icon in step with the
 * radio state.
 */
package com.mivinex.wifiplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;
import com.wifixhzqq.DevInit;
import com.wifixhzqq.GetAdListListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CommonUtils;
import unnamed.HardwareActionHelper;
import unnamed.DeviceInfo;
import unnamed.LogoAdManager;
import unnamed.ServerApi;
import unnamed.AppLog;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.NotificationHelper;
import unnamed.StatisticsReporter;
import unnamed.WifiHelper;

/**
 * WiFi加速
 *
 */
public class HardwareActivity extends MyActivity {

    /**
     * 硬件加速完成标志
     */
    public static boolean boostFinished;

    /**
     * Labels for the six progress rows, shown in order; the last one is only displayed as the
     * closing line and never gets a percentage.
     */
    private static final String[] stepNames = new String[]{"Getting WiFi module info", "Checking WiFi drive info", "Loading WiFi driver", "Optimizing WiFi settings", "Accelerating WiFi module", "Complete..."};
    /**
     * Lower bound of the random percentage added per 30 ms tick, indexed by step; there are only
     * five entries because handleMessage stops advancing once currentStep reaches the last label.
     */
    private static final int[] stepMinProgress = new int[]{2, 1, 1, 1, 1};
    /**
     * Upper bound of the per-tick random increment for each of the five advancing steps; a wide
     * range such as 1 to 8 makes that step's duration vary much more than step 0's 2 to 3.
     */
    private static final int[] stepMaxProgress = new int[]{3, 8, 2, 7, 2};
    private WifiManager wifiManager;
    private WifiHelper connectionChecker;
    private WifiStateReceiver wifiStateReceiver;
    private boolean boosting;
    /**
     * Index into stepNames, programTexts and percentTexts of the row being advanced; reset to 0 by
     * the add-layout click before the handler loop starts.
     */
    private int currentStep;
    /**
     * Accumulated percentage of the current step; 0 tells handleMessage to reveal the row, and it
     * is reset to 0 each time it reaches 100.
     */
    private int stepProgress;
    private Button wifiSwitchButton;
    private RelativeLayout stateLayout;
    private LinearLayout stateActionLayout;
    private LinearLayout addLayout;
    private View lightView;
    private View okView;
    private Button infoActionButton;
    private TextView infoText;
    private TextView infoOkText;
    private View addView;
    private TextView addText;
    private TextView addOkText;
    private LinearLayout programLayout;
    private RelativeLayout[] programLayouts;
    private TextView[] programTexts;
    private TextView[] percentTexts;
    private View managerView;
    private Button homeButton;
    private View recommendView;

    /**
     * Set only by startBoost; decides whether failures show messages and whether a loaded list
     * opens HardwarePointActivity at once or just sets pointPending.
     */
    private boolean userClicked;
    /**
     * True while requestAdInfo's fetch is in flight, so startBoost shows a wait message instead of
     * starting a second request.
     */
    private boolean requesting;
    /**
     * Set when a background fetch finished with a usable list before any click; startBoost then
     * opens HardwarePointActivity directly without fetching again.
     */
    private boolean pointPending;

    private JSONArray buildPackageAds(final int adPlat, ArrayList<String> localPkgs) {
        return null;
    }

    /**
     * Packs one promoted app into the JSON shape stored in HardwarePointActivity.pointAppList;
     * returns null if any put throws, so callers can add a null entry to their array.
     */
    private JSONObject buildAdJson(int adId, int index, String appId, String pkgName, String appName, String apkUrl,
            String iconUrl, String count, long size, String slogan, String guide1, String guide2, String guide3,
            String runtime, String activeNum, String activeTime) {
        JSONObject object = new JSONObject();
        try {
            object.put("adId", adId);
            object.put("index", index);
            object.put("appId", appId);
            object.put("pkgName", pkgName);
            object.put("appName", appName);
            object.put("apkUrl", apkUrl);
            object.put("iconUrl", iconUrl);
            object.put("count", count);
            object.put("size", size);
            object.put("slogan", slogan);
            object.put("guide1", guide1);
            object.put("guide2", guide2);
            object.put("guide3", guide3);
            object.put("runtime", runtime);
            object.put("active_num", activeNum);
            object.put("active_time", activeTime);
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Final stage of every list-building path: a null array falls back to server deliveries, then
     * the result is either reported as empty or published to HardwarePointActivity. It may run on
     * requestAdInfo's thread or in the ad-list callback, so view changes go through runOnUiThread.
     */
    private void onAdsLoaded(int adPlat, JSONArray array, JSONObject obj, ArrayList<String> localPkgs) {
        if (array == null) {
            // 广告平台没有数据时，改用下发的推广应用
            adPlat = 0;
            JSONArray deliveryArray = null;
            try {
                String excludePkg = "";
                String downAdInfo = HardwarePointActivity.getDownloadInfo(context);
                if (!downAdInfo.equals("")) {
                    JSONObject downAdObj = new JSONObject(downAdInfo);
                    long adId = downAdObj.getLong("adId");
                    String apkUrl = downAdObj.optString("apkUrl");
                    long downloadTime = HardwarePointActivity.getDownloadTime(context);
                    // A previously downloaded delivery app (adId 0, non-empty apkUrl) saved within
                    // REFRESH_INTERVAL is placed first, and its package is excluded below so it
                    // does not appear twice.
                    if (adId == 0 && !apkUrl.equals("") && System.currentTimeMillis() - downloadTime < HardwarePointActivity.REFRESH_INTERVAL) {
                        excludePkg = downAdObj.getString("pkgName");
                        deliveryArray = new JSONArray();
                        deliveryArray.put(downAdObj);
                    }
                }

                JSONArray deliveries = obj.optJSONArray("deliveries");
                if (deliveries != null && deliveries.length() > 0) {
                    int length = deliveries.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject delivery = deliveries.getJSONObject(i);
                        String pkgName = delivery.optString("packageName");
                        // Entries without a package name, or matching the already-added download,
                        // are skipped.
                        if (pkgName.equals("") || pkgName.equals(excludePkg))
                            continue;
                        boolean isInstalled = false;
                        for (String localPkg : localPkgs) {
                            if (localPkg != null && localPkg.equals(pkgName)) {
                                isInstalled = true;
                                break;
                            }
                        }
                        if (isInstalled)
                            continue;
                        if (deliveryArray == null)
                            deliveryArray = new JSONArray();
                        // Each kept delivery gets index i, its position in the server array, so
                        // skipped entries leave gaps in the index sequence.
                        long deliveryId = delivery.optLong("deliveryId");
                        String appName = delivery.getString("deliveryName");
                        String apkUrl = delivery.getString("downAddress");
                        String iconUrl = delivery.getString("iconAddress");
                        String downNumber = delivery.optString("downNumber");
                        // getString throws for a missing deliveryName, downAddress, iconAddress or
                        // size; the catch below then ends the loop but keeps the entries already
                        // built.
                        long size = CommonUtils.parseSizeToBytes(delivery.getString("size"));
                        String slogan = delivery.optString("textDescription");
                        String guideText = delivery.optString("guideText");
                        // guideText holds up to three guide lines separated by "|", split into
                        // guide1 to guide3 by position.
                        String guide1 = CommonUtils.splitItem(guideText, 0, "|");
                        String guide2 = CommonUtils.splitItem(guideText, 1, "|");
                        String guide3 = CommonUtils.splitItem(guideText, 2, "|");
                        deliveryArray.put(buildAdJson(0, i, String.valueOf(deliveryId), pkgName, appName, apkUrl, iconUrl, downNumber, size, slogan, guide1, guide2, guide3, "", "", ""));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If nothing qualified, deliveryArray is still null here and the empty branch below
            // runs.
            array = deliveryArray;
        }

        // No list from any source: re-enable both trigger controls, tell the user only if they
        // clicked, and clear requesting so startBoost may fetch again.
        if (array == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoActionButton.setEnabled(true);
                    stateActionLayout.setEnabled(true);
                }
            });
            if (userClicked)
                CommonUtils.showMessage(context, "暂无有效数据，请稍候重试");
            requesting = false;
        } else {
            HardwarePointActivity.pointType = adPlat;
            HardwarePointActivity.pointAppList = array;
            // A background prefetch (no click yet) with no saved download info only arms
            // pointPending; a click, or existing download info, opens the list screen at once and
            // closes this one.
            if (!userClicked && HardwarePointActivity.getDownloadInfo(context).equals("")) {
                pointPending = true;
            } else {
                StatisticsReporter.reportEvent(context, "CLICK_POINT_" + adPlat);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, HardwarePointActivity.class));
                        finish();
                    }
                });
            }
        }
    }

    private void handleOtherAds(final int adPlat, JSONObject obj, ArrayList<String> localPkgs) {

    }

    /**
     * 设置点击硬件加速按钮的标识
     *
     * @param bol     boolean
     */
    public synchronized static void setHardwareActionClicked(Context context, boolean bol) {
        // commit() writes synchronously, so the flag is on disk before startBoost goes on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("HARDWARE_ACTION_CLICK", bol).commit();
    }

    /**
     * 获取点击硬件加速按钮的标识。true为已经点击，false为没有点击过
     */
    public static boolean isHardwareActionClicked(Context context) {
        // Defaults to false when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HARDWARE_ACTION_CLICK", false);
    }

    /**
     * The device's hardware description that the start stores once (WifiActivity.saveHardwareInfo):
     * maker, model, board and hardware name, separated by "|".
     */
    public static String getHardwareInfo(Context context) {
        // Joins four Build fields with "|", e.g. maker|model|board|hardware; any field holding "|"
        // would make the parts ambiguous.
        return android.os.Build.MANUFACTURER + "|" + android.os.Build.MODEL + "|" + android.os.Build.BOARD
                + "|" + android.os.Build.HARDWARE;
    }

    private JSONArray loadWanpuAds(final int adPlat, ArrayList<String> localPkgs) {
        return null;
    }

    /**
     * Fetches up to 100 entries through DevInit.getList and turns them into ad JSON; success,
     * failure and a throwing call all end in onAdsLoaded, and a null array there triggers the
     * deliveries fallback.
     */
    private void requestWanpuAds(final int adPlat, final JSONObject obj, final ArrayList<String> localPkgs) {
        try {
            DevInit.getList(context, 1, 100, new GetAdListListener() {
                @Override
                public void getAdListSucceeded(List adList) {
                    JSONArray array = null;
                    try {
                        String downAdInfo = HardwarePointActivity.getDownloadInfo(context);
                        AppLog.info(tag, "getAdWanpu downAdInfo:" + downAdInfo);
                        String excludePkg = "";
                        if (!downAdInfo.equals("")) {
                            JSONObject downAdObj = new JSONObject(downAdInfo);
                            long adId = downAdObj.getLong("adId");
                            long downloadTime = HardwarePointActivity.getDownloadTime(context);
                            // Here the saved download only counts when its adId equals this
                            // platform id and it is still within REFRESH_INTERVAL; its package
                            // then sets where the index sequence starts, rather than removing the
                            // entry.
                            if (adId == adPlat && System.currentTimeMillis() - downloadTime < HardwarePointActivity.REFRESH_INTERVAL)
                                excludePkg = downAdObj.getString("pkgName");
                        }

                        ArrayList<HashMap<String, String>> ads = new ArrayList<HashMap<String, String>>();
                        if (adList != null)
                            ads.addAll(adList);
                        int count = ads == null ? -1 : ads.size();
                        AppLog.info(tag, "count = " + count);
                        if (count > 0) {
                            // 挑选起始显示的广告
                            int appIndex = -1;
                            if (!excludePkg.equals("")) {
                                for (int i = 0; i < count; i++) {
                                    HashMap<String, String> ad = ads.get(i);
                                    String pkgName = ad.get("pack_name");
                                    if (pkgName != null && pkgName.equals(excludePkg)) {
                                        appIndex = i;
                                        AppLog.info(tag, "index:" + i);
                                        break;
                                    }
                                }
                            }
                            if (appIndex == -1) {
                                appIndex = CommonUtils.randomInt(0, count - 1);
                                AppLog.info(tag, "index random:" + appIndex);
                            }
                            // i is the index written into each kept ad and wraps around, e.g. with
                            // count 5, start 3 and every ad kept, the indexes are 3, 4, 0, 1, 2 in
                            // list order.
                            int i = appIndex;
                            for (int j = 0; j < count; j++) {
                                HashMap<String, String> ad = ads.get(j);
                                String appName = ad.get("name");
                                String pkgName = ad.get("pack_name");
                                String iconUrl = ad.get("icon");
                                String slogan = ad.get("text");
                                long size = CommonUtils.parseSizeToBytes(ad.get("size"));
                                // parseInt on ad_type or number throws on a missing or non-numeric
                                // value, ending the loop through the catch below with the entries
                                // built so far.
                                int adType = Integer.parseInt(ad.get("ad_type").toString());
                                int popularity = Integer.parseInt(String.valueOf(ad.get("number")));
                                String downNumber = ad.get("all_down_count");
                                String setupTips = ad.get("setup_tips");
                                AppLog.info(tag, j + ":" + i + "||" + appName + "|" + pkgName + "|" + size + "|" + popularity + "|" + adType + "|" + setupTips);
                                // Keeps only ads no larger than MAX_CACHE_SIZE and with number at
                                // least imageQuality; both limits may have been replaced from the
                                // server response in requestAdInfo.
                                if (!(size > HardwarePointActivity.MAX_CACHE_SIZE || popularity < HardwarePointActivity.imageQuality)) {
                                    boolean isInstalled = false;
                                    for (String localPkg : localPkgs) {
                                        if (localPkg == null || localPkg.equals(""))
                                            continue;
                                        if (localPkg.equals(excludePkg)) {
                                            isInstalled = false;
                                            break;
                                        }
                                        if (localPkg.equals(pkgName)) {
                                            isInstalled = true;
                                            break;
                                        }
                                    }
                                    if (!isInstalled) {
                                        if (array == null)
                                            array = new JSONArray();
                                        // These ads use the package name as appId, leave apkUrl
                                        // empty and carry setup_tips as guide2.
                                        array.put(buildAdJson(adPlat, i, pkgName, pkgName, appName, "", iconUrl, downNumber, size, slogan, "", setupTips, "", "", "", ""));
                                    }
                                    // i only advances for ads passing the size and number filter,
                                    // so filtered-out ads do not use up an index.
                                    i++;
                                    if (i == count)
                                        i = 0;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    onAdsLoaded(adPlat, array, obj, localPkgs);
                }

                @Override
                public void getAdListFailed(String reason) {
                    onAdsLoaded(adPlat, null, obj, localPkgs);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onAdsLoaded(adPlat, null, obj, localPkgs);
        }
    }

    public static void prepare() {
    }

    private void updateViewState() {
        // Either branch of this condition hides the other: the add layout runs the local progress
        // sequence, while the else path shows the action button and needs a fetched list first.
        if (HardwareActionHelper.checkHardwareAction(context) || !LogoAdManager.splashEnabled) {
            // Already completed earlier: show the done state straight away instead of offering the
            // sequence again.
            if (WifiActivity.getAddHardwareState(context)) {
                okView.setVisibility(View.VISIBLE);
                infoOkText.setVisibility(View.VISIBLE);
                addOkText.setVisibility(View.VISIBLE);
            } else {
                addLayout.setVisibility(View.VISIBLE);
                addLayout.setEnabled(true);
                stateLayout.setVisibility(View.VISIBLE);
                startLightAnimation();// 亮光动画
                infoText.setVisibility(View.VISIBLE);
                addText.setVisibility(View.VISIBLE);
            }
        } else {
            // Clears the stored completion so this screen and WifiActivity treat the sequence as
            // not done.
            WifiActivity.setAddHardwareState(context, false);
            stateActionLayout.setVisibility(View.VISIBLE);
            stateActionLayout.setEnabled(true);
            stateLayout.setVisibility(View.VISIBLE);
            startLightAnimation();// 亮光动画
            infoActionButton.setVisibility(View.VISIBLE);
            infoActionButton.setEnabled(true);
            addView.setVisibility(View.VISIBLE);
            // Prefetches in the background with userClicked false, so a successful result only
            // arms pointPending unless download info already exists.
            requestAdInfo();
        }
    }

    /**
     * Shared by the state layout and the info button; both are disabled here and re-enabled only
     * by failure paths in requestAdInfo and onAdsLoaded.
     */
    private synchronized void startBoost() {
        userClicked = true;
        infoActionButton.setEnabled(false);
        stateActionLayout.setEnabled(false);
        StatisticsReporter.reportEvent(context, "CLICK_ACT_WALL");
        // Persisted before any outcome, so isHardwareActionClicked reports true even if the fetch
        // later fails.
        setHardwareActionClicked(context, true);
        if (pointPending) {
            StatisticsReporter.reportEvent(context, "CLICK_POINT_" + HardwarePointActivity.pointType);
            startActivity(new Intent(context, HardwarePointActivity.class));
            finish();
        } else if (requesting) {
            ToastUtil.show(context, "正在获取数据，请稍候");
        } else {
            ToastUtil.show(context, "获取数据中，请稍候");
            requestAdInfo();
        }
    }

    /**
     * Runs the server call on a new thread; requesting is set before the thread starts so a quick
     * second click sees it.
     */
    private synchronized void requestAdInfo() {
        requesting = true;
        new Thread() {
            @Override
            public void run() {
                String adInfo = ServerApi.requestGetAdInfo();
                AppLog.info(tag, "requestGetAdInfo:" + adInfo);
                // isResponseOk decides between parsing and the failure message; parse errors and
                // non-OK responses both re-enable the controls, but only after a user click.
                if (ServerApi.isResponseOk(adInfo)) {
                    try {
                        JSONObject dataObj = new JSONObject(adInfo).getJSONObject("data");
                        JSONObject advPlatformObj = dataObj.getJSONObject("advPlatform");
                        int adPlat = advPlatformObj.getInt("platformId");
                        advPlatformObj.optString("name");
                        long packageMax = advPlatformObj.getLong("packageMax");
                        int pointMin = advPlatformObj.getInt("pointMin");
                        String type = advPlatformObj.optString("type");
                        // Server-provided positive values replace HardwarePointActivity's static
                        // limits, which the platform-2 filter then reads.
                        if (packageMax > 0)
                            HardwarePointActivity.MAX_CACHE_SIZE = packageMax;
                        if (pointMin > 0)
                            HardwarePointActivity.imageQuality = pointMin;
                        // For platform 4 the type field, when numeric, is taken as the poll
                        // interval in seconds.
                        if (adPlat == 4 && StringUtils.isNumeric(type.trim())) {
                            try {
                                HardwarePointActivity.pollIntervalSeconds = Integer.parseInt(type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Installed package names, collected once and passed to every builder so
                        // apps already on the device are left out.
                        ArrayList<String> localPkgs = new ArrayList<String>();
                        List<PackageInfo> listPkgs = getPackageManager().getInstalledPackages(0);
                        for (PackageInfo pkg : listPkgs) {
                            localPkgs.add(pkg.packageName);
                        }

                        // Platforms 2 and 6 return early because they finish asynchronously or on
                        // their own; the others fall through with array, which stays null for
                        // unknown ids and so falls back to deliveries.
                        JSONArray array = null;
                        switch (adPlat) {
                            case 1:
                                array = buildPackageAds(adPlat, localPkgs);
                                break;
                            case 2: // 万普
                                requestWanpuAds(adPlat, dataObj, localPkgs);
                                return;
                            case 4:
                                array = loadWanpuAds(adPlat, localPkgs);
                                break;
                            case 6:
                                handleOtherAds(adPlat, dataObj, localPkgs);
                                return;
                            default:
                                break;
                        }
                        onAdsLoaded(adPlat, array, dataObj, localPkgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (userClicked) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    infoActionButton.setEnabled(true);
                                    stateActionLayout.setEnabled(true);
                                }
                            });
                            ToastUtil.show(context, "解析数据失败，请稍候重试");
                        }
                    }
                } else {
                    if (userClicked) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                infoActionButton.setEnabled(true);
                                stateActionLayout.setEnabled(true);
                            }
                        });
                        ToastUtil.show(context, "获取数据失败，请稍候重试");
                    }
                }
                // Only reached on paths that did not return from the switch.
                requesting = false;
            }
        }.start();
    }

    private void startLightAnimation() {
        // Spins the light view around its own centre, one full turn every 3.6 s, at constant
        // speed, until stopLightAnimation clears it.
        RotateAnimation am = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        am.setDuration(3600);
        am.setRepeatCount(Animation.INFINITE);
        am.setInterpolator(new LinearInterpolator());
        lightView.startAnimation(am);
        lightView.setVisibility(View.VISIBLE);
    }

    private void stopLightAnimation() {
        lightView.clearAnimation();
        lightView.setVisibility(View.GONE);
    }

    /**
     * Binds every view and sets its starting visibility; most start hidden and disabled, and
     * updateViewState later reveals the set for the chosen mode.
     */
    @Override
    protected void initViews() {
        wifiSwitchButton = (Button) findViewById(R.id.btn_wifi_switch);
        wifiSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WiFi toggling is blocked during the progress sequence; otherwise the request
                // flips the current radio state and WifiStateReceiver updates the icon when the
                // broadcast arrives.
                if (boosting) {
                    ToastUtil.show(context, "正在硬件加速，请勿关闭");
                } else {
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                        ToastUtil.show(context, "正在关闭WiFi");
                    } else {
                        wifiManager.setWifiEnabled(true);
                        ToastUtil.show(context, "正在打开WiFi");
                    }
                }
            }
        });
        stateLayout = (RelativeLayout) findViewById(R.id.rlyt_state);
        stateLayout.setVisibility(View.GONE);
        stateActionLayout = (LinearLayout) findViewById(R.id.llyt_state_action);
        stateActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty network type from CommonUtils means no connection, so the fetch is not
                // attempted.
                if (CommonUtils.getNetworkType(context).equals("")) {
                    ToastUtil.show(context, "请打开网络后重试");
                } else {
                    startBoost();
                }
            }
        });
        // Stays disabled until updateViewState enables it in fetch mode.
        stateActionLayout.setEnabled(false);
        stateActionLayout.setVisibility(View.GONE);
        addLayout = (LinearLayout) findViewById(R.id.llyt_state_add);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sequence needs a connected WiFi; it disables the add layout and home button,
                // hides rows left from a previous run, and starts the handler loop at step 0.
                if (connectionChecker.isWifiConnected(context)) {
                    addLayout.setEnabled(false);
                    homeButton.setEnabled(false);
                    boosting = true;
                    currentStep = 0;
                    stepProgress = 0;
                    for (TextView text : programTexts) {
                        text.setVisibility(View.GONE);
                    }
                    for (TextView text : percentTexts) {
                        text.setVisibility(View.GONE);
                    }
                    programLayout.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(1);
                } else {
                    ToastUtil.show(context, "请先连接WiFi");
                }
            }
        });
        addLayout.setEnabled(false);
        addLayout.setVisibility(View.GONE);
        lightView = findViewById(R.id.v_state_light);
        okView = findViewById(R.id.v_state_ok);
        okView.setVisibility(View.GONE);
        infoActionButton = (Button) findViewById(R.id.btn_info_action);
        infoActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.getNetworkType(context).equals("")) {
                    ToastUtil.show(context, "请打开网络后重试");
                } else {
                    startBoost();
                }
            }
        });
        infoActionButton.setEnabled(false);
        infoActionButton.setVisibility(View.GONE);
        infoText = (TextView) findViewById(R.id.tv_info);
        infoText.setVisibility(View.GONE);
        infoOkText = (TextView) findViewById(R.id.tv_info_ok);
        infoOkText.setVisibility(View.GONE);
        addView = findViewById(R.id.v_add);
        addView.setVisibility(View.GONE);
        addText = (TextView) findViewById(R.id.tv_add);
        addText.setVisibility(View.GONE);
        addOkText = (TextView) findViewById(R.id.tv_add_ok);
        addOkText.setVisibility(View.GONE);
        programLayout = (LinearLayout) findViewById(R.id.llyt_program);
        programLayout.setVisibility(View.GONE);
        // The three view arrays are sized by stepNames, so each index pairs a layout, label and
        // percentage for the same step.
        programLayouts = new RelativeLayout[stepNames.length];
        programLayouts[0] = (RelativeLayout) findViewById(R.id.rlyt_program_1);
        programLayouts[1] = (RelativeLayout) findViewById(R.id.rlyt_program_2);
        programLayouts[2] = (RelativeLayout) findViewById(R.id.rlyt_program_3);
        programLayouts[3] = (RelativeLayout) findViewById(R.id.rlyt_program_4);
        programLayouts[4] = (RelativeLayout) findViewById(R.id.rlyt_program_5);
        programLayouts[5] = (RelativeLayout) findViewById(R.id.rlyt_program_6);
        programTexts = new TextView[stepNames.length];
        programTexts[0] = (TextView) findViewById(R.id.tv_program_1);
        programTexts[1] = (TextView) findViewById(R.id.tv_program_2);
        programTexts[2] = (TextView) findViewById(R.id.tv_program_3);
        programTexts[3] = (TextView) findViewById(R.id.tv_program_4);
        programTexts[4] = (TextView) findViewById(R.id.tv_program_5);
        programTexts[5] = (TextView) findViewById(R.id.tv_program_6);
        percentTexts = new TextView[stepNames.length];
        percentTexts[0] = (TextView) findViewById(R.id.tv_percent_1);
        percentTexts[1] = (TextView) findViewById(R.id.tv_percent_2);
        percentTexts[2] = (TextView) findViewById(R.id.tv_percent_3);
        percentTexts[3] = (TextView) findViewById(R.id.tv_percent_4);
        percentTexts[4] = (TextView) findViewById(R.id.tv_percent_5);
        percentTexts[5] = (TextView) findViewById(R.id.tv_percent_6);
        managerView = findViewById(R.id.v_manager);
        managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the manager needs the sequence to be idle and the WiFi radio enabled.
                if (boosting) {
                    ToastUtil.show(context, "正在硬件加速，请稍候");
                } else {
                    if (wifiManager.isWifiEnabled()) {
                        startActivity(new Intent(context, ManagerActivity.class));
                        StatisticsReporter.reportEvent(context, "CLICK_LINX_HARD");
                    } else {
                        ToastUtil.show(context, "请先打开WiFi");
                    }
                }
            }
        });
        homeButton = (Button) findViewById(R.id.btn_home);
        homeButton.setEnabled(true);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recommendView = findViewById(R.id.v_recommend);
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boosting) {
                    ToastUtil.show(context, "正在硬件加速，请稍候");
                } else {
                    // Needs the sequence idle and a connected WiFi; with the info-flow feature
                    // off, a WebQQActivity with TYPE 2 shows dailyRecommendUrl instead.
                    if (connectionChecker.isWifiConnected(context)) {
                        if (LogoAdManager.infoflowEnabled) {
                            RecommendActivity.openRecommend(context);
                            StatisticsReporter.reportEvent(context, "CLICK_SALE_HARD");
                        } else {
                            Intent i = new Intent(context, WebQQActivity.class);
                            i.putExtra("TYPE", 2);
                            i.putExtra("TITLE", "每日推荐");
                            i.putExtra("URL", LogoAdManager.dailyRecommendUrl);
                            startActivity(i);
                        }
                    } else {
                        ToastUtil.show(context, "请先连接WiFi");
                    }
                }
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: { // 硬件加速进度
                // The first tick of a step reveals its row at 0% and sets the previous row to
                // 100%, as that row's own last tick never showed 100.
                if (stepProgress == 0) {
                    programTexts[currentStep].setText(stepNames[currentStep]);
                    programTexts[currentStep].setVisibility(View.VISIBLE);
                    percentTexts[currentStep].setText("0%");
                    percentTexts[currentStep].setVisibility(View.VISIBLE);
                    if (currentStep > 0)
                        percentTexts[currentStep - 1].setText("100%");
                } else {
                    // Shows the value before this tick's increment, so the percentage on screen
                    // stays below 100 until the next step starts.
                    percentTexts[currentStep].setText(stepProgress + "%");
                }
                // E.g. step 0 adds 2 to 3 per 30 ms tick, so reaching 100 takes about 34 to 50
                // ticks, roughly one to one and a half seconds.
                stepProgress += CommonUtils.randomInt(stepMinProgress[currentStep], stepMaxProgress[currentStep]);
                if (stepProgress >= 100) {
                    stepProgress = 0;
                    currentStep++;
                    // Steps 0 to 4 advance; when currentStep reaches 5, the last label is shown
                    // without a percentage and completion follows 500 ms later.
                    if (currentStep < programTexts.length - 1) {
                        handler.sendEmptyMessageDelayed(1, 30);
                    } else {
                        percentTexts[currentStep - 1].setText("100%");
                        programTexts[currentStep].setText(stepNames[currentStep]);
                        programTexts[currentStep].setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(1, 30);
                }
                break;
            }
            case 2: {
                addLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                addText.setVisibility(View.GONE);
                okView.setVisibility(View.VISIBLE);
                infoOkText.setVisibility(View.VISIBLE);
                addOkText.setVisibility(View.VISIBLE);
                stopLightAnimation();
                programLayout.setVisibility(View.GONE);
                // Stores completion so updateViewState shows the done state next time, and clears
                // the WiFi add state in WifiActivity.
                WifiActivity.setAddHardwareState(context, true);// 完成后
                WifiActivity.setAddWifiState(context, false);
                NotificationHelper.cancelNotification(context);
                boostFinished = true;
                homeButton.setEnabled(true);
                // Leaves the done state visible for two seconds before message 3 closes the
                // screen.
                handler.sendEmptyMessageDelayed(3, 2000);
                StatisticsReporter.reportEvent(context, "DONE_HARD");
                break;
            }
            case 3:
                finish();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initLayoutParams() {
        // Sizes scale from screen width against a 360-wide design, e.g. a 1080 px width gives a
        // 1080*56/360 = 168 px top bar.
        findViewById(R.id.v_top).setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, DeviceInfo.screenWidth * 56 / 360));
        View ringView = findViewById(R.id.v_state);
        // Screens at most 800 px tall get a smaller ring, e.g. width 1080 gives 480 px there
        // instead of 540 px.
        int ringSize = DeviceInfo.screenHeight <= 800 ? DeviceInfo.screenWidth * 160 / 360 : DeviceInfo.screenWidth * 180 / 360;
        RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(ringSize, ringSize);
        ringParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ringParams.addRule(RelativeLayout.BELOW, R.id.v_top);
        ringView.setLayoutParams(ringParams);
        // Measurements from here on use a 720-wide design, e.g. width 1080 gives 1080*410/720 =
        // 615 px.
        findViewById(R.id.v_add).setLayoutParams(new RelativeLayout.LayoutParams(
                DeviceInfo.screenWidth, DeviceInfo.screenWidth * 410 / 720));
        View homeView = findViewById(R.id.v_bottom);
        RelativeLayout.LayoutParams homeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, DeviceInfo.screenWidth * 150 / 720);
        homeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        homeView.setLayoutParams(homeParams);
        View homeButtonLayout = findViewById(R.id.v_home);
        // A local lookup, since the homeButton field is only set later, in initViews.
        View homeButton = findViewById(R.id.btn_home);
        RelativeLayout.LayoutParams homeTopParams = new RelativeLayout.LayoutParams(
                DeviceInfo.screenWidth * 150 / 720, DeviceInfo.screenWidth * 150 / 720);
        homeTopParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        homeButtonLayout.setLayoutParams(homeTopParams);
        homeButton.setLayoutParams(homeTopParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must precede initLayoutParams and initViews, which find views in this
        // layout, and initViews must precede updateViewState, which reads the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware);
        prepare();
        initLayoutParams();
        // The application context's service is used; connectionChecker wraps this manager and is
        // needed by the click listeners and the receiver.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectionChecker = new WifiHelper(wifiManager);
        initViews();
        updateViewState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while boosting, so the progress loop cannot be left half done by that
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK && boosting) {
            ToastUtil.show(context, "正在硬件加速，请稍候");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered in every onResume; unregistering here keeps each registration
        // paired, and the catch absorbs the exception if it was never registered.
        try {
            if (wifiStateReceiver != null)
                unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the switch icon once on resume, because the receiver only updates it on later
        // broadcasts.
        if (wifiManager.isWifiEnabled()) {
            wifiSwitchButton.setBackgroundResource(connectionChecker.isWifiConnected(context) ?
                    R.drawable.ic_wifi_switch_on : R.drawable.ic_wifi_switch_on);
        } else {
            wifiSwitchButton.setBackgroundResource(R.drawable.ic_wifi_switch_off);
        }
        try {
            // One receiver instance is kept and registered again on each resume, listening for
            // signal, radio state, connectivity and supplicant connection changes.
            if (wifiStateReceiver == null)
                wifiStateReceiver = new WifiStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            registerReceiver(wifiStateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reported on every resume, so returning to this screen counts again.
        StatisticsReporter.reportEvent(context, "SHOW_HARD");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * WiFi状态广播接收者
     *
     */
    class WifiStateReceiver extends BroadcastReceiver {

        private WifiStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                if (wifiManager.isWifiEnabled()) {
                    if (connectionChecker.isWifiConnected(HardwareActivity.this.context)) {
                        wifiSwitchButton.setBackgroundResource(R.drawable.ic_wifi_switch_on);
                    } else {
                        wifiSwitchButton.setBackgroundResource(R.drawable.ic_wifi_switch_on);
                    }
                } else {
                    wifiSwitchButton.setBackgroundResource(R.drawable.ic_wifi_switch_off);
                }
            }
        }

    }

}
