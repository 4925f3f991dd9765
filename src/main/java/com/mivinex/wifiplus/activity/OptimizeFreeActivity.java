/*
 * Runs a timed, animated Wi-Fi "optimize" sequence and then shows a results page built from score,
 * ad and content panels. Steps advance through handleMessage on the handler: safe steps first,
 * then four protect steps, then net-check steps that list installed apps split by isRunning, and
 * finally the target score is shown and saved. The launch source read in onCreate sets the
 * starting signal and score and decides whether Wi-Fi reconnect or switch steps come first; on
 * those paths WifiStateReceiver and delayed timers decide when startOptimize runs. The static
 * helpers keep the last optimize time, the current score and the added score in default
 * SharedPreferences, and isOptimizeExpired uses that time to choose between running the sequence
 * and showing the stored result at once. Recommend ads, videos and pictures load off the UI thread
 * and post their views back to it.
 */
package com.mivinex.wifiplus.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.squareup.picasso.Picasso;
import com.mivinex.wifiplus.MainTabActivity;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;
import com.mivinex.wifiplus.view.CircleProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import unnamed.LogoAdManager;
import unnamed.HardwareActionHelper;
import unnamed.DeviceInfo;
import unnamed.StatisticsReporter;
import unnamed.CommonUtils;
import unnamed.WifiHelper;
import unnamed.OptimizeFreeAdapter;
import unnamed.ApkDownloader;
import unnamed.BackgroundExecutor;
import unnamed.WifiSpeedFragment;
import unnamed.AccountInfo;
import unnamed.InstalledAppInfo;
import unnamed.ContactInfo;
import unnamed.ScoredItem;
import unnamed.DataLoadCallback;
import unnamed.HotRecommendAdView;
import unnamed.InstalledAppLister;
import unnamed.WifiPasswordDialog;
import unnamed.WifiOptimizeHelper;
import unnamed.BeautyListLoader;
import unnamed.VideoListLoader;
import unnamed.PrefsStore;
import unnamed.AppLog;
import unnamed.AdConfigParser;
import unnamed.DisplayUtils;
import unnamed.AdPreferences;
import unnamed.StatusBarTinter;
import unnamed.ToastUtil;
import unnamed.WifiConnector;

public class OptimizeFreeActivity extends MyActivity {
	/**
	 * Used as launchSource when the launching intent has no optimize-type extra, and compared
	 * against it wherever the notification path must act like the normal path.
	 */
	public static String notificationSourceTag = "optimize_from_notification";
	/**
	 * Static and set in onCreate, where a null extra is replaced by notificationSourceTag, so the
	 * many equals calls on it never meet null.
	 */
	private static String launchSource = "";
	private LinearLayout backLayout;
	private CircleProgressView progressView;
	private RelativeLayout topTitleLayout, startLayout;
	private ScrollView scrollView;
	private LinearLayout contentLayout, netCheckLayout, checkWifiLayout;
	private RelativeLayout[] stepLayouts, netStepLayouts, protectLayouts;
	private TextView connectTipsText, unconnectTipsText, cancelText;
	private RecyclerView connectRecycler, unconnectRecycler;
	private OptimizeFreeAdapter connectAdapter, unconnectAdapter;
	private RotateAnimation rotateAnimation;
	private ImageView[] stepImages, netStepImages, protectImages;
	private WifiManager wifiManager;
	private WifiHelper wifiChecker;
	private WifiStateReceiver wifiReceiver;
	private String lastSsid;
	/**
	 * wifiReady becomes true 3 s after start on the reset and select paths; the receiver acts on
	 * the first broadcast that finds it true and clears it, so only one broadcast ever triggers a
	 * reconnect.
	 */
	private boolean wifiReady, wifiEventReceived;
	private List<WifiConfiguration> savedWifiConfigs;
	private String currentSsid;
	private WifiConnector wifiConnector;
	/**
	 * Boxed flags assigned in onCreate and the receiver; optimizeStarted guards every delayed
	 * startOptimize call so the sequence starts at most once.
	 */
	private Boolean switchPending, reconnectPending, optimizeStarted;
	private RelativeLayout protectLayout;
	private View protectLoadView;
	private ImageView protectStateImage, connectWifiImage;
	private RelativeLayout connectWifiLayout;
	private TextView percentText, titleText;
	private AnimationDrawable checkAnimation;
	private ImageView checkAnimationImage;
	private ScrollView completeScroll;
	private RelativeLayout deepItem, makeMoneyItem, foundItem, worstNetItem;
	private LinearLayout appItem, netItem, connectNetLayout, newsItem, wifiItem, newsMoreLayout;
	private RelativeLayout trafficItem;
	private TextView speedButton, makeMoneyButton, netTipsText;
	private LinearLayout scrollerLayout;
	/**
	 * signalScore is refreshed by updateSignalScore; randomScore is redrawn from it by
	 * msgRedrawScore while no optimize is recorded.
	 */
	public static int randomScore, signalScore;
	private static float signalStrength;
	/**
	 * currentScore is the score at launch, from WifiSpeedFragment or the intent (default 40);
	 * lastScore is reset to 0 in onCreate and is the lower bound for generateStepTimes.
	 */
	private static int currentScore, lastScore;
	/**
	 * Copied from WifiSpeedFragment.addScore in onCreate and shown and saved as the final score.
	 */
	public static int targetScore;
	private final double scoreFactor = 0.5;
	/**
	 * Delays in ms, indexed by step: four protect steps at 2000 ms each.
	 */
	private final int[] protectStepDelays = { 2000, 2000, 2000, 2000 };
	/**
	 * Used as the safe-step delays on the normal and notification paths, one entry for each of the
	 * three safe steps.
	 */
	private final int[] netStepDelays = { 1000, 1500, 2000 };
	/**
	 * Used as the safe-step delays on the reset and select paths, one entry for each of the five
	 * steps that setWifiSwitchViews lays out.
	 */
	private final int[] safeStepDelays = { 50, 2000, 1000, 1500, 2000 };
	/**
	 * The what codes that handleMessage switches on.
	 */
	private final int msgNextStep = 0, msgNetStep = 1, msgAddConnectedApp = 2, msgAddUnconnectedApp = 3,
			msgShowFinishItem = 4, msgRedrawScore = 5, msgShowConnectedApps = 6, statusEight = 8;
	private final int signalGoodThreshold = 50, signalMidThreshold = 60, signalHighThreshold = 80;
	/**
	 * A one-element placeholder until onCreate loads the eight titles that updateOptimizingText
	 * and the first net step index into.
	 */
	private String[] optimizeItemTitles = new String[] { "" };
	/**
	 * connectedApps and unconnectedApps hold the full split from the app listing; the two Shown
	 * lists back the adapters and grow one app per msgAdd message.
	 */
	private List<InstalledAppInfo> connectShownApps = new ArrayList<InstalledAppInfo>(),
			unconnectShownApps = new ArrayList<InstalledAppInfo>(), connectedApps = new ArrayList<InstalledAppInfo>(),
			unconnectedApps = new ArrayList<InstalledAppInfo>();
	/**
	 * Phase flags for the step chain: safe steps, then protect steps, then net steps; exitOptimize
	 * clears the safe and net ones.
	 */
	private boolean safeStepsRunning = false, netPhaseRunning = false, protectPhaseStarted = false;
	private int safeStepIndex = 0, netStepIndex = 0, protectStepIndex = 0;
	private static float initialScore;
	/**
	 * Finish-page items in the order msgShowFinishItem fades them in; initViews fills it and
	 * refreshFinishState removes or appends items.
	 */
	private List<View> visibleItems = new ArrayList<View>();
	/**
	 * Cursor into visibleItems, reset by showFinishPage.
	 */
	private int finishItemIndex = 0;
	/**
	 * appsLoaded marks that the worker-thread listing has finished, even when it found nothing.
	 */
	private boolean appsLoaded = false, connectScrollEnabled = true, unconnectScrollEnabled = true;
	/**
	 * Read by loadNearbyWifi, which shows at most its first three entries, and scanned by
	 * findBestHotspotScore.
	 */
	private List<ScoredItem> wifiHotspots = new ArrayList<ScoredItem>();
	/**
	 * Sorted step values rebuilt by generateStepTimes on every startOptimize.
	 */
	private List<Integer> stepTimes = new ArrayList<Integer>();
	/**
	 * listCount counts icons added across both grids; lastScrollRow is the row at which the grid
	 * last moved the scroll check forward.
	 */
	private int listCount = 0, lastScrollRow = 0;
	/**
	 * recommendAdPending stays true until an ad view arrives or the single retry runs;
	 * textUpdateEnabled is false when the stored result is shown instead of a live run.
	 */
	private boolean recommendAdPending = true, textUpdateEnabled = true;

	// 根据wifi信号强度预估分数
	public static int estimateScore(float speed, float signalLevel) {
		// Three speed bands set the base, 44 below 30, 60 below 300 and 76 above, and 0.15 times
		// signalLevel is added before truncation. For example, speed 100 and signal 80 give 60 +
		// 12 = 72.
		if (speed < 30) {
			if (signalLevel < 67) {
				return (int) (44 + signalLevel * 0.15);
			}
			return (int) (44 + signalLevel * 0.15);
		}
		if (speed < 300) {
			if (signalLevel < 67) {
				return (int) (60 + signalLevel * 0.15);
			}
			return (int) (60 + signalLevel * 0.15);
		}
		return (int) (76 + signalLevel * 0.15);
	}

	// 进一步增加随机性的分数
	public static int randomizeScore(int score) {
		// The added bonus depends on the band of score: below 54 adds 17 to 20, below 60 adds 12
		// to 14, below 70 adds 16 to 18, below 75 adds 11 to 14, otherwise 9 to 12. The result is
		// capped at 99, so 50 becomes 67 to 70 and 95 is clamped to 99.
		int maxScore = 99;
		Random rand = new Random();
		int result;
		if (score < 54) {
			result = score + rand.nextInt(4) + 17;
		} else if (score < 60) {
			result = score + rand.nextInt(3) + 12;
		} else if (score < 70) {
			result = score + rand.nextInt(3) + 16;
		} else if (score < 75) {
			result = score + rand.nextInt(4) + 11;
		} else {
			result = score + rand.nextInt(4) + 9;
		}
		if (result > maxScore) {
			return maxScore;
		}
		return result;
	}

	// 高亮部分文字的显示
	public static SpannableString highlightText(String text, String hexColor, int start, int end, boolean bold) {
		// Both spans cover characters start up to end, excluding end. Color.parseColor throws
		// IllegalArgumentException for a string it cannot parse, and the bold flag applies bold
		// italic, not plain bold.
		SpannableString ss = new SpannableString(text);
		if (bold) {
			ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		ss.setSpan(new ForegroundColorSpan(Color.parseColor(hexColor)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The eight titles are read before super.onCreate; their indices 0 to 7 are what
		// updateOptimizingText and the first net step rely on.
		optimizeItemTitles = new String[] {
				getString(R.string.string_activity_optimize_free_optimize_item1_title),
				getString(R.string.string_activity_optimize_free_optimize_item2_title),
				getString(R.string.string_activity_optimize_free_optimize_item3_title),
				getString(R.string.string_activity_optimize_free_optimize_item4_title),
				getString(R.string.string_activity_optimize_free_optimize_item5_title),
				getString(R.string.string_activity_optimize_free_optimize_item6_title),
				getString(R.string.string_activity_optimize_free_optimize_item7_title),
				getString(R.string.string_activity_optimize_free_optimize_item8_title) };
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimize_free);
		StatusBarTinter tintManager = new StatusBarTinter(this);
		tintManager.setTintEnabled(true);
		tintManager.setTintColor(R.color.bg_main_color);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiChecker = new WifiHelper(wifiManager);
		// A missing extra means the notification path, which takes its signal and base score from
		// WifiSpeedFragment statics. Otherwise the signal default depends on the source (50 for
		// reset, 80 for select, 30 for the rest) and the score defaults to 40.
		launchSource = getIntent().getStringExtra(WifiSpeedFragment.optimizeTypeKey);
		if (launchSource == null) {
			launchSource = notificationSourceTag;
			signalStrength = WifiSpeedFragment.signalIntensity;
			currentScore = WifiSpeedFragment.baseScore;
		} else {
			if (launchSource.equals(WifiSpeedFragment.optimizeWithResetWifiValue)) {
				signalStrength = getIntent().getIntExtra(WifiSpeedFragment.wifiSignalKey, 50);
			} else if (launchSource.equals(WifiSpeedFragment.optimizeWithSelectWifiValue)) {
				signalStrength = getIntent().getIntExtra(WifiSpeedFragment.wifiSignalKey, 80);
			} else {
				signalStrength = getIntent().getIntExtra(WifiSpeedFragment.wifiSignalKey, 30);
			}
			currentScore = getIntent().getIntExtra(WifiSpeedFragment.optimizeOriginalScoreKey, 40);
		}
		targetScore = WifiSpeedFragment.addScore;
		// The static score and the instance flags are reset so each launch starts from a clean
		// sequence.
		lastScore = 0;
		wifiReady = false;
		wifiEventReceived = false;
		switchPending = false;
		reconnectPending = false;
		optimizeStarted = false;
		// Saved configurations and the current SSID are captured before any Wi-Fi toggling, so the
		// receiver can later reconnect to the same network on the reset path.
		wifiConnector = new WifiConnector(activity);
		wifiConnector.load();
		savedWifiConfigs = wifiConnector.getSavedConfigs();
		currentSsid = wifiConnector.getConnectionInfo().getSSID();
		// initViews must run before the loaders, since their callbacks write into views it looks
		// up, such as appItem and wifiItem.
		initViews();
		loadRecommendAd();
		loadNearbyWifi(activity);
		loadGirlPictures(1);
		loadVideoAd(0);
		// The receiver listens for RSSI, Wi-Fi state, connectivity and supplicant changes until
		// onDestroy unregisters it; a failure here is printed and the screen opens without these
		// events.
		try {
			if (wifiReceiver == null) {
				wifiReceiver = new WifiStateReceiver();
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.wifi.RSSI_CHANGED");
			filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
			registerReceiver(wifiReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 启动优化动画的主循环处理器
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// One message advances one step. The new step slides in and its icon spins, the next
		// message is scheduled with that step's delay, and the previous icon is swapped for a
		// check mark. When the safe steps run out, the last icon is checked and
		// protectPhaseStarted is set. The block below then shows the first protect step in this
		// same message, with no delay. Steps move only once startOptimize has run, since the
		// reset and select paths set safeStepsRunning before their step layouts are chosen.
		case msgNextStep:
			if (safeStepsRunning && optimizeStarted) {
				if (safeStepIndex < stepLayouts.length) {
					animateStepIn(stepLayouts[safeStepIndex]);
					stepLayouts[safeStepIndex].setVisibility(View.VISIBLE);
					stepImages[safeStepIndex].startAnimation(rotateAnimation);
					updateOptimizingText();
					// The reset and select paths take their delay from the five-entry
					// safeStepDelays; every other source uses netStepDelays, so on the normal path
					// the step after index 1 follows 1500 ms later.
					if (launchSource.equals(WifiSpeedFragment.optimizeWithResetWifiValue)) {
						handler.sendEmptyMessageDelayed(msgNextStep, safeStepDelays[safeStepIndex]);
					} else if (launchSource.equals(WifiSpeedFragment.optimizeWithSelectWifiValue)) {
						handler.sendEmptyMessageDelayed(msgNextStep, safeStepDelays[safeStepIndex]);
					} else {
						handler.sendEmptyMessageDelayed(msgNextStep, netStepDelays[safeStepIndex]);
					}
					if (safeStepIndex != 0) {
						stepImages[safeStepIndex - 1].clearAnimation();
						stepImages[safeStepIndex - 1].setImageResource(R.drawable.icon_check);
					}
					safeStepIndex++;
				} else {
					safeStepsRunning = false;
					stepImages[safeStepIndex - 1].clearAnimation();
					stepImages[safeStepIndex - 1].setImageResource(R.drawable.icon_check);
					protectPhaseStarted = true;
				}
			}
			if (protectPhaseStarted) {
				// Each of the four protect steps lasts 2000 ms. The message after the fourth
				// toggles Wi-Fi where the source asks for it, shows the net-check block, and sends
				// msgNetStep at once.
				if (protectStepIndex < protectLayouts.length) {
					protectLayouts[protectStepIndex].setVisibility(View.VISIBLE);
					animateStepIn(protectLayouts[protectStepIndex]);
					protectImages[protectStepIndex].startAnimation(rotateAnimation);
					handler.sendEmptyMessageDelayed(msgNextStep, protectStepDelays[protectStepIndex]);
					if (protectStepIndex != 0) {
						protectImages[protectStepIndex - 1].clearAnimation();
						protectImages[protectStepIndex - 1].setImageResource(R.drawable.icon_check);
					}
					updateOptimizingText();
					protectStepIndex++;
				} else {
					toggleWifiIfNeeded();
					netCheckLayout.setVisibility(View.VISIBLE);
					protectPhaseStarted = false;
					netPhaseRunning = true;
					protectImages[protectStepIndex - 1].clearAnimation();
					protectImages[protectStepIndex - 1].setImageResource(R.drawable.icon_check);
					handler.sendEmptyMessage(msgNetStep);
				}
			}
			break;
		case msgNetStep:
			if (netPhaseRunning) {
				// Past the last net step the run finishes: the finish animation starts 500 ms
				// later, the target score is shown and saved, and the optimize state and time are
				// recorded, so isOptimizeExpired is false for the next three minutes.
				if (netStepIndex >= netStepLayouts.length) {
					cancelText.setText("完成");
					if (scrollerLayout != null) {
						scrollerLayout.setVisibility(View.GONE);
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showFinishAnimation();
						}
					}, 500);
					showScoreText(targetScore);
					showFinalScore();
					WifiOptimizeHelper.setOptimizeState(activity, true);
					updateSignalScore();
					WifiOptimizeHelper.setOptimizeTime(OptimizeFreeActivity.this, System.currentTimeMillis());
					break;
				}
				// Any step after the first ticks the previous step's icon before the index moves
				// on.
				if (netStepIndex != 0) {
					netStepImages[netStepIndex - 1].clearAnimation();
					netStepImages[netStepIndex - 1].setImageResource(R.drawable.icon_check);
				}
				// The first pass lists installed apps on a worker thread and splits them by
				// isRunning. It then re-posts msgNetStep to resume. appsLoaded stops a second
				// listing when the device yields no apps in either list. netStepIndex is still 0
				// when the re-posted message arrives.
				if (connectedApps.size() == 0 && unconnectedApps.size() == 0 && !appsLoaded) {
					// InstalledAppLister runs on this thread and the result is split into the two
					// lists before msgNetStep is posted back to the handler.
					new Thread() {
						public void run() {
							List<InstalledAppInfo> apps = InstalledAppLister.listInstalledApps(activity);
							for (InstalledAppInfo app : apps) {
								if (app.isRunning()) {
									connectedApps.add(app);
								} else {
									unconnectedApps.add(app);
								}
							}
							appsLoaded = true;
							handler.sendEmptyMessage(msgNetStep);
						}
					}.start();
				} else {
					// With two net steps the run takes three msgNetStep messages after the
					// listing: index 0 shows the first step, index 1 only advances, and index 2
					// finishes.
					if (netStepIndex == 0) {
						animateStepIn(netStepLayouts[netStepIndex]);
						netStepLayouts[netStepIndex].setVisibility(View.VISIBLE);
						netStepImages[netStepIndex].startAnimation(rotateAnimation);
						if (isOptimizeExpired(activity) && textUpdateEnabled) {
							titleText.setText(
									activity.getString(R.string.string_activity_optimize_free_optimizing) + " " + optimizeItemTitles[0]);
						}
						// With no connected apps, no grid is built and the index advances straight
						// to the next msgNetStep.
						if (connectedApps.size() > 0) {
							connectTipsText.setText(
									activity.getString(R.string.string_activity_optimize_free_onlining_app)
											+ connectedApps.size()
											+ activity.getString(
													R.string.string_activity_optimize_free_onlining_app_count));
							connectRecycler.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) connectRecycler
									.getLayoutParams();
							// Five columns at 30 dp per row. For example, 12 apps gives ceil(12/5)
							// = 3 rows, or 90 dp. The adapter is bound to the empty
							// connectShownApps, which msgAddConnectedApp fills one app at a time.
							int rows = (int) Math.ceil(connectedApps.size() / 5f);
							params.height = DisplayUtils.dpToPx(activity, rows * 30);
							connectRecycler.setLayoutParams(params);
							GridLayoutManager layoutManager = new GridLayoutManager(activity, 5);
							connectRecycler.setLayoutManager(layoutManager);
							connectAdapter = new OptimizeFreeAdapter(activity, connectShownApps);
							connectRecycler.setAdapter(connectAdapter);
							// netStepIndex is advanced before msgAddConnectedApp runs, so the msgNetStep
							// posted when the list is full moves on to the next step.
							handler.sendEmptyMessage(msgAddConnectedApp);
							netStepIndex++;
							break;
						}
						netStepIndex++;
						handler.sendEmptyMessage(msgNetStep);
						break;
					}
					netStepIndex++;
					handler.sendEmptyMessage(msgNetStep);
				}
			}
			break;
		case msgAddConnectedApp:
			// Adds one app icon every 100 ms until the shown list matches connectedApps, then
			// hands back to msgNetStep. listCount counts icons across both lists. The row is
			// listCount/5 + 1, and after row 8 each new row scrolls the page by 50 dp. For
			// example, listCount 45 gives row 10; when lastScrollRow is 9 the page scrolls.
			if (connectAdapter.getItemCount() < connectedApps.size()) {
				listCount++;
				// Each new app is taken at the position equal to the current count, so the grid
				// keeps the order of connectedApps.
				connectShownApps.add(connectShownApps.size(), connectedApps.get(connectAdapter.getItemCount()));
				connectAdapter.notifyItemInserted(connectAdapter.getItemCount());
				if (connectAdapter.getItemCount() > connectedApps.size()) {
					connectScrollEnabled = false;
				}
				if (connectScrollEnabled) {
					int currentRow = (int) (listCount / 5f) + 1;
					int rowsDifference = currentRow - lastScrollRow;
					if (rowsDifference > 0) {
						if (lastScrollRow > 8) {
							scrollView.smoothScrollBy(0, DisplayUtils.dpToPx(activity, 50));
						}
						lastScrollRow = (int) (listCount / 5f) + 1;
					}
				}
				handler.sendEmptyMessageDelayed(msgAddConnectedApp, 100);
				break;
			}
			handler.sendEmptyMessage(msgNetStep);
			break;
		case msgAddUnconnectedApp:
			// Same pacing and scrolling as msgAddConnectedApp, but for the unconnected apps.
			if (unconnectAdapter.getItemCount() < unconnectedApps.size()) {
				listCount++;
				unconnectShownApps.add(unconnectShownApps.size(), unconnectedApps.get(unconnectAdapter.getItemCount()));
				unconnectAdapter.notifyItemInserted(unconnectAdapter.getItemCount());
				if (unconnectAdapter.getItemCount() > unconnectedApps.size()) {
					unconnectScrollEnabled = false;
				}
				if (unconnectScrollEnabled) {
					int currentRow = (int) (listCount / 5f) + 1;
					int rowsDifference = currentRow - lastScrollRow;
					if (rowsDifference > 0) {
						if (lastScrollRow > 8) {
							scrollView.smoothScrollBy(0, DisplayUtils.dpToPx(activity, 50));
						}
						lastScrollRow = (int) (listCount / 5f) + 1;
					}
				}
				handler.sendEmptyMessageDelayed(msgAddUnconnectedApp, 100);
			} else {
				handler.sendEmptyMessage(msgNetStep);
			}
			break;
		case msgShowFinishItem:
			// Each message fades one item from alpha 0 to 1 over 200 ms, makes it visible when the
			// animation starts, and posts the next message with no delay, so the items appear one
			// after another.
			if (finishItemIndex < visibleItems.size()) {
				// The net item is skipped when no app is connected; otherwise its icon rows are
				// built just before it fades in.
				if (visibleItems.get(finishItemIndex).getId() == R.id.optimize_free_item_net) {
					if (connectedApps.size() == 0) {
						finishItemIndex++;
						handler.sendEmptyMessageDelayed(msgShowFinishItem, 0);
						break;
					}
					showConnectedApps(connectedApps);
				}
				// The make-money item is skipped while splashEnabled is false, and the app item is
				// hidden and skipped while exitEnabled is false.
				if (visibleItems.get(finishItemIndex).getId() == R.id.optimize_free_item_makemoney) {
					if (!LogoAdManager.splashEnabled) {
						finishItemIndex++;
						handler.sendEmptyMessageDelayed(msgShowFinishItem, 0);
						break;
					}
				} else if (visibleItems.get(finishItemIndex).getId() == R.id.optimize_free_item_app) {
					if (!LogoAdManager.exitEnabled) {
						visibleItems.get(finishItemIndex).setVisibility(View.GONE);
						finishItemIndex++;
						handler.sendEmptyMessageDelayed(msgShowFinishItem, 0);
						break;
					}
				}
				com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(visibleItems.get(finishItemIndex), "alpha", 0.0f, 1.0f);
				animator.setDuration(200);
				animator.setInterpolator(new DecelerateInterpolator());
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
						visibleItems.get(finishItemIndex).setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animator arg0) {
					}
					@Override
					public void onAnimationEnd(Animator arg0) {
					}
					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				animator.start();
				finishItemIndex++;
				handler.sendEmptyMessageDelayed(msgShowFinishItem, 0);
				break;
			}
			break;
		case msgRedrawScore:
			// Until an optimize has been recorded, randomScore is redrawn around SCORE_LEVELS for
			// the current signalScore level, bounded one below and one above.
			if (!WifiOptimizeHelper.getOptimizeState(activity)) {
				int levelIndex = WifiOptimizeHelper.toLevelIndex(signalScore);
				randomScore = CommonUtils.randomInt(WifiSpeedFragment.SCORE_LEVELS[levelIndex] - 1, WifiSpeedFragment.SCORE_LEVELS[levelIndex] + 1);
			}
			break;
		case msgShowConnectedApps:
			// msg.obj must hold a List of InstalledAppInfo; the cast is unchecked.
			List<InstalledAppInfo> apps = (List<InstalledAppInfo>) msg.obj;
			showConnectedApps(apps);
		}
	}

	// 静态方法：保存优化时间到SharedPreferences
	public static void saveOptimizeTime(Context context) {
		// commit writes synchronously; isOptimizeExpired reads this key.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putLong("LAST_OPTIMIZE_TIME", System.currentTimeMillis()).commit();
	}

	// 静态方法：保存当前优化分数
	public static void saveCurrentScore(Context context, int score) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("CURRENT_OPTIMIZE_SCORE", score).commit();
	}

	// 静态方法：保存优化 +分 到SharedPreferences
	public static void saveOptimizeAddScore(Context context, int score) {
		// Stores the points added by the last run, which getAddScore returns while the stored
		// result is shown.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("OPTIMIZE_ADD_SCORE", score).commit();
	}

	// 静态方法：判断距上次优化是否已超过三分钟
	public static boolean isOptimizeExpired(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as 0, so the first run always counts as expired. A time saved 100 s
		// ago gives 100000, which is below 180000, so the stored result is shown.
		long lastTime = prefs.getLong("LAST_OPTIMIZE_TIME", 0);
		long now = System.currentTimeMillis();
		return (now - lastTime) > 180000;
	}

	// 静态方法：获取优化目标分数
	public static float getTargetScore() {
		// The int target is widened to float; startOptimize casts it back.
		return targetScore;
	}

	// 静态方法：获取当前优化分数
	public static int getCurrentScore(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 70 when no score has been stored.
		return prefs.getInt("CURRENT_OPTIMIZE_SCORE", 70);
	}

	// 静态方法：获取优化分数 +分
	public static int getAddScore(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 4 when no added score has been stored.
		return prefs.getInt("OPTIMIZE_ADD_SCORE", 4);
	}

	/**
	 * Handles the four actions registered in onCreate. It logs the Wi-Fi state, drives the
	 * one-time reconnect or switch on the reset and select paths, and refreshes the signal score.
	 */
	class WifiStateReceiver extends BroadcastReceiver {
		private WifiStateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("android.net.wifi.RSSI_CHANGED")) {
					AppLog.info(tag, "WifiStateReceiver：WIFI RSSI CAHNGED");
				} else {
					if (wifiChecker.isWifiConnected(activity)) {
						AppLog.info(tag, "WifiStateReceiver：WIFI CONNECTED");
					} else {
						AppLog.info(tag, "WifiStateReceiver：WIFI UNCONNECTED");
					}
				}
				// On the reset path the saved configuration whose SSID equals the one captured in
				// onCreate is reconnected, and the first match ends the search. Other paths mark a
				// reconnect, and the hotspot search runs only if switchPending is also set.
				if (wifiReady) {
					wifiReady = false;
					wifiEventReceived = true;
					if (launchSource.equals(WifiSpeedFragment.optimizeWithResetWifiValue)) {
						for (int i = 0; i < savedWifiConfigs.size(); i++) {
							if (savedWifiConfigs.get(i).SSID.equals(currentSsid)) {
								wifiConnector.connectToSaved(i);
								break;
							}
						}
					} else {
						reconnectPending = true;
						if (reconnectPending && switchPending) {
							switchPending = false;
							reconnectPending = false;
							findBestHotspotScore();
						}
					}
					// If there is still no network 10 s later, the screen falls back to the three
					// plain safe steps and starts unless something else already has.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isNetworkAvailable()) {
								initSafeStepViews();
								if (!optimizeStarted) {
									startOptimize();
								}
							}
						}
					}, 10000);
				}
				// Runs for every broadcast, including RSSI changes, and each call queues a
				// msgRedrawScore 500 ms later.
				updateSignalScore();
			}
		}
	}

	// 加载附近WiFi热点信息
	private void loadNearbyWifi(final Context context) {
		try {
			// lastSsid is recorded only while connected, and the hotspot panel is built only while
			// Wi-Fi is enabled. Any exception drops the panel silently.
			if (wifiChecker.isWifiConnected(context)) {
				lastSsid = WifiActivity.getSsid(wifiManager);
			}
			if (wifiManager.isWifiEnabled()) {
				View view = LayoutInflater.from(context).inflate(R.layout.item_wifi_around, null);
				LinearLayout hotspotLayout = (LinearLayout) view.findViewById(R.id.layout_item_wifi);
				view.findViewById(R.id.layout_wifi_title).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(activity, WifiScanerActivity.class));
					}
				});
				// At most three hotspot rows are added. A tap clears the dialog's static password
				// state first; open networks (securityType 0) show a toast, and others open the
				// password dialog.
				for (int i = 0; i < wifiHotspots.size() && i < 3; i++) {
					final ScoredItem hotspot = wifiHotspots.get(i);
					View itemView = LayoutInflater.from(context).inflate(R.layout.item_speed_wifi, null);
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_WIFI_HOT_CLICK");
							WifiPasswordDialog.passwordSubmitted = false;
							WifiPasswordDialog.password = null;
							if (hotspot.securityType == 0) {
								ToastUtil.showToast(context, "正在连接，请稍候");
							} else {
								WifiPasswordDialog.showConnectDialog(context, hotspot);
							}
						}
					});
					hotspotLayout.addView(itemView);
				}
				// The panel replaces wifiItem's children only when there is at least one hotspot,
				// so an empty list leaves the item as it was.
				if (wifiHotspots.size() > 0) {
					wifiItem.removeAllViews();
					wifiItem.addView(view);
				}
			}
		} catch (Exception e) {
		}
	}

	// 启动优化流程
	private void startOptimize() {
		// Needs stepImages to be set by initSafeStepViews or setWifiSwitchViews first, because
		// generateStepTimes reads its length.
		generateStepTimes(lastScore, (int) getTargetScore());
		if (!launchSource.equals(WifiSpeedFragment.optimizeNormalValue) && !launchSource.equals(notificationSourceTag)) {
			// On the reset and select paths the connect icon was spinning while waiting; it stops
			// here and spins again if it becomes step 0.
			connectWifiImage.clearAnimation();
		}
		// optimizeStarted must be true before the first msgNextStep, or that message advances
		// nothing.
		optimizeStarted = true;
		safeStepIndex = 0;
		startSafeSteps();
	}

	// 开始进行优化步骤
	private void startSafeSteps() {
		// Resets the net phase and sends msgNextStep with no delay; on the reset and select paths
		// this runs before startOptimize and does nothing until optimizeStarted is set.
		safeStepsRunning = true;
		netStepIndex = 0;
		netPhaseRunning = false;
		handler.sendEmptyMessage(msgNextStep);
	}

	// 优化页面的初始化
	@Override
	protected void initViews() {
		super.initViews();
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				sendOptimizeChangeBroadcast();
			}
		});
		RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.layout_cirlceprogress);
		progressView = new CircleProgressView(this);
		progressView.setStrokeWidth(DisplayUtils.dpToPx(this, 10));
		progressView.setCircleMainColor(getResources().getColor(R.color.speed_main_color));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(this, 120),
				DisplayUtils.dpToPx(this, 120));
		progressView.setLayoutParams(params);
		percentText = (TextView) findViewById(R.id.optimize_free_wifi_percent);
		titleText = (TextView) findViewById(R.id.tv_optimize_title1);
		checkAnimationImage = (ImageView) findViewById(R.id.optimize_check_animation);
		// The view's drawable must be an AnimationDrawable or this cast fails; the frame animation
		// runs until showFinalScore stops it.
		checkAnimation = (AnimationDrawable) checkAnimationImage.getDrawable();
		checkAnimation.start();
		// The reset and select paths show the connect-Wi-Fi row with their own label while they
		// wait for the network.
		if (launchSource.equals(WifiSpeedFragment.optimizeWithResetWifiValue)) {
			connectWifiLayout = (RelativeLayout) findViewById(R.id.layout_connect_wifi);
			connectWifiLayout.setVisibility(View.VISIBLE);
			connectWifiImage = (ImageView) findViewById(R.id.img_connect_wifi);
			((TextView) findViewById(R.id.text_wifi_state)).setText("断开WiFi");
		}
		if (launchSource.equals(WifiSpeedFragment.optimizeWithSelectWifiValue)) {
			connectWifiLayout = (RelativeLayout) findViewById(R.id.layout_connect_wifi);
			connectWifiLayout.setVisibility(View.VISIBLE);
			connectWifiImage = (ImageView) findViewById(R.id.img_connect_wifi);
			((TextView) findViewById(R.id.text_wifi_state)).setText("切换WiFi");
		}
		
		topTitleLayout = (RelativeLayout) findViewById(R.id.layout_top_title);
		// Spins about its own centre, 400 ms per turn, repeating forever. One instance is shared by
		// every spinning icon.
		rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(400);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		startLayout = (RelativeLayout) findViewById(R.id.layout_optimize_free_start);
		connectRecycler = (RecyclerView) findViewById(R.id.recycleview_connect);
		unconnectRecycler = (RecyclerView) findViewById(R.id.recycleview_unconnect);
		netCheckLayout = (LinearLayout) findViewById(R.id.layout_optimize_netcheck);
		checkWifiLayout = (LinearLayout) findViewById(R.id.layout_check_wifi);
		protectLayouts = new RelativeLayout[4];
		protectLayouts[0] = (RelativeLayout) findViewById(R.id.layout_protect_dns);
		protectLayouts[1] = (RelativeLayout) findViewById(R.id.layout_fish_wifi);
		protectLayouts[2] = (RelativeLayout) findViewById(R.id.layout_strength_password);
		protectLayouts[3] = (RelativeLayout) findViewById(R.id.layout_optimize_wifi);
		protectImages = new ImageView[4];
		protectImages[0] = (ImageView) findViewById(R.id.img_check_wifi);
		protectImages[1] = (ImageView) findViewById(R.id.img_fish_wifi);
		protectImages[2] = (ImageView) findViewById(R.id.img_strength_password);
		protectImages[3] = (ImageView) findViewById(R.id.img_optimize_wifi);
		netStepLayouts = new RelativeLayout[2];
		netStepLayouts[0] = (RelativeLayout) findViewById(R.id.layout_net_step1);
		netStepLayouts[1] = (RelativeLayout) findViewById(R.id.layout_net_step2);
		netStepImages = new ImageView[2];
		netStepImages[0] = (ImageView) findViewById(R.id.img_net_step1);
		netStepImages[1] = (ImageView) findViewById(R.id.img_net_step2);
		netStepImages[1].setVisibility(View.GONE);
		connectTipsText = (TextView) findViewById(R.id.tv_connect_tips);
		unconnectTipsText = (TextView) findViewById(R.id.tv_unconnect_tips);
		unconnectTipsText.setVisibility(View.GONE);
		// Normal and notification runs use the three safe steps and start after 500 ms. The other
		// paths wait: wifiReady turns on at 3 s, and at 13 s the screen picks the five-step layout
		// if a network is up, or the three-step layout if not.
		if (launchSource.equals(WifiSpeedFragment.optimizeNormalValue) || launchSource.equals(notificationSourceTag)) {
			if (launchSource.equals(notificationSourceTag)) {
				initialScore = WifiSpeedFragment.lastSpeed;
			} else {
				initialScore = getIntent().getFloatExtra(WifiSpeedFragment.wifiAverageSpeedKey, 70);
			}
			initSafeStepViews();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!optimizeStarted) {
						startOptimize();
					}
				}
			}, 500);
		} else {
			initialScore = getIntent().getFloatExtra(WifiSpeedFragment.wifiAverageSpeedKey, 20);
			connectWifiImage.startAnimation(rotateAnimation);
			startSafeSteps();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					wifiReady = true;
				}
			}, 3000);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!optimizeStarted) {
						if (isNetworkAvailable()) {
							// Reset passes false for the reconnect labels and select passes true
							// for the switch labels.
							if (launchSource.equals(WifiSpeedFragment.optimizeWithResetWifiValue)) {
								setWifiSwitchViews(false);
							} else {
								setWifiSwitchViews(true);
							}
						} else {
							connectWifiLayout.setVisibility(View.INVISIBLE);
							initSafeStepViews();
						}
						if (!optimizeStarted) {
							startOptimize();
						}
					}
				}
			}, 13000);
		}
		scrollView = (ScrollView) findViewById(R.id.sv_optimize_free);
		contentLayout = (LinearLayout) findViewById(R.id.layout_optimize_free);
		findViewById(R.id.optimize_cancel_btn).setVisibility(View.INVISIBLE);
		cancelText = (TextView) findViewById(R.id.tv_optimize_free_cancel);
		cancelText.setVisibility(View.INVISIBLE);
		// The cancel label finishes the screen through exitOptimize, which also stops the step
		// chain.
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_CANCEL_CLICK");
				exitOptimize();
			}
		});
		completeScroll = (ScrollView) findViewById(R.id.sv_optimize_free_complete);
		completeScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		foundItem = (RelativeLayout) findViewById(R.id.optimize_free_item_found);
		foundItem.setVisibility(View.GONE);
		findViewById(R.id.item_found_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_GO_TO_FOUNDL_CLICK");
				WifiSpeedFragment.previousLevelA = 1;
			}
		});
		worstNetItem = (RelativeLayout) findViewById(R.id.optimize_free_item_worst_net);
		worstNetItem.setVisibility(View.GONE);
		findViewById(R.id.optimize_worst_net_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				WifiSpeedFragment.previousLevelB = 1;
			}
		});
		// The order of these add calls is the fade-in order on the finish page: deep, make-money,
		// app, then news.
		deepItem = (RelativeLayout) findViewById(R.id.optimize_free_item_deep);
		deepItem.setVisibility(View.GONE);
		visibleItems.add(deepItem);
		makeMoneyItem = (RelativeLayout) findViewById(R.id.optimize_free_item_makemoney);
		makeMoneyItem.setVisibility(View.GONE);
		visibleItems.add(makeMoneyItem);
		findViewById(R.id.optimize_free_test_speed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiSpeedFragment.previousLevelA = 1;
				startActivity(new Intent(activity, MainTabActivity.class));
			}
		});
		appItem = (LinearLayout) findViewById(R.id.optimize_free_item_app);
		appItem.setVisibility(View.GONE);
		visibleItems.add(appItem);
		trafficItem = (RelativeLayout) findViewById(R.id.layout_speed_traffic_item_title);
		trafficItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_TRAFFIC_CLICK");
				Intent intent = new Intent(activity, TrafficActivity.class);
				startActivity(intent);
			}
		});
		newsMoreLayout = (LinearLayout) findViewById(R.id.optimize_news_more);
		newsMoreLayout.setVisibility(View.GONE);
		newsMoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, SurfingActivity.class);
				intent.putExtra("show_title", false);
				startActivity(intent);
			}
		});
		netItem = (LinearLayout) findViewById(R.id.optimize_free_item_net);
		netItem.setVisibility(View.GONE);
		netTipsText = (TextView) findViewById(R.id.optimize_free_item_net_tips);
		newsItem = (LinearLayout) findViewById(R.id.optimize_free_item_news);
		newsItem.setVisibility(View.GONE);
		visibleItems.add(newsItem);
		connectNetLayout = (LinearLayout) findViewById(R.id.layout_connect_net);
		connectNetLayout.setVisibility(View.GONE);
		wifiItem = (LinearLayout) findViewById(R.id.optimize_free_item_wifi);
		wifiItem.setVisibility(View.GONE);
		speedButton = (TextView) findViewById(R.id.item_speed_button);
		speedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToDeepOptimize();
			}
		});
		// The button says go-optimize when the stored string differs from the app version or the
		// hardware check fails; otherwise it says optimized and records the hardware flag.
		// WifiSpeedFragment is created only to call these two methods.
		WifiSpeedFragment speedFragment = new WifiSpeedFragment();
		if (!speedFragment.readStoredString(activity).equals(speedFragment.getAppVersion(activity))) {
			speedButton.setText(R.string.string_activity_optimize_free_state_go_optimize);
		} else if (HardwareActionHelper.checkHardwareAction(activity)) {
			speedButton.setText(R.string.string_activity_optimize_free_state_optimized);
			PrefsStore.setBoolean(activity, "DID_FINISH_HARDWARE_OPTIMIZE", true);
		} else {
			speedButton.setText(R.string.string_activity_optimize_free_state_go_optimize);
		}
		makeMoneyButton = (TextView) findViewById(R.id.optimize_makemoney_button);
		makeMoneyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_GOTOMAKEMONEY_CLICK");
				startActivity(new Intent(activity, MoneyMakeActivity.class));
			}
		});
		protectLayout = (RelativeLayout) findViewById(R.id.protect_layout);
		protectLayout.setVisibility(View.INVISIBLE);
		protectLoadView = findViewById(R.id.protect_load);
		protectStateImage = (ImageView) findViewById(R.id.protect_state_word);
		((AnimationDrawable) protectStateImage.getBackground()).start();
		// With a click listener set the layer is clickable, so while it is visible it takes taps
		// instead of passing them to the views beneath.
		protectLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		protectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// An expired run shows the launch score and the progress overlay while the sequence plays.
		// Otherwise the stored score and added score are shown on the finish page at once, and
		// title updates are turned off.
		if (isOptimizeExpired(activity)) {
			percentText.setText("" + currentScore);
			progressView.animateProgress(progressView.getProgress(), currentScore, currentScore, percentText);
			scrollerLayout = (LinearLayout) findViewById(R.id.scoller_layout);
			scrollerLayout.setVisibility(View.VISIBLE);
			scrollerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			updateNewsVisibility();
		} else {
			textUpdateEnabled = false;
			com.nineoldandroids.animation.ObjectAnimator.ofFloat(topTitleLayout, "alpha", 1.0f, 1.0f).setDuration(0);
			topTitleLayout.setVisibility(View.VISIBLE);
			showFinishPage();
			startLayout.setVisibility(View.GONE);
			int score = getCurrentScore(activity);
			percentText.setText("" + score);
			progressView.animateProgress(progressView.getProgress(), score, score, percentText);
			showScoreText(score);
		}
	}

	// 初始化安全步骤的视图
	private void initSafeStepViews() {
		// Three safe steps; this replaces whatever layout arrays were set before.
		stepLayouts = new RelativeLayout[3];
		stepLayouts[0] = (RelativeLayout) findViewById(R.id.layout_safe_step1);
		stepLayouts[1] = (RelativeLayout) findViewById(R.id.layout_safe_step2);
		stepLayouts[2] = (RelativeLayout) findViewById(R.id.layout_safe_step3);
		stepImages = new ImageView[3];
		stepImages[0] = (ImageView) findViewById(R.id.img_safe_step1);
		stepImages[1] = (ImageView) findViewById(R.id.img_safe_step2);
		stepImages[2] = (ImageView) findViewById(R.id.img_safe_step3);
	}

	// 设置WIFI开关的视图
	private void setWifiSwitchViews(Boolean switchMode) {
		// Five steps, matching the five safeStepDelays: connect, auto-connect, then the three safe
		// steps. The mode sets the labels of the first two.
		stepLayouts = new RelativeLayout[5];
		stepLayouts[0] = (RelativeLayout) findViewById(R.id.layout_connect_wifi);
		stepLayouts[1] = (RelativeLayout) findViewById(R.id.layout_auto_connect_wifi);
		stepLayouts[2] = (RelativeLayout) findViewById(R.id.layout_safe_step1);
		stepLayouts[3] = (RelativeLayout) findViewById(R.id.layout_safe_step2);
		stepLayouts[4] = (RelativeLayout) findViewById(R.id.layout_safe_step3);
		stepImages = new ImageView[5];
		stepImages[0] = (ImageView) findViewById(R.id.img_connect_wifi);
		stepImages[1] = (ImageView) findViewById(R.id.img_auto_connect_wifi);
		stepImages[2] = (ImageView) findViewById(R.id.img_safe_step1);
		stepImages[3] = (ImageView) findViewById(R.id.img_safe_step2);
		stepImages[4] = (ImageView) findViewById(R.id.img_safe_step3);
		if (switchMode) {
			((TextView) findViewById(R.id.text_wifi_state)).setText("切换WiFi");
			((TextView) findViewById(R.id.text_wifi_action)).setText("自动选取优质WiFi");
		} else {
			((TextView) findViewById(R.id.text_wifi_state)).setText("断开WiFi");
			((TextView) findViewById(R.id.text_wifi_action)).setText("正在重新连接WiFi");
		}
	}

	// 根据应用程序状态更新完成页面内容
	private void refreshFinishState() {
		// Runs on every onResume. A low launch score strips the normal items and appends the
		// worst-net item; otherwise the deep item is hidden if the hardware action ran in the last
		// 86400000 ms (one day) or the hardware optimize flag is set.
		checkRedBagFinished();
		if (isScoreLow()) {
			visibleItems.remove(foundItem);
			foundItem.setVisibility(View.GONE);
			visibleItems.remove(deepItem);
			deepItem.setVisibility(View.GONE);
			visibleItems.remove(appItem);
			appItem.setVisibility(View.GONE);
			visibleItems.remove(netItem);
			netItem.setVisibility(View.GONE);
			visibleItems.remove(newsItem);
			newsItem.setVisibility(View.GONE);
			visibleItems.remove(connectNetLayout);
			connectNetLayout.setVisibility(View.GONE);
			visibleItems.remove(wifiItem);
			wifiItem.setVisibility(View.GONE);
			visibleItems.add(worstNetItem);
			TextView worstWord = (TextView) findViewById(R.id.optimize_worst_word);
			int diff;
			String text;
			if (isOptimizeExpired(activity)) {
				// Expired runs show the gap between the target and the launch score; otherwise the
				// stored added score is shown.
				diff = Math.abs(targetScore - currentScore);
				text = activity.getString(R.string.string_activity_optimize_free_enhance_score_tip) + diff
						+ activity.getString(R.string.string_common_score);
			} else {
				diff = Math.abs(getAddScore(activity));
				text = activity.getString(R.string.string_activity_optimize_free_enhance_score_tip) + diff
						+ activity.getString(R.string.string_common_score);
			}
			// The highlight starts at character 10, one character wide for a one-digit diff and
			// two wide from 10 up, so it covers the digits only when the tip string is ten
			// characters long.
			if (diff > 9) {
				worstWord.setText(highlightText(text, "#ff7300", 10, 12, true));
			} else {
				worstWord.setText(highlightText(text, "#ff7300", 10, 11, true));
			}
			findViewById(R.id.optimize_worst_net_image).setVisibility(View.VISIBLE);
		} else {
			visibleItems.remove(worstNetItem);
			worstNetItem.setVisibility(View.GONE);
			findViewById(R.id.optimize_worst_net_image).setVisibility(View.GONE);
			PrefsStore.getBoolean(activity, "DID_FINISH_DAY_SIGN");
			boolean hardwareOptimizeDone = PrefsStore.getBoolean(activity, "DID_FINISH_HARDWARE_OPTIMIZE");
			PrefsStore.getBoolean(activity, "DID_FINISH_RED_BAG");
			PrefsStore.isAppStoreDateExpired(activity);
			if (System.currentTimeMillis() - AdPreferences.getHardwareActionTime(this) < 86400000) {
				visibleItems.remove(deepItem);
				deepItem.setVisibility(View.GONE);
			}
			if (hardwareOptimizeDone) {
				visibleItems.remove(deepItem);
				deepItem.setVisibility(View.GONE);
			}
		}
		updateNewsVisibility();
	}

	// 检查红包任务是否已完成
	private void checkRedBagFinished() {
		// The flag is set at the first listed package that ApkDownloader reports ready, and the
		// scan stops there.
		if (!PrefsStore.getBoolean(activity, "DID_FINISH_RED_BAG")) {
			ArrayList<String> apkList = PrefsStore.getHotBagApkList(activity);
			for (int i = 0; i < apkList.size(); i++) {
				String pkg = apkList.get(i);
				if (ApkDownloader.isApkReady(activity, pkg)) {
					PrefsStore.setBoolean(activity, "DID_FINISH_RED_BAG", true);
					break;
				}
			}
		}
	}

	// 判断当前分数是否较低
	private boolean isScoreLow() {
		// Uses the score from launch, not the target, with 30 as the cutoff.
		return currentScore < 30;
	}

	// 更新新闻面板的可见性
	private void updateNewsVisibility() {
		// With notifyEnabled false, the news item and its more link are removed from the fade
		// order and hidden.
		if (!LogoAdManager.notifyEnabled) {
			visibleItems.remove(newsMoreLayout);
			newsMoreLayout.setVisibility(View.GONE);
			visibleItems.remove(newsItem);
			newsItem.setVisibility(View.GONE);
		}
	}

	// 重置或切换WiFi的优化方式下，关闭后重新打开WiFi
	private void toggleWifiIfNeeded() {
		// Only the reset and select paths, and only while Wi-Fi is on, turn it off and straight
		// back on.
		if ((launchSource.equals(WifiSpeedFragment.optimizeWithResetWifiValue)
				|| launchSource.equals(WifiSpeedFragment.optimizeWithSelectWifiValue)) && wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
			wifiManager.setWifiEnabled(true);
		}
	}

	// 在标题中显示当前正在优化的项目
	private void updateOptimizingText() {
		if (isOptimizeExpired(activity) && textUpdateEnabled) {
			// The title index is the safe-step index plus the protect-step index plus one, kept
			// below optimizeItemTitles.length (8). With 3 safe steps the safe phase gives 1..3 and
			// the protect phase gives 4..7; with the 5-step layout the last protect steps keep
			// title 7. Index 0 is used by the first net step.
			int titleIndex = Math.min(safeStepIndex + protectStepIndex + 1, optimizeItemTitles.length - 1);
			titleText.setText(getString(R.string.string_activity_optimize_free_optimizing) + " "
					+ optimizeItemTitles[titleIndex]);
		}
	}

	// 在 min 与 max 之间生成排好序的各步骤数值
	private void generateStepTimes(int min, int max) {
		stepTimes.clear();
		// When max is not above min, max becomes min + 10, capped at 99.
		if (max < min || max == min) {
			int next = min + 10;
			if (next >= 100) {
				max = 99;
			} else {
				max = next;
			}
		}
		// The count is the steps plus one plus the protect steps: 3 + 1 + 4 = 8, or 10 with the
		// five-step layout.
		int stepCount = stepImages.length + 1 + protectImages.length;
		// With min 0, max 80 and eight steps the interval is 10. The values then fall in [0,10),
		// [10,20) and so on up to [60,70), the last is 80, and the list is sorted ascending.
		int interval = (max - min) / stepCount;
		Random rand = new Random();
		stepTimes.add(rand.nextInt(interval) + min);
		for (int i = 1; i < stepCount - 1; i++) {
			int value = rand.nextInt(interval) + i * interval;
			if (value > max) {
				value = max;
			}
			stepTimes.add(value);
		}
		stepTimes.add(max);
		Collections.sort(stepTimes, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1 - o2;
			}
		});
	}

	// 为步骤视图播放上推及淡入动画
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void animateStepIn(RelativeLayout step) {
		// The push-up animation moves the step. The alpha keyframes keep it hidden for the first
		// 100 ms of 200 and then fade it in, and View.ALPHA as an animator property needs API 14,
		// which the TargetApi note reflects.
		step.setAnimation(createPushUpAnimationSet());
		PropertyValuesHolder pvh = PropertyValuesHolder.ofKeyframe(View.ALPHA, Keyframe.ofFloat(0, 0), Keyframe.ofFloat(0.5f, 0),
				Keyframe.ofFloat(1, 1));
		ObjectAnimator.ofPropertyValuesHolder(step, pvh).setDuration(200).start();
	}

	// Push Up动画加载
	private AnimationSet createPushUpAnimationSet() {
		// Wraps the single push_up_in animation in a set that shares one interpolator.
		AnimationSet set = new AnimationSet(true);
		Animation animation = AnimationUtils.loadAnimation(OptimizeFreeActivity.this, R.anim.push_up_in);
		set.addAnimation(animation);
		return set;
	}

	// 显示最终分数和优化结果
	private void showFinalScore() {
		// Saving the time here is what makes isOptimizeExpired false for three minutes, so
		// reopening the screen shows this result.
		checkAnimation.stop();
		percentText.setText("" + targetScore);
		progressView.animateProgress(progressView.getProgress(), targetScore, targetScore, percentText);
		saveCurrentScore(activity, targetScore);
		saveOptimizeTime(activity);
	}

	// 根据优化分数显示相应分数文案说明和对应图片
	private void showScoreText(int score) {
		TextView arrowImage = (TextView) findViewById(R.id.optimize_image_arrow);
		String text;
		
		// Expired runs show and save score minus the launch score; otherwise the stored added
		// score is shown.
		if (isOptimizeExpired(activity)) { //本次分数-上次分数
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text = getString(R.string.string_activity_optimize_free_signal_intensity)
					+ " +\u2606" + (score - currentScore) + "\u2606 " + getString(R.string.string_activity_optimize_free_score);
			saveOptimizeAddScore(activity, score - currentScore);
		} else { //还是上次分数增加
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text = getString(R.string.string_activity_optimize_free_signal_intensity)
					+ " +\u2606" + getAddScore(activity) + " \u2606 " + getString(R.string.string_activity_optimize_free_score);
		}
		
		// The markers are placed around the number, and start and end step back one for the
		// removed first marker. With a four-character prefix and 12 points, the markers sit at 6
		// and 9, and the span [5,8) colours "+12" in the cleaned text.
		int start = text.indexOf("\u2606") - 1;
		int end = text.lastIndexOf("\u2606") - 1;
		String clearedText = text.replace("\u2606", "");
		SpannableString ss = new SpannableString(clearedText);
		ss.setSpan(new ForegroundColorSpan(0xfffdeb3f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleText.setText(ss);
		// The icon band follows the score: below 60, below 69, below 75, below 100, then 100 and
		// up.
		if (score < 60) {
			checkAnimationImage.setImageResource(R.drawable.icon_signal02);
		} else if (score < 69) {
			checkAnimationImage.setImageResource(R.drawable.icon_signal03);
		} else if (score < 75) {
			checkAnimationImage.setImageResource(R.drawable.icon_signal04);
		} else if (score < 100) {
			checkAnimationImage.setImageResource(R.drawable.icon_signal05);
		} else {
			checkAnimationImage.setImageResource(R.drawable.icon_signal06);
		}
		arrowImage.setVisibility(View.VISIBLE);
	}

	// 网络检查是否可用
	private Boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as unavailable.
		if (cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	// 加载推荐广告内容
	private void loadRecommendAd() {
		// The platform is the "hot" value in the adv_platform property: 1 fetches hot items with a
		// single retry, and 2 loads a content ad.
		int adPlatform = AdConfigParser
				.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "hot");
		if (adPlatform == 1) {
			// If no view has arrived after 5 s, loadRecommendAd runs once more and the flag is
			// cleared, so the timer it sets finds the flag false and does not call it again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (recommendAdPending) {
						loadRecommendAd();
						recommendAdPending = false;
					}
				}
			}, 5000);
			new HotRecommendAdView(activity, 5, 4).fetchHotItems(activity,
					new HotRecommendAdView.AdEventListener() {
						@Override
						public void onViewReady(View view) {
							if (view != null) {
								appItem.removeAllViews();
								appItem.addView(view);
								recommendAdPending = false;
								StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_RECOMMEND_SHOW");
							}
						}

						@Override
						public void onDownloadClicked() {
							StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_RECOMMEND_CLICK");
						}
					});
		}
		if (adPlatform == 2) {
			new HotRecommendAdView(activity).loadContentAd(activity, new HotRecommendAdView.AdEventListener() {
				@Override
				public void onViewReady(View view) {
					appItem.removeAllViews();
					appItem.addView(view);
					StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_RECOMMEND_SHOW");
				}
				@Override
				public void onDownloadClicked() {
					StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_RECOMMEND_CLICK");
				}
			});
		}
	}

	// 加载并显示连接的应用程序列表
	private void showConnectedApps(List<InstalledAppInfo> apps) {
		if (apps.size() > 0) {
			// Seven icons per row, so 15 apps give 3 rows of 7, 7 and 1. Old rows are cleared
			// first so a repeat call does not stack them.
			int rows = (int) Math.ceil(apps.size() / 7f);
			connectNetLayout.removeAllViews();
			netTipsText.setText("有" + apps.size() + "款应用正在联网");
			for (int row = 0; row < rows; row++) {
				LinearLayout rowLayout = new LinearLayout(activity);
				rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Each icon's left margin is the screen width minus 250 dp, split eight ways; on a
				// 1080 px screen at density 3 that is (1080 − 750) / 8 = 41 px.
				int padding = (DeviceInfo.screenWidth - DisplayUtils.dpToPx(activity, 250)) / 8;
				for (int col = row * 7; col < (row + 1) * 7 && col < apps.size(); col++) {
					View view = LayoutInflater.from(activity).inflate(R.layout.item_optimize_free, null);
					ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);
					LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
					iconParams.setMargins(padding, 0, 0, 0);
					iconView.setLayoutParams(iconParams);
					// Icons are loaded through the PackageManager on the calling thread, one per
					// app.
					Drawable icon = apps.get(col).getApplicationInfo().loadIcon(activity.getPackageManager());
					iconView.setImageDrawable(icon);
					rowLayout.addView(view);
				}
				connectNetLayout.addView(rowLayout);
			}
		}
	}

	private void showFinishPage() {
		// Resets the cursor and starts the msgShowFinishItem chain from the first item.
		StatisticsReporter.reportEvent(this, "OPTIMIZE_FINISH_PAGE_SHOW");
		finishItemIndex = 0;
		handler.sendEmptyMessage(msgShowFinishItem);
	}

	private void showFinishAnimation() {
		// The start layout slides down by its measured height over 500 ms. The title's alpha stays
		// at 1; its animator is there so its start callback makes the title visible.
		showFinishPage();
		com.nineoldandroids.animation.ObjectAnimator translateAnim = com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(startLayout, "translationY", new float[] { 0.0F, startLayout.getMeasuredHeight() });
		translateAnim.setDuration(500);
		translateAnim.setInterpolator(new DecelerateInterpolator());
		translateAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationStart(Animator arg0) {
			}
		});
		translateAnim.start();
		com.nineoldandroids.animation.ObjectAnimator alphaAnim = com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(topTitleLayout, "alpha", new float[] { 1.0F, 1.0F });
		alphaAnim.setDuration(1000);
		alphaAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationStart(Animator arg0) {
				topTitleLayout.setVisibility(View.VISIBLE);
			}
		});
		alphaAnim.setInterpolator(new DecelerateInterpolator());
		alphaAnim.start();
	}

	private void loadVideoAd(final int index) {
		// The change button stays hidden until a video list has loaded.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.tv_girl_video_change).setVisibility(View.GONE);
			}
		});
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Loads category 11 on a background thread and shows the result on the UI thread
				// only when the list is not empty.
				VideoListLoader.getInstance().loadVideos(11, new DataLoadCallback() {
					@Override
					public void onDataLoaded(int category, final List data) {
						if (data != null && data.size() > 0) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									final int count = data.size();
									int randomOffset = 0;
									if (index == 1) {
										Random rand = new Random();
										randomOffset = rand.nextInt(10);
									}
									findViewById(R.id.layout_connect_video).setVisibility(View.VISIBLE);
									StatisticsReporter.reportEvent(OptimizeFreeActivity.this, "FREE_OPTIMIZE_VIDEO_SHOW");
									// Index 1 picks a random offset from 0 to 9, taken modulo the
									// list size; with 4 videos an offset of 7 gives item 3. Index
									// 0 always shows the first item.
									final ContactInfo video1 = (ContactInfo) data.get((randomOffset + 0) % count);
									ImageView imageView = (ImageView) findViewById(R.id.img_video_icon);
									// The thumbnail comes from getEmail(), and a tap plays
									// getPhone() as the url extra.
									Picasso.with(activity).load(video1.getEmail()).into(imageView);
									imageView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											StatisticsReporter.reportEvent(OptimizeFreeActivity.this, "FREE_OPTIMIZE_VIDEO_PLAY_CLICK");
											activity.startActivity(new Intent(activity, VideoActivity.class).putExtra("url", video1.getPhone()));
										}
									});
									
									findViewById(R.id.tv_girl_video_change).setVisibility(View.VISIBLE);
									findViewById(R.id.tv_girl_video_change).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view1) {	
											// Each tap loads again with a random offset.
											loadVideoAd(1);
										}
									});
									
									findViewById(R.id.video_more).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											StatisticsReporter.reportEvent(OptimizeFreeActivity.this, "FREE_OPTIMIZE_VIDEO_MORE_CLICK");
											startActivity(new Intent(activity, SurfingActivity.class));
										}
									});
								}
							});
						}
					}
					@Override
					public void onError(String errorMsg) {
					}
				});
			}
		});
	}
	
	private void loadGirlPictures(final int index) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				BeautyListLoader.getInstance().loadBeauties(0, new DataLoadCallback() {
					@Override
					public void onDataLoaded(int category, final List data) {
						// Needs more than three items, then shows three consecutive ones from the
						// offset, wrapping with the modulo.
						if (data != null && data.size() > 3) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.layout_connect_girl).setVisibility(View.VISIBLE);
									StatisticsReporter.reportEvent(OptimizeFreeActivity.this, "FREE_OPTIMIZE_GIRL_SHOW");
									int count = data.size();
									int randomOffset = 0;
									if (index == 1) {
										Random rand = new Random();
										randomOffset = rand.nextInt(10);
									}
									// Each image gets a third of the screen width minus 32 dp,
									// with 0.75 passed as the ratio; a 1080 px screen at density 3
									// gives (1080 − 96) / 3 = 328 px.
									int imageWidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 32)) / 3;
									AccountInfo img1 = (AccountInfo) data.get((randomOffset + 0) % count);
									AccountInfo img2 = (AccountInfo) data.get((randomOffset + 1) % count);
									AccountInfo img3 = (AccountInfo) data.get((randomOffset + 2) % count);
									ImageView imageView1 = (ImageView) findViewById(R.id.img_wall_paper_left);
									DisplayUtils.setViewWidth(imageView1, imageWidth, 0.75f);
									ImageView imageView2 = (ImageView) findViewById(R.id.img_wall_paper_center);
									DisplayUtils.setViewWidth(imageView2, imageWidth, 0.75f);
									ImageView imageView3 = (ImageView) findViewById(R.id.img_wall_paper_right);
									DisplayUtils.setViewWidth(imageView3, imageWidth, 0.75f);
									Picasso.with(activity).load(img1.getPicUrl()).into(imageView1);
									Picasso.with(activity).load(img2.getPicUrl()).into(imageView2);
									Picasso.with(activity).load(img3.getPicUrl()).into(imageView3);
									findViewById(R.id.girl_more).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											StatisticsReporter.reportEvent(OptimizeFreeActivity.this, "FREE_OPTIMIZE_GIRLS_MORE_CLICK");
											startActivity(new Intent(activity, SurfingActivity.class));
										}
									});
								}
							});
						}
					}
					@Override
					public void onError(String errorMsg) {
					}
				});
			}
		});
	}
	
	private void updateSignalScore() {
		// msgRedrawScore reads signalScore 500 ms later.
		signalScore = WifiOptimizeHelper.calculateScore(activity, wifiManager, wifiChecker);
		handler.sendEmptyMessageDelayed(msgRedrawScore, 500);
	}

	private void sendOptimizeChangeBroadcast() {
		// Sets two static flags and sends the action_optimize_change broadcast; the back key and
		// the back layout both call this.
		WifiSpeedFragment.interstitialReady = true;
		MainTabActivity.adsEnabled = false;
		Intent intent = new Intent();
		intent.setAction("action_optimize_change");
		sendBroadcast(intent);
	}

	// 查找最佳热点分数
	private void findBestHotspotScore() {
		// Keeps the highest score among hotspots with securityType 0, starting from 0.
		int bestScore = 0;
		if (wifiHotspots.size() > 0) {
			ScoredItem bestHotspot = wifiHotspots.get(0);
			for (int i = 0; i < wifiHotspots.size(); i++) {
				ScoredItem hotspot = wifiHotspots.get(i);
				if (hotspot.score > bestScore && hotspot.securityType == 0) {
					bestScore = hotspot.score;
				}
			}
		}
	}

	// 已连接WiFi时进入深度优化页面，否则提示先连接WiFi
	private void goToDeepOptimize() {
		if (wifiChecker.isWifiConnected(activity)) {
			StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_GOTODEEP_CLICK");
			new WifiSpeedFragment();
			// Goes to OptimizeMainActivity2 when the hardware check fails and splashEnabled is on;
			// otherwise it goes to OptimizeDeepActivity.
			if (!HardwareActionHelper.checkHardwareAction(activity) && LogoAdManager.splashEnabled) {
				startActivity(new Intent(activity, OptimizeMainActivity2.class));
			} else {
				startActivity(new Intent(activity, OptimizeDeepActivity.class));
			}
		} else {
			ToastUtil.showToast(activity, "请先连接WiFi");
		}
	}

	private void exitOptimize() {
		// Clearing both flags first stops queued safe-step and net-step messages from advancing
		// before the screen closes.
		safeStepsRunning = false;
		netPhaseRunning = false;
		finish();
	}

	// 响应返回键点击事件。即发送优化内容变更广播，并调用父类方法实现返回操作。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The broadcast goes out on the key-down of back only, and the default handling still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			sendOptimizeChangeBroadcast();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 刷新完成页面中显示的内容，并增加优化页面展示次数计数
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from pages opened here, so finish-page items
		// follow the current flags.
		refreshFinishState();
		AdPreferences.setOptimizeFreeShowCount(this, AdPreferences.getOptimizeFreeShowCount(this) + 1);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The timers and the steps still queued end with the screen. The receiver is unregistered
		// before super.onDestroy.
		handler.removeCallbacksAndMessages(null);
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
		}
		super.onDestroy();
	}
}
