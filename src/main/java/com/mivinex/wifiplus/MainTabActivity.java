/*
 * Hosts four bottom tabs whose fragments are created the first time they are chosen and afterwards
 * only hidden or shown, with one fragment transaction per switch. Tab clicks, broadcasts,
 * notification extras, the weak-signal dialog and static flags on WifiSpeedFragment all end in
 * showTab. An actionShowRecommend broadcast builds a recommend panel holding a web view; the
 * handler slides it into view once page loading passes a threshold, and the back key closes it
 * before the two-press exit applies. onCreate binds views, creates the handler and shows tab 0
 * before it starts ad loading, registers the receiver and starts services and SDKs. Worker threads
 * return their results to the main thread through runOnUiThread or the handler.
 */
package com.mivinex.wifiplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.activity.NewInsideAdActivity;
import com.mivinex.wifiplus.activity.OptimizeFreeActivity;
import com.mivinex.wifiplus.activity.OptimizeMainActivity;
import com.mivinex.wifiplus.activity.RecommendWebActivity;
import com.mivinex.wifiplus.service.AlipayService;
import com.mivinex.wifiplus.service.AppInfoService;
import com.mivinex.wifiplus.service.DaemonService;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

import unnamed.AdConfigParser;
import unnamed.AdPreferences;
import unnamed.AdSelector;
import unnamed.LogoAdManager;
import unnamed.AppEntry;
import unnamed.AppListCallback;
import unnamed.DeviceInfo;
import unnamed.DisplayUtils;
import unnamed.EventDispatcher;
import unnamed.StatisticsReporter;
import unnamed.AppLog;
import unnamed.NetworkUtil;
import unnamed.PrefsStore;
import unnamed.ProgressListener;
import unnamed.SpeedTestFragment;
import unnamed.StatusBarTinter;
import unnamed.SurfingFragment;
import unnamed.ToastUtil;
import unnamed.TrafficFragment;
import unnamed.WarningDialog;
import unnamed.WifiOptimizeHelper;
import unnamed.WifiSpeedFragment;

/**
 * As a ProgressListener, onProgress treats the reported value as a tab index. As a
 * View.OnClickListener, onClick receives taps on the four tab layouts bound in bindViews.
 */
public class MainTabActivity extends MyFragmentActivity implements View.OnClickListener, ProgressListener {
	/**
	 * Uses getSimpleName, so a subclass logs under its own name.
	 */
	protected final String tag = getClass().getSimpleName();

	public static boolean firstRun = false;

	public static boolean adsEnabled = true;

	/**
	 * Each of these action strings gets its own registration in onCreate. onReceive compares the
	 * incoming action with the current value of each field.
	 */
	public static String actionSurfing = "action_surfing";

	public static String actionTraffic = "action_traffic";

	public static String actionWifi = "action_wifi";

	public static String actionShowRecommend = "action_show_recommend";

	public static String actionOpenFound = "action_open_found";

	public static String actionOpenWifiPager = "action_open_wifi_pager";

	public static String actionOpenOneKeyEnhance = "action_open_one_key_enhance";

	public static String backgroundNotification = "background_notification";
	
	/**
	 * Bundle key under which showTab passes getSignalStrength to a new WifiSpeedFragment.
	 */
	public static String signalIntensity = "signal_intensity";

	/**
	 * onCreate clears it. While it is true, every onResume calls finish().
	 */
	public static boolean exitRequested = false;

	public static boolean debugFlag = false;

	/**
	 * One instance is registered once for each action, each time with a filter holding that single
	 * action. Because it is an inner class, onReceive calls showTab on the owning activity. A
	 * receiver registered on a context runs on the main thread, which the view work in showTab
	 * needs.
	 */
	class ActionReceiver extends BroadcastReceiver {

		private Context appContext;

		public ActionReceiver(Context context) {
			appContext = context;
		}

		public void registerAction(String action) {
			IntentFilter intf = new IntentFilter();
			intf.addAction(action);
			// onCreate passes the activity as appContext, so unregisterReceiver in onDestroy
			// removes every registration of this instance.
			appContext.registerReceiver(this, intf);
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// The checks are separate ifs, but the action values differ, so at most one branch
			// matches. actionSurfing and actionOpenFound both select index 1. actionWifi and
			// actionOpenWifiPager both select index 3.
			if (intent.getAction().equals(actionSurfing)) {
				showTab(1);
			}
			if (intent.getAction().equals(actionTraffic)) {
				showTab(2);
			}
			if (intent.getAction().equals(actionWifi)) {
				showTab(3);
			}
			if (intent.getAction().equals(actionShowRecommend)) {
				showRecommendWeb(MainTabActivity.this);
			}
			if(intent.getAction().equals(actionOpenFound)){
				showTab(1);
			}
			if(intent.getAction().equals(actionOpenWifiPager)){
				showTab(3);
			}
			if(intent.getAction().equals(actionOpenOneKeyEnhance)){
				// The intent is built from the receiver's context. startActivity here belongs to
				// the enclosing activity.
				startActivity(new Intent(context, OptimizeFreeActivity.class));
			}
		}
	}

	/**
	 * Alias of this, used as the Context inside anonymous classes and worker threads.
	 */
	private Activity activity = this;

	/**
	 * These panel views are assigned again on every call to showRecommendWeb. hideRecommendWeb is
	 * reached only from listeners on that panel, so they are set by the time it runs.
	 */
	private RelativeLayout mainLayout;

	private RelativeLayout dropDownLayout;

	private RelativeLayout dropTitleLayout;

	private RelativeLayout contentLayout;

	private RelativeLayout wifiWebContainer;

	private LinearLayout surfaceLayout;

	/**
	 * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
	 * press always shows the toast.
	 */
	private long lastBackPressTime = 0;

	private FragmentManager fragmentManager;

	/**
	 * Filled lazily by showTab. Index 0 creates speedFragment, index 1 a SpeedTestFragment in
	 * surfingFragment, index 2 trafficFragment, and index 3 a SurfingFragment in wifiFragment.
	 */
	private WifiSpeedFragment speedFragment;

	private SurfingFragment wifiFragment;

	private TrafficFragment trafficFragment;

	private SpeedTestFragment surfingFragment;

	private LinearLayout tabSpeedLayout;

	private LinearLayout tabSurfingLayout;

	private LinearLayout tabTrafficLayout;

	private LinearLayout tabWifiLayout;

	private ImageView tabSpeedImg;

	private ImageView tabSurfingImg;

	private ImageView tabTrafficImg;

	private ImageView tabWifiImg;

	private TextView tabSpeedTxt;

	private TextView tabSurfingTxt;

	private TextView tabTrafficTxt;

	private TextView tabWifiTxt;

	private View findRedTipView;

	private TextView dropTitleText;

	/**
	 * Read from the start intent in onCreate. It stays 0 when the extra is absent.
	 */
	private int showDailyRecommend;

	/**
	 * Built in onCreate and started 5 seconds later, once the auto-popup time has been added as an
	 * extra.
	 */
	private Intent daemonIntent;

	/**
	 * Assigned in onCreate before loadAdsInBackground starts its thread, so the worker sees the
	 * listener.
	 */
	public AppListCallback adListener;

	/**
	 * Set to true by the handler after it shows the panel. A rebuild, the close button and the
	 * back key set it to false. onProgressChanged checks it, so each panel sends its show message
	 * only once.
	 */
	private boolean recommendShown = false;

	/**
	 * Makes checkWeakWifi run once per activity instance, on the first window focus.
	 */
	private boolean weakWifiChecked = false;

	/**
	 * It is final with a constant initializer, so it is a constant expression and can serve as a
	 * case label in handleMessage.
	 */
	private final int showRecommendMessage = 1;

	private View customView;

	/**
	 * A new instance is created each time showRecommendWeb runs. It is null before the first
	 * panel, which is why loadAdsInBackground checks it.
	 */
	private CustomWebView recommendWebView;

	/** The page of the inside ad that loadAdsInBackground picked; a panel built later loads it too. */
	private String insideAdUrl;

	/**
	 * Created in initHandler, which runs from onCreate, so it is bound to the main looper.
	 */
	private Handler handler;

	private ViewGroup webViewHolder;

	/**
	 * Index last passed to showTab. onClick compares with it to ignore taps on the tab already
	 * shown.
	 */
	private int currentTab = 0;

	private ActionReceiver actionReceiver;

	/**
	 * The lock is on the class. commit() writes synchronously, and its result is not checked.
	 */
	public static synchronized void saveFirstOpenNoAdFlag(Context context, int index) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt("FIRST_OPEN_NO_AD_FLAG", index).commit();
	}

	// 是否为第一次启动
	public static synchronized void saveFirstOpenApp(Context context, boolean value) {
		// onDestroy stores false here, so the flag is false once any instance of the activity has
		// been destroyed.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean("is_first_open_app", value).commit();
	}

	public static synchronized boolean isFindRedTipShow(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true when nothing has been saved. Tapping the surfing tab saves false.
		return preferences.getBoolean("FIND_RED_TIP_SHOW", true);
	}

	public static synchronized void saveFindRedTipShow(Context context, boolean isShow) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean("FIND_RED_TIP_SHOW", isShow).commit();
	}

	public static synchronized void saveAdOpenDate(Context context, int day) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt("AD_OPEN_DATE", day).commit();
	}

	private void showWeakWifiDialog(final Context context) {
		// The buttons are looked up through the dialog window after setContentView, because the
		// layout exists only from that point.
		final WarningDialog dialog = new WarningDialog(context, R.style.DialogTheme);
		dialog.setContentView(R.layout.layout_weak_wifi_msg);

		TextView tv_ok = (TextView) dialog.getWindow().findViewById(R.id.tv_ok);
		TextView tv_cannel = (TextView) dialog.getWindow().findViewById(R.id.tv_cannel);

		// The dialog is shown before the listeners are attached. Both steps run on the main
		// thread, so no click can be handled in between.
		dialog.show();
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainTabActivity.this.showTab(3);
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});

		tv_cannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Hides only fragments that have been created. showTab then shows or adds the chosen one in
	 * the same transaction, so one fragment is visible after the commit.
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		if (speedFragment != null)
			transaction.hide(speedFragment);
		if (wifiFragment != null)
			transaction.hide(wifiFragment);
		if (trafficFragment != null)
			transaction.hide(trafficFragment);
		if (surfingFragment != null)
			transaction.hide(surfingFragment);
	}

	private void checkDaySign() {
		PrefsStore.recordAppStoreDate(activity);
		// 跨日时重置签到状态
		int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// Compares day-of-year numbers. For example, a last sign on day 45 and a current day of 46
		// reset DID_FINISH_DAY_SIGN to false and store 46. On day 45 itself nothing changes.
		int lastSignDay = PrefsStore.getSignClickStatsTime(activity);
		if (lastSignDay != dayOfYear) {
			PrefsStore.setBoolean(activity, "DID_FINISH_DAY_SIGN", false);
			PrefsStore.setSignClickStatsTime(activity, dayOfYear);
		}
	}

	private void checkWeakWifi() {
		// Only a Wi-Fi network is checked. The signal level is read on a worker thread, and the
		// dialog is posted back to the UI thread.
		if (NetworkUtil.getNetworkType(this) == NetworkUtil.TYPE_WIFI) {
			new Thread() {
				@Override
				public void run() {
					int signalLevel = NetworkUtil.getSignalLevel();
					// A level of 3 or lower counts as weak. For example, a level of 2 posts the
					// dialog and a level of 4 does nothing.
					if (signalLevel <= 3) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Focus is checked again on the UI thread, so no dialog appears if
								// another window gained focus while the level was being read.
								if (MainTabActivity.this.hasWindowFocus())
									MainTabActivity.this.showWeakWifiDialog(MainTabActivity.this.activity);
							}
						});
					}
				}

			}.start();
		}
	}

	/**
	 * Sets all four tabs to the normal text colour and the _n icons. showTab then highlights the
	 * chosen tab.
	 */
	private void resetTabColors() {
		tabSpeedTxt.setTextColor(getResources().getColor(R.color.tab_bottom_txt_normal));
		tabSurfingTxt.setTextColor(getResources().getColor(R.color.tab_bottom_txt_normal));
		tabTrafficTxt.setTextColor(getResources().getColor(R.color.tab_bottom_txt_normal));
		tabWifiTxt.setTextColor(getResources().getColor(R.color.tab_bottom_txt_normal));

		tabSpeedImg.setImageResource(R.drawable.tab_01_n);
		tabSurfingImg.setImageResource(R.drawable.tab_05_n);
		tabTrafficImg.setImageResource(R.drawable.tab_03_n);
		tabWifiImg.setImageResource(R.drawable.tab_02_n);
	}

	/**
	 * Must run before showTab, because resetTabColors uses these views. The web container starts
	 * hidden and becomes visible only when the handler receives showRecommendMessage.
	 */
	protected void bindViews() {
		tabSpeedLayout = (LinearLayout) findViewById(R.id.tab_speed);
		tabSpeedLayout.setOnClickListener(this);
		tabSurfingLayout = (LinearLayout) findViewById(R.id.tab_surfing);
		tabSurfingLayout.setOnClickListener(this);
		tabTrafficLayout = (LinearLayout) findViewById(R.id.tab_traffic);
		tabTrafficLayout.setOnClickListener(this);
		tabWifiLayout = (LinearLayout) findViewById(R.id.tab_wifi);
		tabWifiLayout.setOnClickListener(this);

		tabSpeedImg = (ImageView) findViewById(R.id.tab_speed_img);
		tabSurfingImg = (ImageView) findViewById(R.id.tab_surfing_img);
		tabTrafficImg = (ImageView) findViewById(R.id.tab_traffic_img);
		tabWifiImg = (ImageView) findViewById(R.id.tab_wifi_img);
		tabSpeedTxt = (TextView) findViewById(R.id.tab_speed_txt);
		tabSurfingTxt = (TextView) findViewById(R.id.tab_surfing_txt);
		tabTrafficTxt = (TextView) findViewById(R.id.tab_traffic_txt);
		tabWifiTxt = (TextView) findViewById(R.id.tab_wifi_txt);

		findRedTipView = findViewById(R.id.view_find_red_tip);

		wifiWebContainer = (RelativeLayout) findViewById(R.id.wifi_web);
		wifiWebContainer.setVisibility(View.GONE);
	}

	/**
	 * Must run on the main thread after bindViews. An index outside 0 to 3 hides every fragment
	 * and leaves every tab unhighlighted, yet currentTab still takes that index.
	 */
	public void showTab(int index) {
		resetTabColors();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFragments(transaction);
		currentTab = index;
		switch (index) {
			case 0:
				tabSpeedTxt.setTextColor(getResources().getColor(R.color.tab_bottom_txt_select));
				tabSpeedImg.setImageResource(R.drawable.tab_01_h);
				if (speedFragment == null) {
					// The signal argument is read only when the fragment is created. Later visits
					// show the same fragment with its first value.
					speedFragment = new WifiSpeedFragment();
					Bundle bundle = new Bundle();
					bundle.putInt(signalIntensity, getSignalStrength());
					speedFragment.setArguments(bundle);
					speedFragment.setTabSwitcher(this);
					transaction.add(R.id.tab_content, speedFragment);
				} else
					transaction.show(speedFragment);
				// Only tab 0 gets this visibility hint, and it gets it on every visit.
				speedFragment.setUserVisibleHint(true);
				break;
			case 1:
				tabSurfingTxt.setTextColor(getResources().getColor(R.color.tab_bottom_txt_select));
				tabSurfingImg.setImageResource(R.drawable.tab_05_h);
				if (surfingFragment == null) {
					surfingFragment = new SpeedTestFragment();
					transaction.add(R.id.tab_content, surfingFragment);
				}
				else
					transaction.show(surfingFragment);
				break;
			case 2:
				tabTrafficTxt.setTextColor(getResources().getColor(R.color.tab_bottom_txt_select));
				tabTrafficImg.setImageResource(R.drawable.tab_03_h);
				if (trafficFragment == null) {
					trafficFragment = new TrafficFragment();
					transaction.add(R.id.tab_content, trafficFragment);
				} else
					transaction.show(trafficFragment);
				break;
			case 3:
				tabWifiTxt.setTextColor(getResources().getColor(R.color.tab_bottom_txt_select));
				tabWifiImg.setImageResource(R.drawable.tab_02_h);
				if (wifiFragment == null) {
					wifiFragment = SurfingFragment.newInstance(false, 0);
					transaction.add(R.id.tab_content, wifiFragment);
				} else
					transaction.show(wifiFragment);
				break;
		}
		// Lets the commit go through after state has been saved, for example when a broadcast
		// arrives while the activity is stopped. The hide and show changes may then be missing
		// after the activity is restored.
		transaction.commitAllowingStateLoss();
	}
	
	
	public int getSignalStrength() {  
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi RSSI in dBm is negative, so the absolute value grows as the signal weakens. For
		// example, -65 dBm gives 65.
		int rssi = wifiManager.getConnectionInfo().getRssi();
		return Math.abs(rssi);
	}

	@Override
	public void onProgress(int progress) {
		// The progress value is used directly as a tab index, with the same range rules as
		// showTab.
		showTab(progress);
	}

	/**
	 * Removes the half-screen bottom margin set in showRecommendWeb and hides the drop-down parts.
	 * The container stays visible and recommendShown does not change, unlike with the close button
	 * or the back key.
	 */
	public void hideRecommendWeb() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		contentLayout.setLayoutParams(params);
		dropDownLayout.setVisibility(View.GONE);
		dropTitleLayout.setVisibility(View.GONE);
		if (surfaceLayout != null) {
			surfaceLayout.setVisibility(View.GONE);
		}
	}

	public void refreshSpeedFragment() {
		if (speedFragment != null) {
			speedFragment.loadSpecialAd(activity);
		}
	}

	private void showRecommendWeb(final Context context) {
		// Reset so that onProgressChanged of the new web view can send the show message again.
		recommendShown = false;
		// Removes the previous panel so that repeated broadcasts do not stack panels in the
		// container.
		wifiWebContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		final View dialog = inflater.inflate(R.layout.dialog_recommend_web, null);
		mainLayout = (RelativeLayout) dialog.findViewById(R.id.main);
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideRecommendWeb();
			}
		});
		dropDownLayout = (RelativeLayout) dialog.findViewById(R.id.layout_drop_down);
		dropDownLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideRecommendWeb();
			}
		});
		dropTitleLayout = (RelativeLayout) dialog.findViewById(R.id.layout_drop_title);

		RelativeLayout topLayout = (RelativeLayout) dialog.findViewById(R.id.layout_top);
		topLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideRecommendWeb();
			}
		});

		contentLayout = (RelativeLayout) dialog.findViewById(R.id.layout_content);
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// The bottom margin of half the screen height keeps the content in the top half. For
		// example, a screen height of 1920 px gives a margin of 960 px.
		contentParams.setMargins(0, 0, 0, DeviceInfo.screenHeight / 2);
		contentLayout.setLayoutParams(contentParams);

		dropTitleText = (TextView) dialog.findViewById(R.id.tv_drop_title);
		if (RecommendWebActivity.adTitle != null) {
			dropTitleText.setText(RecommendWebActivity.adTitle);
		}

		LinearLayout close = (LinearLayout) dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wifiWebContainer != null) {
					wifiWebContainer.setVisibility(View.GONE);
					recommendShown = false;
				}
			}
		});
		RelativeLayout loadingLayout = (RelativeLayout) dialog.findViewById(R.id.recommend_load);
		RelativeLayout.LayoutParams loadParams = (RelativeLayout.LayoutParams) loadingLayout
				.getLayoutParams();
		// Half the screen height minus 40 dp. For example, 1920 px at 3 px per dp gives 960 - 120
		// = 840 px.
		loadParams.height = (DeviceInfo.screenHeight / 2) - DisplayUtils.dipToPx(context, 40.0F);
		loadingLayout.setLayoutParams(loadParams);
		loadingLayout.setVisibility(View.GONE);
		dialog.findViewById(R.id.v_load);

		webViewHolder = (ViewGroup) dialog.findViewById(R.id.recommend_webview);

		surfaceLayout = (LinearLayout) dialog.findViewById(R.id.surface);
		// The empty click listener makes the surface consume clicks. Without it, taps would pass
		// to the views underneath.
		surfaceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// ACTION_DOWN collapses the panel. Returning false lets the view's own touch handling run,
		// and that handling delivers the empty click above.
		surfaceLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event != null) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							hideRecommendWeb();
							break;
					}
				}
				return false;
			}
		});

		recommendWebView = new CustomWebView(context);

		webViewHolder.addView(recommendWebView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		recommendWebView.setWebViewClient(new RecommendWebViewClient());
		recommendWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
				// When a custom view is already set, the page is told at once that its full-screen
				// view is hidden. Otherwise the request is ignored.
				if (customView != null) {
					callback.onCustomViewHidden();
				}
			}

			// 这个方法在视频播放退出全屏的时候被调用
			@Override
			public void onHideCustomView() {
				if (customView == null) {
					return;
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Once progress reaches 3 of 100, network images are unblocked and the show
				// message is sent, once while it waits. The handler sets recommendShown only after
				// it has shown the panel.
				if (newProgress >= 3) {
					recommendWebView.getSettings().setBlockNetworkImage(false);
					if (!recommendShown && !handler.hasMessages(showRecommendMessage)) {
						handler.sendEmptyMessage(showRecommendMessage);
						AppLog.info(tag, "url finish");
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});
		// JavaScript, DOM storage, databases and the app cache are turned on. Their paths are
		// private app directories, because mode 0 is MODE_PRIVATE.
		WebSettings settings = recommendWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(false);
		settings.setLoadWithOverviewMode(true);

		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		settings.setAppCachePath(context.getDir("appcache", 0).getPath());
		settings.setDatabasePath(context.getDir("databases", 0).getPath());
		settings.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until onProgressChanged sees a progress of 3 or more.
		settings.setBlockNetworkImage(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The panel is added while the container is still GONE. It appears only when the handler
		// receives showRecommendMessage.
		wifiWebContainer.addView(dialog, params);
		AppLog.info(tag, "add webview");
		// When both URLs are set, both loadUrl calls run in order, and the later insideAdUrl load
		// takes over the web view.
		if (RecommendWebActivity.adUrl != null) {
			recommendWebView.loadUrl(RecommendWebActivity.adUrl);
			AppLog.info(tag, "request url");
		}
		if (insideAdUrl != null) {
			recommendWebView.loadUrl(insideAdUrl);
		}
	}

	/**
	 * Keeps every navigation inside the web view, since shouldOverrideUrlLoading returns false,
	 * and cancels any load that reports an SSL error.
	 */
	class RecommendWebViewClient extends WebViewClient {

		private RecommendWebViewClient() {
		}

		// 该方法传回了错误码，根据错误码可以得知是哪种错误
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 加载完毕

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// ssl证书验证错误,取消加载
			try {
				handler.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both listeners return false, so the web view's default touch and long-press handling still
	 * run. drawChild logs whether the X5 core or the system core renders, once for every child
	 * drawn.
	 */
	class CustomWebView extends WebView implements View.OnTouchListener {
		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		};

		public CustomWebView(Context context) {
			super(context);
			try {
				setOnTouchListener(this);
				setOnLongClickListener(longClickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
			boolean value = super.drawChild(canvas, child, drawingTime);
			try {
				// A non-null X5 extension means the X5 core is active, which is the only case in
				// which its version is logged.
				if (getX5WebViewExtension() != null) {
					AppLog.info(tag, "X5 Core:" + getQQBrowserVersion());
				} else {
					AppLog.info(tag, "Sys Core");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event != null) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
				}
			}
			return false;
		}
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case showRecommendMessage:
						// The container is made visible first, then slides down from minus half
						// the screen height to 0 over 300 ms, slowing as it goes. For example, a
						// 1920 px screen starts the slide at -960.
						wifiWebContainer.setVisibility(View.VISIBLE);
						ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(wifiWebContainer,
								"translationY", -DeviceInfo.screenHeight / 2, 0);
						translationYAnim.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// The dim background is set only once the slide ends. Alpha 0x30
								// is 48 of 255, about 19 percent black.
								mainLayout.setBackgroundColor(Color.argb(0x30, 0x00, 0x00, 0x00));
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
						translationYAnim.setInterpolator(new DecelerateInterpolator());
						translationYAnim.setDuration(300);
						translationYAnim.start();
						// The URL is saved and the show events are reported each time a panel is
						// revealed.
						RecommendWebActivity.saveRecommendWebUrl(activity, RecommendWebActivity.adUrl);

						StatisticsReporter.reportEvent(activity, "WIFI_DAILY_RECOMMEND_SHOW");// 推荐banner出现
						StatisticsReporter.reportAdvEvent(RecommendWebActivity.adId, 1, 6);
						StatisticsReporter
								.reportFlowWithValues(activity, RecommendWebActivity.adId, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_RECOMMEND_WEB);

						// Set last, on the main thread. From here on, onProgressChanged sends no
						// further show message for this panel.
						recommendShown = true;
						break;
				}
			}
		};
	}

	private void loadSpeedFragmentData() {
		// Runs only while infoflowEnabled is true. It uses the static bannerAds when it has
		// entries and otherwise collects them on a worker thread. speedFragment is non-null here,
		// because onCreate shows tab 0 before any onResume.
		if (LogoAdManager.infoflowEnabled) {
			if (WifiSpeedFragment.bannerAds.size() > 0) {
				speedFragment.loadBannerAds();
			} else {
				new Thread() {
					@Override
					public void run() {
						try {
							LogoAdManager.collectBannerAds(activity);
							// loadBannerAds is posted through the main-thread handler because it
							// touches the fragment's views.
							handler.post(new Runnable() {

								@Override
								public void run() {
									speedFragment.loadBannerAds();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	private void loadAdsInBackground() {
		new Thread() {
			@Override
			public void run() {
				try {
					List<AppEntry> appEntries = AdConfigParser.getNewInsideAds(activity);
					for (int i = 0; appEntries != null && i < appEntries.size(); i++) {
						AppEntry info = appEntries.get(i);
						// Entries with uid 3 are appended to the static videoAds list and set
						// hasVideoAd.
						if (info != null && info.uid == 3) {
							NewInsideAdActivity.hasVideoAd = true;
							NewInsideAdActivity.videoAds.add(info);
						}
						if(info!=null){
							if(!TextUtils.isEmpty(info.tag)){
								// fetch() only warms Picasso's cache with the image at info.tag.
								// No view is bound to it.
								Picasso.with(activity).load(info.tag).fetch();
							}
						}
					}
					if (adListener != null) {
						// Runs on the worker thread, so the listener from onCreate stores the list
						// in NewInsideAdActivity.ads from that thread.
						adListener.onAppsLoaded(appEntries);
					}
					// Picks from videoAds using the saved order. A null result leaves insideAdUrl
					// unchanged.
					final AppEntry insideAd = AdSelector.selectAd(NewInsideAdActivity.videoAds,
							AdPreferences.getNewInsideAdOrder(activity));
					// The web view exists only once the recommend panel has been shown, and it is
					// used on the main thread; a panel shown later loads the kept page itself.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (insideAd != null) {
								insideAdUrl = insideAd.label;
								if (recommendWebView != null) {
									recommendWebView.loadUrl(insideAdUrl);
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("获取数据失败" + e.getMessage());
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		daemonIntent = new Intent(this, DaemonService.class);
		// The Handler is created on the main thread. The daemon service starts 5000 ms later,
		// carrying the infoflow auto-popup time.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				String autoPopupTime = LogoAdManager.getInfoflowAutoPopupTime(activity);
				daemonIntent.putExtra("INFOFLOW_AUTO_POPUP_TIME", autoPopupTime);
				startService(daemonIntent);
			}
		}, 5 * 1000);
		Intent intent = new Intent(this, AlipayService.class);
		startService(intent);
		// Cleared so that the onResume of this new instance does not finish it at once.
		exitRequested = false;
		StatusBarTinter tinter = new StatusBarTinter(this);
		tinter.setTranslucent(true);
		tinter.setTintColor(R.color.bg_main_color);
		fragmentManager = getSupportFragmentManager();
		checkDaySign();

		Intent startIntent = getIntent();
		if (startIntent.hasExtra("showDailyRecommend")) {
			showDailyRecommend = startIntent.getIntExtra("showDailyRecommend", 0);
		}

		// bindViews must come before showTab(0), and initHandler before anything can send
		// showRecommendMessage.
		bindViews();
		initHandler();
		showTab(0);

		// Assigned before loadAdsInBackground so that the worker thread finds a listener to call.
		adListener = new AppListCallback() {
			@Override
			public void onAppsLoaded(List<AppEntry> appEntries) {
				NewInsideAdActivity.ads = appEntries;
			}
		};
		loadAdsInBackground();
		actionReceiver = new ActionReceiver(this);
		actionReceiver.registerAction(actionSurfing);
		actionReceiver.registerAction(actionTraffic);
		actionReceiver.registerAction(actionWifi);
		actionReceiver.registerAction(actionShowRecommend);
		actionReceiver.registerAction(actionOpenFound);
		actionReceiver.registerAction(actionOpenWifiPager);
		actionReceiver.registerAction(actionOpenOneKeyEnhance);

		SharedPreferences preferences = getSharedPreferences("update", Context.MODE_PRIVATE);
		int index = preferences.getInt("index", 0);
		// Only an index of 1 in the "update" preferences writes FIRST_OPEN_NO_AD_FLAG. Any other
		// value leaves that flag unchanged.
		if (index == 1) {
			saveFirstOpenNoAdFlag(activity, 1);
		}

		// Posted, so the update check runs after onCreate returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateAgent.update(MainTabActivity.this);
			}
		});

		LogoAdManager.gameGuideEnabled = true;

		// The auto action time is initialised only while it is still 0.
		if (OptimizeMainActivity.getAutoActionTime(MainTabActivity.this) == 0) {
			OptimizeMainActivity.setAutoActionTime(MainTabActivity.this, System.currentTimeMillis());
		}

		WifiOptimizeHelper.setOptimizeState(MainTabActivity.this, false);

		long currentTimeMillis = System.currentTimeMillis();
		// 1800000 ms is 30 minutes. For example, a stored optimize time 31 minutes old is replaced
		// with the current time, while one 10 minutes old is kept.
		if (currentTimeMillis - WifiOptimizeHelper.getOptimizeTime(MainTabActivity.this) > 1800000) {
			WifiOptimizeHelper.setOptimizeState(MainTabActivity.this, false);
			WifiOptimizeHelper.setOptimizeTime(MainTabActivity.this, currentTimeMillis);
		}

		PushAgent mPushAgent = PushAgent.getInstance(activity);

		PushAgent.getInstance(activity).onAppStart();

		mPushAgent.enable();
		// The registration callback only logs the device token it receives.
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String token) {
				AppLog.info("device_token", token);
			}
		});

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		
		StatisticsReporter.reportEvent(this, "MAIN_YH_SHOW");
		
		Intent appInfoIntent = new Intent(this, AppInfoService.class);
		// AppInfoService is started with the action "install_apps".
		appInfoIntent.setAction("install_apps");
		startService(appInfoIntent);

		AdPreferences.setWifiSafeOpen(this,false);
	}

	@Override
	protected void onDestroy() {
		// Unregisters every action, because each registerAction call registered the same receiver
		// instance.
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}

		LogoAdManager.gameGuideEnabled = false;
		saveFirstOpenApp(MainTabActivity.this, false);
		// Drops any pending show message and posted runnable so that none runs after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (wifiWebContainer != null && wifiWebContainer.getVisibility() == View.VISIBLE) {
				String url = recommendWebView.getUrl();
				// If the page has moved away from adUrl, back steps through the web view's history
				// first. When the URL equals adUrl or is null, the panel closes and its web view
				// is destroyed.
				if (url != null && !url.equals(RecommendWebActivity.adUrl)) {
					if (recommendWebView.canGoBack()) {
						recommendWebView.goBack();
					} else {
						recommendShown = false;
						wifiWebContainer.setVisibility(View.GONE);
						if (recommendWebView != null) {
							recommendWebView.destroy();
						}
					}
				} else {
					recommendShown = false;
					wifiWebContainer.setVisibility(View.GONE);
					if (recommendWebView != null) {
						recommendWebView.destroy();
					}
				}
			} else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				ToastUtil.show(MyApplication.getInstance(), getResources().getString(
						R.string.string_activity_main_tab_exit_msg));
				lastBackPressTime = System.currentTimeMillis();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that onResume reads the notification extra of the newest
		// intent.
		setIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getIntent().getExtras();
	}

	/**
	 * The weak Wi-Fi check waits for the first window focus: a device gives it after the first
	 * frame, so a check started in onCreate posted its dialog before there was focus to show it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !weakWifiChecked) {
			weakWifiChecked = true;
			checkWeakWifi();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppsFlyerLib.getInstance().setGCMProjectNumber(this, "YOUR_GCM_PROJECT_NUMBER");
		AppsFlyerLib.getInstance().setImeiData(DeviceInfo.imei);
		String androidId = Settings.System.getString(getContentResolver(), "android_id");
		AppLog.info(tag, "android id is :" + androidId);
		AppsFlyerLib.getInstance().setAndroidIdData(androidId);
		AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		AdPreferences.setFirstOpenApp(this,false);
		loadSpeedFragmentData();
		// previousLevelA is reset to -1 after one switch to index 1. previousLevelB is not reset,
		// so every resume shows index 3 while it stays 1.
		if (WifiSpeedFragment.previousLevelA == 1) {
			StatisticsReporter.reportEvent(this, "SURFING_SHOW_FROM_RECOMMEND_NEWS");
			showTab(1);
			WifiSpeedFragment.previousLevelA = -1;
		}
		if (WifiSpeedFragment.previousLevelB == 1) {
			showTab(3);
		}
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("notification_intent")) {
			// 101 opens OptimizeFreeActivity, 102 and 103 show index 3, 104 shows index 0 and 105
			// shows index 1. Other values do nothing.
			switch (intent.getIntExtra("notification_intent", 0)) {
				case 101:
					startActivity(new Intent(this, OptimizeFreeActivity.class));
					break;
				case 102:
					showTab(3);
					break;
				case 103:
					showTab(3);
					break;
				case 104:
					showTab(0);
					break;
				case 105:
					showTab(1);
					break;
				default:
					break;
			}
			// The extra is overwritten with 0 instead of being removed, so later resumes reach the
			// default case.
			intent.putExtra("notification_intent", 0);
		}

		if (exitRequested) {
			finish();
		}

		Log.e("endTime", "endTime");
	}

	private void refreshIfVisible() {
		// Refreshes the speed fragment only while Wi-Fi is connected.
		if (NetworkUtil.isWifiConnected(this)) {
			refreshSpeedFragment();
		}
	}

	@Override
	protected void onStop() {
		// Events are dispatched before the activity finishes stopping.
		EventDispatcher.dispatch(getApplicationContext());
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		// A tap on the tab already shown is ignored, so show and click events are reported only
		// when the tab changes. The speed tab also scrolls to the top and refreshes, and the
		// surfing tab saves the red tip as seen.
		switch (view.getId()) {
			case R.id.tab_speed:
				if (currentTab != 0) {
					showTab(0);
					if (speedFragment != null) {
						speedFragment.scrollToTop();
					}
					refreshIfVisible();
					StatisticsReporter.reportEvent(this, "MAIN_YH_SHOW");
					StatisticsReporter.reportEvent(this, "MAIN_YH_CLICK");
				}
				break;
			case R.id.tab_surfing:
				if (currentTab != 1) {
					showTab(1);
					saveFindRedTipShow(this, false);
					StatisticsReporter.reportEvent(this, "MAIN_SURFING_SHOW");
					StatisticsReporter.reportEvent(this, "MAIN_SURFING_CLICK");
				}
				break;
			case R.id.tab_traffic:
				if (currentTab != 2) {
					showTab(2);
					StatisticsReporter.reportEvent(this, "MAIN_TRAFFIC_SHOW");
					StatisticsReporter.reportEvent(this, "MAIN_TRAFFIC_CLICK");
				}
				break;
			case R.id.tab_wifi:
				if (currentTab != 3) {
					showTab(3);
					StatisticsReporter.reportEvent(this, "MAIN_WIFI_SHOW");
					StatisticsReporter.reportEvent(this, "MAIN_WIFI_CLICK");
				}
				break;
		}
	}

}
