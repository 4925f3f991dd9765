/*
 * Runs a staged deep-optimize display. The start button works only while WiFi is connected; it
 * reveals the step rows and starts a chain of what=1 messages on messageHandler, 30 ms apart. Each
 * message raises the current step's percent by a random amount until it reaches 100, and then the
 * next step begins. After the fifth step, the last row appears and a what=2 message 500 ms later
 * swaps in the finish layout and sets the optimized flags. currentStep and stepProgress carry the
 * position between ticks, and refreshOptimizeState hides the start button for 30 minutes after the
 * last start.
 */
package com.mivinex.wifiplus.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivinex.wifiplus.MainTabActivity;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;
import com.mivinex.wifiplus.view.CircleProgressView;

import unnamed.AdConfigParser;
import unnamed.AdPreferences;
import unnamed.CommonUtils;
import unnamed.DisplayUtils;
import unnamed.HotRecommendAdView;
import unnamed.LogoAdManager;
import unnamed.NotificationHelper;
import unnamed.StatisticsReporter;
import unnamed.StatusBarTinter;
import unnamed.ToastUtil;
import unnamed.WifiHelper;

public class OptimizeDeepActivity extends MyActivity {
	
	/**
	 * Set to true when a run completes and never reset in this class; being static, it outlives
	 * this screen and is shared by every instance.
	 */
	public static boolean optimized = false;
	/**
	 * One label per row; the sixth label is shown without a percent when the run ends, so only the
	 * first five steps animate.
	 */
	private static final String[] stepNames = new String[]{
		"Getting WiFi module info",
		"Checking WiFi drive info",
		"Loading WiFi driver",
		"Optimizing WiFi settings",
		"Accelerating WiFi module",
		"Complete..."
	};
	/**
	 * Bounds for the random increment added on each tick, indexed by currentStep 0 to 4; there are
	 * five entries because the sixth step is never ticked. Low draws mean more 30 ms ticks: step 0
	 * drawing 2 every time needs 50 ticks, about 1.5 s.
	 */
	private static final int[] stepMinIncrements = new int[]{2, 1, 1, 1, 1};
	private static final int[] stepMaxIncrements = new int[]{3, 8, 2, 7, 2};
	/**
	 * currentStep indexes the row being animated; stepProgress is that row's percent before the
	 * next draw and drops back to 0 when the step rolls over.
	 */
	private int currentStep, stepProgress;
	private boolean optimizing;
	private LinearLayout backLayout;
	private LinearLayout finishOptimizeLayout;
	private LinearLayout introLayout, tipsOkLayout;
	private LinearLayout programLayout;
	private LinearLayout finishLayout;
	private RelativeLayout rootLayout;
	private RelativeLayout initLayout;
	private RelativeLayout[] programRows;
	private TextView[] programNames, programPercents;
	private TextView statusText;
	private TextView finishLine1, finishLine2, finishLine3, startButton;
	private LinearLayout recommendLayout;
	
	private CircleProgressView progressView;
	private WifiHelper wifiChecker;
	private WifiManager wifiManager;
	private ScrollView scrollLayout;
	
	/**
	 * 加载广告条目布局
	 */
	private void showGdtAd(Context context) {
		// No view is built unless splash ads are enabled in LogoAdManager.
		if (!LogoAdManager.splashEnabled) {
			return ;
		}
		
		View view = LayoutInflater.from(context).inflate(R.layout.item_gdt, null);
		TextView appName = (TextView) view.findViewById(R.id.optimize_app_name);
		TextView downloadCount = (TextView) view.findViewById(R.id.optimize_app_download);
		TextView slogan = (TextView) view.findViewById(R.id.optimize_app_slogan);
		ImageView appIcon = (ImageView) view.findViewById(R.id.optimize_app_icon);
		ImageView appPic = (ImageView) view.findViewById(R.id.optimize_app_pic);
	}
	
	private void refreshOptimizeState() {
		// The stored time is written when a run starts, so the 30-minute window (1,800,000 ms)
		// counts from the last start press, not from completion.
		long optimizeTime = AdPreferences.getHardwareActionTime(this);
		long current = System.currentTimeMillis();
		// Inside the window, the start button, intro and init panel are hidden and the finish
		// panel shows the reoptimize tip, so no run can be started from this screen until the
		// window passes.
		if (current - optimizeTime < 30 * 60 * 1000) {
			initLayout.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
			introLayout.setVisibility(View.GONE);
			finishLayout.setVisibility(View.VISIBLE);
			finishLine1.setText(R.string.string_activity_optimize_deep_perfomeance_good);
			finishLine2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			finishLine2.setText(R.string.string_activity_optimize_deep_reoptimize_tip);
			finishLine3.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
		} else {
			statusText.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadRecommendAd() {
		// The ad kind comes from the "hot" key of the JSON held in the adv_platform property: 1
		// fetches a hot-item list, 2 a content ad, and any other value leaves recommendLayout
		// untouched.
		int adType = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "hot");
		if (adType == 1) {
			HotRecommendAdView hotAdView = new HotRecommendAdView(context, 6, 5);
			hotAdView.fetchHotItems(context, new HotRecommendAdView.AdEventListener() {
				
				@Override
				public void onViewReady(View view) {
					if (view != null) {
						// The layout is emptied before the new view is added because this method
						// runs on every onResume and may also run from initViews, so repeated
						// loads replace the ad instead of stacking copies.
						recommendLayout.removeAllViews();
						recommendLayout.addView(view);
						StatisticsReporter.reportEvent(context, "DEEP_OPTIMIZE_AD_SELF_RECOMMEND_SHOW");
					}
				}
				
				@Override
				public void onDownloadClicked() {
					StatisticsReporter.reportEvent(context, "DEEP_OPTIMIZE_AD_SELF_RECOMMEND_CLICK");
				}
			});
		}
		
		if (adType == 2) {
			HotRecommendAdView hotAdView = new HotRecommendAdView(context);
			hotAdView.loadContentAd(context, new HotRecommendAdView.AdEventListener() {
				
				@Override
				public void onViewReady(View view) {
					recommendLayout.removeAllViews();
					recommendLayout.addView(view);
				}
				
				@Override
				public void onDownloadClicked() {
				}
			});
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes this screen and opens the main tab explicitly instead of returning
				// to whatever launched it.
				finish();
				startActivity(new Intent(context, MainTabActivity.class));
			}
		});
		
		startButton = (TextView) findViewById(R.id.tv_optimize_deep_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// wifiChecker is created in onCreate before initViews, so it is set by the time
				// any click arrives.
				if (!wifiChecker.isWifiConnected(context)) {
					ToastUtil.show(context, getString(R.string.string_activity_optimize_deep_connecte_wifi_first));
					return ;
				}
				
				optimizing = true;
				currentStep = 0;
				stepProgress = 0;
				statusText.setText(R.string.string_activity_optimize_deep_optimizing);
				StatisticsReporter.reportEvent(OptimizeDeepActivity.this, "OPTIMIZE_DEEP_START_OPTIMIZE");
				// Every name and percent is hidden so a rerun starts from blank rows; the rows
				// reappear one at a time as ticks reach them.
				for (TextView t : programNames) {
					t.setVisibility(View.GONE);
				}
				for (TextView t : programPercents) {
					t.setVisibility(View.GONE);
				}
				programLayout.setVisibility(View.VISIBLE);
				// A run still ticking is dropped, so that one chain of ticks walks the steps.
				messageHandler.removeMessages(1);
				messageHandler.removeMessages(2);
				messageHandler.sendEmptyMessage(1);
				
				// This is the time refreshOptimizeState compares against on the next launch.
				AdPreferences.setHardwareActionTime(OptimizeDeepActivity.this, System.currentTimeMillis());
			}
		});
		
		tipsOkLayout = (LinearLayout) findViewById(R.id.optimize_deep_tips_ok);
		
		programLayout = (LinearLayout) findViewById(R.id.llyt_program);
		programLayout.setVisibility(View.GONE);
		
		// All three arrays are sized from stepNames (6) and must match the six row ids, because
		// the ticks index them by currentStep.
		programRows = new RelativeLayout[stepNames.length];
		programRows[0] = (RelativeLayout) findViewById(R.id.rlyt_program_1);
		programRows[1] = (RelativeLayout) findViewById(R.id.rlyt_program_2);
		programRows[2] = (RelativeLayout) findViewById(R.id.rlyt_program_3);
		programRows[3] = (RelativeLayout) findViewById(R.id.rlyt_program_4);
		programRows[4] = (RelativeLayout) findViewById(R.id.rlyt_program_5);
		programRows[5] = (RelativeLayout) findViewById(R.id.rlyt_program_6);
		
		programNames = new TextView[stepNames.length];
		programNames[0] = (TextView) findViewById(R.id.tv_program_1);
		programNames[1] = (TextView) findViewById(R.id.tv_program_2);
		programNames[2] = (TextView) findViewById(R.id.tv_program_3);
		programNames[3] = (TextView) findViewById(R.id.tv_program_4);
		programNames[4] = (TextView) findViewById(R.id.tv_program_5);
		programNames[5] = (TextView) findViewById(R.id.tv_program_6);
		
		programPercents = new TextView[stepNames.length];
		programPercents[0] = (TextView) findViewById(R.id.tv_percent_1);
		programPercents[1] = (TextView) findViewById(R.id.tv_percent_2);
		programPercents[2] = (TextView) findViewById(R.id.tv_percent_3);
		programPercents[3] = (TextView) findViewById(R.id.tv_percent_4);
		programPercents[4] = (TextView) findViewById(R.id.tv_percent_5);
		programPercents[5] = (TextView) findViewById(R.id.tv_percent_6);
		
		progressView = new CircleProgressView(this);
		progressView.setProgressStyle(false);
		progressView.setStrokeWidth(DisplayUtils.dpToPx(this, 10f));
		progressView.setCircleMainColor(getResources().getColor(R.color.speed_main_color));
				
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dpToPx(this, 140f), DisplayUtils.dpToPx(this, 140f));
		progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressView.setLayoutParams(progressParams);
		
		recommendLayout = (LinearLayout) findViewById(R.id.layout_recommend);
		// Only visibility is switched here; the ad loading below and in onResume still runs.
		if (!LogoAdManager.exitEnabled) {
			recommendLayout.setVisibility(View.GONE);
		}
		// With displayCount 0, only showGdtAd runs; otherwise a type-1 setting loads the
		// recommendation now, ahead of the onResume load.
		if (LogoAdManager.displayCount == 0) {
			showGdtAd(this);
		} else {
			int adType = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "hot");
			if (adType == 1) {
				loadRecommendAd();
			}
		}
		
		scrollLayout = (ScrollView) findViewById(R.id.optimize_deep_scroll_layout);
		rootLayout = (RelativeLayout) findViewById(R.id.optimize_deep_layout);
		introLayout = (LinearLayout) findViewById(R.id.optimize_deep_introduce);
		scrollLayout.setClickable(true);
		introLayout.setClickable(true);
		finishOptimizeLayout = (LinearLayout) findViewById(R.id.finish_optimize);
		statusText = (TextView) findViewById(R.id.status);
		finishLayout = (LinearLayout) findViewById(R.id.optimize_finish);
		finishLine1 = (TextView) findViewById(R.id.optimize_finish_lin1);
		finishLine2 = (TextView) findViewById(R.id.optimize_finish_lin2);
		finishLine3 = (TextView) findViewById(R.id.optimize_finish_lin3);
		initLayout = (RelativeLayout) findViewById(R.id.layout_optimize_init);
	}
	
	/**
	 * Each what=1 tick shows the current percent first and then adds the next draw, so the shown
	 * number lags by one draw and the value that crossed 100 is never shown; instead, the next
	 * step's first tick writes 100% on the previous row.
	 */
	@Override
	protected void handleProgressMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// A stepProgress of 0 marks a step's first tick, which reveals its row at 0%.
			if (stepProgress == 0) {
				programNames[currentStep].setText(stepNames[currentStep]);
				programNames[currentStep].setVisibility(View.VISIBLE);
				programPercents[currentStep].setText("0%");
				programPercents[currentStep].setVisibility(View.VISIBLE);
				if (currentStep > 0) {
					programPercents[currentStep - 1].setText("100%");
				}
			} else {
				programPercents[currentStep].setText(stepProgress +"%");
			}
			stepProgress += CommonUtils.randomInt(stepMinIncrements[currentStep], stepMaxIncrements[currentStep]);
			if (stepProgress < 100) {
				messageHandler.sendEmptyMessageDelayed(1, 30);
			} else {
				stepProgress = 0;
				currentStep = currentStep + 1;
				if (currentStep < programNames.length - 1) {
					messageHandler.sendEmptyMessageDelayed(1, 30);
				} else {
					// Step 5 never gets a tick, so the fifth row's 100% and the last label are
					// written here before the finish message is queued 500 ms later.
					programPercents[currentStep - 1].setText("100%");
					programNames[currentStep].setText(stepNames[currentStep]);
					programNames[currentStep].setVisibility(View.VISIBLE);
					messageHandler.sendEmptyMessageDelayed(2, 500);
				}
			}
			break;
			
		case 2:
			// The progress rows, start button and intro are hidden and both finish panels are
			// shown; requestLayout and invalidate make the root re-measure and redraw after the
			// visibility swap.
			initLayout.setVisibility(View.GONE);
			programLayout.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
			introLayout.setVisibility(View.GONE);
			finishOptimizeLayout.setVisibility(View.VISIBLE);
			rootLayout.requestLayout();
			rootLayout.invalidate();
			finishLayout.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.GONE);
			WifiActivity.setDeepOptimized(context, true);
			WifiActivity.setOptimizePrompt(context, false);
			NotificationHelper.update(context);
			
			optimized = true;
			
			messageHandler.sendEmptyMessageDelayed(3, 2000);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimize_deep);
		StatusBarTinter tinter = new StatusBarTinter(this);
		tinter.setStatusBarTintEnabled(true);
		tinter.setStatusBarTintResource(R.color.bg_main_color);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiChecker = new WifiHelper(wifiManager);
		// The content view must exist before initViews looks views up, and initViews must run
		// before refreshOptimizeState touches the finish views.
		initViews();
		refreshOptimizeState();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the recommendation each time the screen comes to the foreground; the callbacks
		// replace the previous ad view.
		loadRecommendAd();
	}
	
}
