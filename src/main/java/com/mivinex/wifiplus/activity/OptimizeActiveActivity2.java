/*
 * Runs an install-to-activate offer screen in one of two modes, chosen by the "point" value read
 * from the "adv_platform" property. In mode 1, IntegralWallModel loads a JSON ad list that
 * onAdsLoaded turns into sorted RankedItem entries; showCurrentItem copies the selected entry into
 * fields, and the action button and DownloadReceiver then drive download, install and launch. In
 * mode 2, a single ContentAd is loaded and shown instead. InstallReceiver records installs, and
 * onResume checks the stored state, running processes and install time to decide success, then
 * opens OptimizeDeepActivity. Progress per package is kept in default SharedPreferences, keyed by
 * package name.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evlara.customize.AdError;
import com.evlara.customize.AdManager;
import com.evlara.customize.Campaign;
import com.evlara.customize.ContentAd;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.service.CheckActiveAppService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.AdManager2;
import unnamed.ApkDownloader;
import unnamed.ApkDownloader2;
import unnamed.IntegralWallModel;
import unnamed.CommonUtils;
import unnamed.HardwareActionHelper;
import unnamed.LogoAdManager;
import unnamed.ProcessUtils;
import unnamed.RankedItem;
import unnamed.ServerApi;
import unnamed.AdConfigParser;
import unnamed.StatisticsReporter;
import unnamed.StatusBarTinter;
import unnamed.ToastUtil;

public class OptimizeActiveActivity2 extends MyActivity implements IntegralWallModel.AdListener2 {

	/**
	 * Set from the shown item's id in showCurrentItem; static, so it outlives this instance. Value
	 * 0 selects the direct-download paths in reportPointDown and the action click, and 3 makes the
	 * failure dialog log instead of launching.
	 */
	public static int activeType;
	private int adIndex;
	private String appName;
	private String pkgName;

	private String appId;
	private String apkUrl;
	private String iconUrl;

	private long appSize;

	private String adPkgName;
	private int currentIndex;
	private DownloadReceiver downloadReceiver;
	private TextView reloadButton;

	/**
	 * 1 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
	 */
	public static long checkInterval = 1 * 60 * 60 * 1000L;
	public static int lowMemoryPercent = 70;
	/**
	 * 200 * 1024 * 1024 = 209,715,200 bytes.
	 */
	public static long memoryThreshold = 200L * 1024 * 1024;
	private boolean needRebind; // 需要重新绑定download广播
	private boolean pendingLoad;
	private boolean pendingClick;
	/**
	 * Package of the last item whose action button was clicked; static so it survives recreation,
	 * and onAdsLoaded gives the matching entry score 1 before sorting.
	 */
	public static String lastPkgName;
	public static JSONArray adArray;

	/**
	 * Set when the loaded ad array is empty; the action button then only opens
	 * OptimizeDeepActivity.
	 */
	private boolean listEmpty = false;
	private List<RankedItem> appList = new ArrayList<>();

	// 未保存过状态时返回 -1
	private int getStoredState(String packageName) {
		// States written in this class: 1 when a download starts, 2 when the APK is downloaded or
		// handed to the installer, 3 when the install broadcast arrives, and 4 after a launch from
		// the action button.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.contains(packageName)) {
			return prefs.getInt(packageName, 0);
		}
		return -1;

	}

	private void saveState(String packageName, int state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously on the calling thread before returning.
		prefs.edit().putInt(packageName, state).commit();
	}

	/**
	 * On success, saves the hardware version, reports the event, opens OptimizeDeepActivity and
	 * finishes. Otherwise it shows percentString in a dialog whose button tries to open the
	 * package, or finishes with a toast if the package is gone.
	 */
	private void handleActiveResult(boolean active, final String pkgName, final String percentString) {
		if (active) {
			HardwareActionHelper.saveHardwareVersion(activity);
			ToastUtil.showSuccessToast(activity, getString(R.string.string_toast_active_success));
			StatisticsReporter.reportEvent(OptimizeActiveActivity2.this, "OPTIMIZE_ACTIVE_SUCCESSED");
			startActivity(new Intent(activity, OptimizeDeepActivity.class));
			finish();
		} else {
			// The dialog is built inside runOnUiThread because dialogs must be created on the main
			// thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("激活提示：").setMessage(percentString)
							.setPositiveButton("好的", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppLog.info(tag, "doPointAction pkgName:" + pkgName);
									// An empty or null package skips the launch attempt, so the
									// dialog just closes.
									if (pkgName == null || pkgName.equals(""))
										;
									else {
										boolean inst = ApkDownloader.isAppInstalled(activity, pkgName);
										if (inst) {
											try {

												// For type 3, only the ids are logged and nothing is
												// launched; inst stays true, so no toast is shown.
												if (activeType == 3) {
													AppLog.info(tag, "appId " + appId + " pkgName " + OptimizeActiveActivity2.this.pkgName);
												} else
													ApkDownloader2.launchApp(activity, pkgName);
												AppLog.info(tag, "openApp:" + pkgName);
											} catch (Exception e) {
												e.printStackTrace();
												// A failed launch is treated like an uninstalled
												// app, so the toast-and-finish branch below runs.
												inst = false;
											}
										}
										if (!inst) {
											ToastUtil.showToast(activity, "应用已被卸载，请重新获取积分");
											finish();
										}
									}
									dialog.cancel();
								}
							});
					builder.show();
				}
			});
		}
	}

	private RelativeLayout adContainer;
	private RelativeLayout loadingLayout;
	private RelativeLayout loadingBgLayout;
	private RelativeLayout reloadingBgLayout;
	private LinearLayout contentLayout;

	private ViewSwitcher viewSwitcher;

	private LinearLayout changeLayout;

	/**
	 * Shows the second switcher child with its loading layout, then builds a ContentAd and stores
	 * it in the AdManager2 singleton so onDestroy can destroy it. The listener fills the ad card
	 * once loading completes; the card's change view calls this method again.
	 */
	private void loadContentAd() {

		viewSwitcher.setDisplayedChild(1);

		loadingLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);

		final ContentAd contentAd = new ContentAd(activity, 2801);
		AdManager2.getInstance().setContentAd(contentAd);
		contentAd.setLoadingBg(new ColorDrawable(Color.WHITE), Color.GRAY);
		contentAd.setAdListener(new com.evlara.customize.AdListener() {

			@Override
			public void onError(AdError asError) {
				AppLog.error("evlara", "asError:" + asError);
			}

			@Override
			public void onAdLoaded() {
				loadingLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				AppLog.error("evlara", "onAdLoaded");
				if (contentAd != null && contentAd.isAdLoaded()) {
					// Clears the previous card and unregisters the old view first, so a reload
					// from the change view does not stack cards or keep old registrations.
					adContainer.removeAllViews();

					contentAd.unregisterView();

					ViewGroup cAdView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_youmi_wall_app, null, false);
					ImageView icon = (ImageView) cAdView.findViewById(R.id.you_mi_optimize_deep_active_icon);
					TextView name = (TextView) cAdView.findViewById(R.id.you_mi_optimize_deep_active_name);
					TextView slogan = (TextView) cAdView.findViewById(R.id.you_mi_optimize_deep_active_slogan);
					TextView action = (TextView) cAdView.findViewById(R.id.you_mi_tv_optimize_active_state);
					TextView change = (TextView) cAdView.findViewById(R.id.you_mi_optimize_deep_active_change);
					Campaign c = contentAd.getCampaign();
					name.setText(c.getTitle());
					slogan.setText(c.getSocialContext());
					contentAd.displayImage(c.getIcon(), icon);
					adContainer.addView(cAdView);
					contentAd.registerView(adContainer);
					// The returned flag is passed back to the ad SDK. It is false only for the
					// action view, and a touch on the change view reloads a fresh ad.
					contentAd.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							boolean flag = true;
							if (v.getId() == R.id.you_mi_tv_optimize_active_state) {
								flag = false;
							} else if (v.getId() == R.id.you_mi_optimize_deep_active_change) {
								loadContentAd();
							}
							return flag;
						}
					});

					// Remembered so InstallReceiver can match the installed package in mode 2.
					adPkgName = c.getPkgName();
				}

			}

			@Override
			public void onAdClicked() {

			}
		});
		contentAd.loadAd();

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the install timestamp so the one-hour window checked in onResume survives
			// recreation.
			installTime = savedInstanceState.getLong("lastInstallTime");
		}

		setContentView(R.layout.activity_optimize_deep_active2);

		StatusBarTinter mTintManager = new StatusBarTinter(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource((R.color.bg_main_color));

		HardwareActivity.prepare();

		AdManager.getInstance(activity).init("YOUR_EVLARA_APP_ID", "YOUR_EVLARA_APP_SECRET");
		AdManager.getInstance(activity).setEnableDebugLog(false);

		// initViews leaves the loading layout showing; it is swapped for the content here, and
		// loadContentAd shows loading again in mode 2.
		initViews();
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);

		installReceiver = new InstallReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: URI, so the filter needs this scheme in
		// order to match them.
		intentFilter.addDataScheme("package");
		registerReceiver(installReceiver, intentFilter);

		Intent service = new Intent(this, CheckActiveAppService.class);
		startService(service);

		// 1 selects the list mode and 2 the single content ad; any other value loads neither.
		int ad_platform = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "point");
		if (ad_platform == 1) {
			viewSwitcher.setDisplayedChild(0);
			bindListeners();
			loadAdList();
		}
		if (ad_platform == 2) {
			loadContentAd();
		}
		// Makes the first action-button click register DownloadReceiver.
		needRebind = true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadReceiver != null) {
			try {
				// Wrapped in a try because registerDownloadReceiver may have failed to register
				// it.
				unregisterReceiver(downloadReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (installReceiver != null)
			unregisterReceiver(installReceiver);
		try {
			CommonUtils.releaseDrawable(iconDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AdManager2.getInstance().destroyAd();
	}

	private long installTime;

	@Override
	protected void onResume() {
		super.onResume();

		StatisticsReporter.reportEvent(activity, "OPTIMIZE_ACTIVE_SHOW");

		// 应用正在运行，或安装后超过8秒且不足一小时，视为激活成功
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getStoredState(pkgName) == 4) {
					handleActiveResult(true, pkgName, "");
				} else {
					List<AndroidAppProcess> processes = ProcessUtils.getRunningProcesses();
					for (int i = 0; i < processes.size(); i++) {
						if (processes.get(i).getPackageName().equals(pkgName)) {
							handleActiveResult(true, pkgName, "");
							return;
						}
					}
					if (getStoredState(pkgName) == 3 && System.currentTimeMillis() - installTime > 8000 && System.currentTimeMillis() - installTime < 3600 * 1000) {
						handleActiveResult(true, pkgName, "");
						return;
					}
					installTime = 0;
				}
			}
		}, 500);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Saved so onCreate can restore it as lastInstallTime.
		outState.putLong("lastInstallTime", installTime);
	}

	/**
	 * Reacts to every package install on the device and ignores those this screen did not track.
	 */
	class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			AppLog.error(tag, "安装成功：" + intent.getData().getSchemeSpecificPart());
			final String pkgName = intent.getData().getSchemeSpecificPart();
			int ad_platform = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "point");

			// In mode 1, acts only when the installed package already has a stored state, meaning
			// it was started from this screen.
			if (ad_platform == 1 && getStoredState(pkgName) > -1) {
				// Runs on a new thread, off the main thread. It reports the activity's current
				// pkgName, appName and appSize rather than the installed package.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ServerApi.reportAdvClick(activeType, OptimizeActiveActivity2.this.pkgName, appName, appSize);
					}
				}).start();

				CheckActiveAppService.addApp(pkgName);

				StatisticsReporter.reportEventWithLabel(context, "APP_POINT_DOWN_INSTALL", pkgName);
				MivinexAgent.onFlowAdd(context, "APP_POINT_DOWN_INSTALL", "", "", "", 0, 0);
				StatisticsReporter.reportFlowWithValues(context, pkgName, OptType.OP_TYPE_ACTION, OptType.ADV_TYPE_ADWALL);
				StatisticsReporter.reportAppAdv(pkgName, 4, 1, -1);

				// Only an install of the item shown now sets state 3 and installTime, which
				// onResume then checks.
				if (intent.getData().getSchemeSpecificPart().equals(OptimizeActiveActivity2.this.pkgName)) {
					actionButton.setText("Active Success");
					saveState(OptimizeActiveActivity2.this.pkgName, 3);
					installTime = System.currentTimeMillis();
				}

			}
			// In mode 2, installing the content ad's package counts as success at once.
			if (ad_platform == 2 && adPkgName != null && intent.getData().getSchemeSpecificPart().equals(adPkgName)) {
				saveState(adPkgName, 3);
				installTime = System.currentTimeMillis();
				ToastUtil.showSuccessToast(activity, getString(R.string.string_toast_active_success));
				StatisticsReporter.reportEvent(context, "OPTIMIZE_ACTIVE_SUCCESSED");
				startActivity(new Intent(activity, OptimizeDeepActivity.class));
				finish();

			}
		}
	}

	private TextView sizeView;
	private TextView downloadCountView;
	private ImageView iconView;
	private TextView nameView;
	private TextView sloganView;
	private LinearLayout backLayout;
	private TextView actionButton;
	private TextView percentView;
	private RelativeLayout percentLayout;
	private ProgressBar progressBar;
	private InstallReceiver installReceiver;

	@Override
	protected void initViews() {

		backLayout = (LinearLayout) findViewById(R.id.layout_back);

		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherPointActive);
		iconView = (ImageView) findViewById(R.id.optimize_deep_active_icon);
		nameView = (TextView) findViewById(R.id.optimize_deep_active_name);
		downloadCountView = (TextView) findViewById(R.id.optimize_deep_active_downloadcount2);
		sizeView = (TextView) findViewById(R.id.optimize_deep_active_size2);
		sloganView = (TextView) findViewById(R.id.optimize_deep_active_slogan);

		adContainer = (RelativeLayout) findViewById(R.id.ad_container);

		appListLayout = (LinearLayout) findViewById(R.id.layout_app);

		percentLayout = (RelativeLayout) findViewById(R.id.rlyt_percent);
		percentLayout.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.pb_percent);
		percentView = (TextView) findViewById(R.id.tv_percent);
		actionButton = (TextView) findViewById(R.id.tv_optimize_active_state);

		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading);
		reloadButton = (TextView) findViewById(R.id.reloading);
		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingBgLayout.setVisibility(View.VISIBLE);
				reloadingBgLayout.setVisibility(View.GONE);
				IntegralWallModel.getInstance().setup(getApplicationContext(), OptimizeActiveActivity2.this).loadAds(activity);
			}
		});
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		loadingBgLayout = (RelativeLayout) findViewById(R.id.bg_loading);
		reloadingBgLayout = (RelativeLayout) findViewById(R.id.bg_reloading);
		loadingBgLayout.setVisibility(View.VISIBLE);
		reloadingBgLayout.setVisibility(View.GONE);

	}

	/**
	 * For type 0, starts a background download of the current item unless its APK is already
	 * present. Exceptions are logged and ignored.
	 */
	private void reportPointDown() {
		try {
			switch (activeType) {
			case 0:
				if (!ApkDownloader2.isApkDownloaded(activity, appName)) {
					ApkDownloader2.startDownload(activity, apkUrl, appName, pkgName, "", "APP_POINT_DOWN_", false, 100);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * pkgName equals the current item's url because showCurrentItem copies it from the same index,
	 * so the states saved below belong to the clicked item.
	 */
	private void bindListeners() {
		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty list cannot be indexed, so the click only moves on to
				// OptimizeDeepActivity.
				if (listEmpty) {
					Intent intent = new Intent(activity, OptimizeDeepActivity.class);
					startActivity(intent);
					return;
				}
				// The download receiver is registered lazily, once, on the first real click.
				if (needRebind) {
					needRebind = false;
					registerDownloadReceiver();
				}
				StatisticsReporter.reportEvent(activity, "OPTIMIZE_ACTIVE_DOWNLOAD_CLICK");
				RankedItem item = appList.get(currentIndex);
				try {
					lastPkgName = item.url;
					switch (item.id) {
					// Picks launch (state 4), install (state 2) or download, in that order. After
					// a download starts, the button stays disabled until DownloadReceiver reports
					// state 2 or 3.
					case 0:
						if (ApkDownloader2.isInstalled(activity, item.url)) {
							ApkDownloader2.launchApp(activity, item.url);
							saveState(pkgName, 4);
						} else if (ApkDownloader2.isApkDownloaded(activity, item.subtitle)) {
							saveState(pkgName, 2);
							ApkDownloader2.installApk(activity, appName);
						} else {
							ApkDownloader2.startDownload(activity, item.author, item.subtitle, item.url, "", "APP_POINT_DOWN_", true, -1);
							actionButton.setEnabled(false);
						}

						break;
					case 1:
						pendingClick = true;
						if (pendingLoad) {
						}

						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		changeLayout = (LinearLayout) findViewById(R.id.optimize_deep_active_change);
		changeLayout.setVisibility(View.VISIBLE);
		changeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsReporter.reportEvent(activity, "OPTIMIZE_ACTIVE_CHANCE_CLICK");
				// Disabled until showCurrentItem finishes the icon load, so rapid taps cannot skip
				// items. Example: with 3 ads, index 2 becomes 3, which wraps to 0.
				changeLayout.setEnabled(false);
				currentIndex++;
				if (currentIndex == adArray.length()) {
					currentIndex = 0;
				}
				showCurrentItem();
			}
		});
	}

	private void loadAdList() {
		// Results arrive asynchronously through onAdsLoaded or onError2; the index is reset to the
		// first entry.
		IntegralWallModel.getInstance().setup(getApplicationContext(), this).loadAds(activity);
		currentIndex = 0;

	}

	@Override
	public void onError2(final int errorCode) {
		// Posted to the handler so the views change on its thread. Each of the three listed codes
		// swaps the loading background for the reload background, and other codes change nothing.
		handler.post(new Runnable() {

			@Override
			public void run() {
				switch (errorCode) {
				case 1001:
					loadingBgLayout.setVisibility(View.GONE);
					reloadingBgLayout.setVisibility(View.VISIBLE);
					break;
				case 1002:
					loadingBgLayout.setVisibility(View.GONE);
					reloadingBgLayout.setVisibility(View.VISIBLE);
					break;
				case 1003:
					loadingBgLayout.setVisibility(View.GONE);
					reloadingBgLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

	}

	@Override
	public void onAdsLoaded(final JSONArray textAds) {
		// Each JSON object becomes a RankedItem: title holds appId, subtitle holds appName, url
		// holds pkgName, author holds apkUrl, summary holds count, timestamp holds size, tag holds
		// slogan and count holds index. Priority is 1 if installed, 2 if the APK is downloaded, 3
		// if the stored state is 1, and 4 otherwise.
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				clearState();
				adArray = textAds;

				try {
					// With zero entries, showCurrentItem's lookup of index 0 throws, and its catch
					// leaves the views unchanged.
					if (adArray.length() == 0)
						listEmpty = true;
					for (int i = 0; i < adArray.length(); i++) {
						JSONObject jo = adArray.getJSONObject(i);
						RankedItem ri = new RankedItem();
						ri.id = jo.optInt("adId");
						ri.title = jo.optString("appId");
						ri.iconUrl = jo.optString("iconUrl");
						ri.subtitle = jo.optString("appName");
						ri.url = jo.optString("pkgName");
						ri.author = jo.optString("apkUrl");
						ri.summary = jo.optString("count");
						ri.timestamp = jo.optLong("size");
						ri.tag = jo.optString("slogan");
						ri.count = jo.optInt("index");

						if (ri.url.equals(lastPkgName)) {
							ri.score = 1;
						}
						if (ApkDownloader2.isInstalled(activity, ri.url)) {
							ri.priority = 1;
						} else if (ApkDownloader2.isApkDownloaded(activity, ri.subtitle)) {
							ri.priority = 2;
						} else if (getStoredState(ri.url) == 1) {
							ri.priority = 3;
						} else {
							ri.priority = 4;
						}

						appList.add(ri);
						// Sorting after each add produces the same final order as one sort after
						// the loop, with RankedItem acting as its own comparator.
						Collections.sort(appList, new RankedItem());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				showCurrentItem();
				// Starts the background download for the top item when it is type 0.
				reportPointDown();

			}
		});

	}

	/**
	 * Copies the entry at currentIndex into the fields read by the click handler and both
	 * receivers. Button text depends on the stored state: 3 or 4 shows finished, 1 or 2 shows
	 * resume, and anything else, including -1, shows the default.
	 */
	private synchronized void showCurrentItem() {
		try {
			RankedItem item = appList.get(currentIndex);
			appId = item.title;
			activeType = item.id;
			appName = item.subtitle;
			pkgName = item.url;
			apkUrl = item.author;
			iconUrl = item.iconUrl;
			adIndex = item.count;
			String size = item.summary;
			appSize = item.timestamp;
			String slogan = item.tag;

			int state = getStoredState(pkgName);
			if (state == 3 || state == 4) {
				actionButton.setText(R.string.string_activity_optimize_deep_active_active_finish);
			} else if (state == 1 || state == 2) {
				actionButton.setText(R.string.string_activity_optimize_deep_active_resume_active);
			} else {
				actionButton.setText(R.string.string_activity_optimize_deep_active_active);

			}

			// item.summary holds the JSON "count" field; a blank value hides the download-count
			// view.
			if (size.equals("")) {
				downloadCountView.setVisibility(View.GONE);
			} else {
				downloadCountView.setVisibility(View.VISIBLE);
				downloadCountView.setText(size + "人下载");
			}

			nameView.setText(appName);
			sizeView.setText(CommonUtils.formatFileSize(appSize));
			sloganView.setText(slogan);

			if (iconUrl != null && !iconUrl.equals("")) {
				// Picasso's get() loads synchronously and may not run on the main thread, so it
				// runs on a new thread. The change button is re-enabled in every branch.
				new Thread() {
					@Override
					public void run() {
						Bitmap bitmap = null;
						try {
							bitmap = Picasso.with(activity).load(iconUrl).get();
						} catch (IOException e) {
							e.printStackTrace();
						}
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
					}
				}.start();
			} else {
				changeLayout.setEnabled(true);
			}

			// Only types 0 and 1 are reported as shown.
			if (activeType == 0) {
				StatisticsReporter.reportAppAdv(pkgName, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_ADWALL, -1);
				StatisticsReporter.reportFlowWithValues(OptimizeActiveActivity2.this, pkgName, OptType.OP_TYPE_SHOW, 1);
				StatisticsReporter.reportEvent(OptimizeActiveActivity2.this, "OPTIMIZE_ACTIVE_SELF_APP_SHOW");
			} else if (activeType == 1) {
				StatisticsReporter.reportEvent(OptimizeActiveActivity2.this, "OPTIMIZE_ACTIVE_YOUMI_APP_SHOW");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void clearState() {
	}

	private Drawable iconDrawable;

	private LinearLayout appListLayout;

	private void registerDownloadReceiver() {
		downloadReceiver = new DownloadReceiver();
		try {
			// Every event this receiver handles uses this action string; DownloadReceiver checks
			// it again.
			registerReceiver(downloadReceiver, new IntentFilter("com.mivinex.wifiplus.download.A_D"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles progress only for the shown app, matched by comparing the "APK" extra with appName.
	 */
	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null || !action.equals("com.mivinex.wifiplus.download.A_D")) {
				return;
			}
			String apkName = intent.getStringExtra("APK");

			if (apkName == null || !apkName.equals(appName)) {
				return;
			}
			try {
				int state = intent.getIntExtra("STATE", 0);
				long size = intent.getLongExtra("SIZE", 0l);
				long total = intent.getLongExtra("TOTAL", 0l);
				switch (state) {
				// STATE 0 is the download start: it records state 1.
				case 0:
					saveState(pkgName, 1);
					actionButton.setText(R.string.string_activity_optimize_active_optimizing);
					break;
				case 1:
					// Example: SIZE 5,242,880 and TOTAL 10,485,760 give 50 and "5.00M/10.00M". A
					// TOTAL of 0 makes the long division throw ArithmeticException, which the
					// catch below absorbs.
					int percent = (int) (size * 100 / total);
					progressBar.setProgress(percent);
					String p = String.format("%.2f", size / 1024.0 / 1024.0) + "M/" + String.format("%.2f", total / 1024.0 / 1024.0) + "M";

					percentView.setText(p);
					actionButton.setText(R.string.string_activity_optimize_active_optimizing);
					percentLayout.setVisibility(View.VISIBLE);
					changeLayout.setEnabled(false);
					// The change button is hidden during the download so the shown item, and with
					// it appName, cannot change while progress arrives.
					changeLayout.setVisibility(View.GONE);
					break;
				case 2:
					actionButton.setText(R.string.string_activity_optimize_active_active_now);
					actionButton.setEnabled(true);
					break;
				// STATE 3 hides the progress, restores the change button and records state 2, so
				// the next click takes the install branch.
				case 3:
					actionButton.setText(R.string.string_activity_optimize_active_active_now);
					actionButton.setEnabled(true);
					percentLayout.setVisibility(View.INVISIBLE);
					changeLayout.setEnabled(true);
					changeLayout.setVisibility(View.VISIBLE);
					saveState(pkgName, 2);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
