/*
 * Runs the launch splash screen and decides where the app goes next, based on the "TYPE" extra of
 * the launching intent. Type 1 installs a downloaded APK and type 2 opens ManagerActivity; both
 * close the splash at once. Otherwise it builds its views in code and shows either a static
 * background or a downloaded ad picture. When an ad picture is shown, a Timer counts down on a
 * small skip badge through messages to handleMessage, and jumpHandler opens the next screen after
 * a fixed delay. welcomeClicked carries an ad click from the click listener to the delayed jump
 * and to onResume, and jumpHandler is cleared on every exit path so only one screen is opened.
 */
package com.mivinex.wifiplus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlara.customize.AdManager;
import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.plugin.statistics.objects.CustomInfo;
import com.mivinex.wifiplus.activity.GuideActivity;
import com.mivinex.wifiplus.activity.ManagerActivity;
import com.mivinex.wifiplus.activity.WebQQActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdFilter;
import unnamed.AdPreferences;
import unnamed.ApkDownloader;
import unnamed.CommonUtils;
import unnamed.DeviceInfo;
import unnamed.DisplayUtils;
import unnamed.LogoAdManager;
import unnamed.StatisticsReporter;

public class LogoActivity extends MyActivity{
	
	public final static String TAG = LogoActivity.class.getSimpleName();
	
	/**
	 * Built anew in whichever layout branch onCreate takes, so it stays null for the APK, manager
	 * and guide routes; handleMessage relies on it being set before the first countdown message
	 * arrives.
	 */
	private LinearLayout countdownLayout;
	private ImageView countdownImage;
	/**
	 * Indexed by the number of seconds left, so slot n holds the picture for digit n and valid
	 * indexes are 0 to 5.
	 */
	private Drawable[] countdownDrawables;
	
	/**
	 * Seconds still shown on the badge; the ad branch resets it to 3 before the timer starts, and
	 * each tick shows one less.
	 */
	private int countdownSeconds = 5;
	/**
	 * Set only when the ad picture is tapped while a network is available and the ad URL is
	 * non-empty; it sends the delayed jump to the ad page instead of the home screen.
	 */
	private boolean welcomeClicked;
	private Timer countdownTimer;
	private TimerTask countdownTask;
	/**
	 * Stays 0 unless the launching intent carries "showDailyRecommend"; the value is passed on to
	 * MainTabActivity by the skip button and the delayed jump.
	 */
	private int dailyRecommend;
	/** Runs the delayed jump; skip, onResume and onDestroy remove it so no screen opens twice. */
	private final Handler jumpHandler = new Handler();
	
	private final int baseCode = 0;
	/**
	 * Value of Message.what that handleMessage treats as a countdown tick.
	 */
	private final static int TIMER_SCHEDULE_COUNTDOWN = 0;

	public boolean recommendShown = false;

	/**
	 * The static preference helpers synchronize on the class, and commit() writes to disk before
	 * returning, so a read made after the call sees the new value.
	 */
	public synchronized static void saveOnlineVersion(Context context, int version) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ONLINE_VERSION", version).commit();
	}
	
	public synchronized static void setMogoAdOpen(Context context, boolean showable) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("MOGO_AD_OPEN_STATE", showable).commit();
	}
	
	/**
	 * Returns false until setGdtAdOpen has stored a value, so the plain or ad layout is used by
	 * default.
	 */
	public static boolean isGdtAdOpen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("GDT_AD_OPEN_STATE", false);
	}
	
	public synchronized static void setGdtAdOpen(Context context, boolean showable) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("GDT_AD_OPEN_STATE", showable).commit();
	}
	
	/**
	 * Creates a fresh Timer and task pair, because a cancelled Timer cannot schedule again and a
	 * TimerTask can be scheduled only once.
	 */
	private void initTimer() {
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's own thread, so it does not touch views; it hands
				// the new value over in a Message that handleMessage applies.
				Message countdownMsg = new Message();
				countdownMsg.what = TIMER_SCHEDULE_COUNTDOWN;
				// The next value is computed from the current field; with countdownSeconds at 3,
				// ticks one second apart send 2, 1, 0 and then -1.
				countdownMsg.arg1 = countdownSeconds-1;
				handler.sendMessage(countdownMsg);
			};
		};
	}

    private void checkDailyReset(){
        /** 判断离上一次应用启动是否超过一天，如是则重置相关数据(如退出广告显示次数)为0 */
        int currentDate = Calendar.getInstance().get(Calendar.DATE);
        // Compares only the day of the month: a stored 14 and a current 15 reset the exit-ad count
        // and store 15, while a second launch on the 15th leaves both values unchanged.
        int lastDate = AdPreferences.getDateAppLastOpen(this);
        if(currentDate!=lastDate){
            AdPreferences.setExitAdShowCount(this, 0);
            AdPreferences.setDateAppLastOpen(this, currentDate);
        }

        // Unlike the exit-ad count, the bottom banner count is cleared on every call, and so on
        // every onResume.
        AdPreferences.setBannerBottomAdShowCount(this, 0);
    }
	
	/**
	 * Loads one drawable for each digit 0 to 5 so the countdown can swap pictures without loading
	 * resources on each tick.
	 */
	@Override
	protected void loadCountdownDrawables() {
		Resources res = getResources();
		countdownDrawables = new Drawable[6];
		countdownDrawables[0] = res.getDrawable(R.drawable.num_adtime_0);
		countdownDrawables[1] = res.getDrawable(R.drawable.num_adtime_1);
		countdownDrawables[2] = res.getDrawable(R.drawable.num_adtime_2);
		countdownDrawables[3] = res.getDrawable(R.drawable.num_adtime_3);
		countdownDrawables[4] = res.getDrawable(R.drawable.num_adtime_4);
		countdownDrawables[5] = res.getDrawable(R.drawable.num_adtime_5);
	}
	
	/**
	 * Applies a countdown tick on the thread that handles messages: any value of 0 or more shows
	 * the matching digit, and a negative value hides the badge and stops the timer.
	 */
	@Override
	protected void handleMessage(Message msg) {
		switch(msg.what) {
		case TIMER_SCHEDULE_COUNTDOWN:
			countdownSeconds = msg.arg1;
			countdownLayout.setVisibility(View.VISIBLE);
			// -1 is the tick after 0; cancelling here stops the Timer thread so no further
			// messages are sent.
			if(countdownSeconds < 0) {
				countdownLayout.setVisibility(View.GONE);
				if(countdownTimer != null) {
					countdownTimer.cancel();
				}
				
			} else {
				// The value must stay within 0 to 5, the length of countdownDrawables, or this
				// throws.
				countdownImage.setImageDrawable(countdownDrawables[countdownSeconds]);
			}
			break;
		}
	}
	
	/**
	 * Does setup that every route needs (ad loading, statistics, digit drawables, timer, ad SDK),
	 * then branches on the launching intent: install an APK, open the manager, open the main tab
	 * for the game guide, or show the splash layout. Only the splash route stays open, and it
	 * posts a delayed jump to the next screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        CustomInfo customInfo = AdFilter.getCustomInfo(context);

        /**广告资源相关逻辑*/
        LogoAdManager.loadLogoAd(context);

        /** 统计 */
        MivinexAgent.onCreate(context,customInfo,true);
        // The drawables are loaded before any layout branch can call setImageDrawable on the
        // badge.
        loadCountdownDrawables();
        initTimer();

        /** 初始化广告api */
        AdManager.getInstance(context).init("YOUR_APP_ID", "YOUR_APP_SECRET");
        AdManager.getInstance(context).setEnableDebugLog(false);

        /**进入LOGO页 */
        StatisticsReporter.reportEvent(context, "LOGO_PAGE_SHOW");

		Intent startIntent = getIntent();
        // Missing "TYPE" gives 0, which takes the normal splash route.
        int openType = startIntent.getIntExtra("TYPE", 0);

        if(startIntent.hasExtra("showDailyRecommend")){
            dailyRecommend = startIntent.getIntExtra("showDailyRecommend", 0);
        }

        // Installs the APK only if a path was given and ApkDownloader reports it available; the
        // splash closes either way, without showing any view.
        if(openType==1){
        	String apk = startIntent.getStringExtra("APK");
        	if(apk!=null && ApkDownloader.isApkAvailable(context, apk)){
        		ApkDownloader.installApk(LogoActivity.this, apk);
            }
        	finish();
        } else {
        	if(openType==2){
	        	Intent intent = new Intent(context, ManagerActivity.class);
	            startActivity(intent);
	            finish();
		  	} else {
				// With the game guide enabled the splash is skipped, and the main tab always gets
				// showDailyRecommend 1 instead of the value from the launching intent.
				if (LogoAdManager.gameGuideEnabled) {
					Intent intent = new Intent(context, MainTabActivity.class);
					intent.putExtra("showDailyRecommend", 1);
					startActivity(intent);
					finish();
				} else {
					// 正常进入logo加载页流程
					int bottomBackground = R.drawable.ic_logo_guanfang;
					// The "FIRST" manifest meta-data switches the bottom background to the
					// first-install picture.
					String first = CommonUtils.getMetaDataString(this, "FIRST");
					if (first.equals("yes")) {
						/******以下为MM第一次安装时使用*********/
						bottomBackground = R.drawable.ic_logo_first;
						// When this channel matches and no ad picture is loaded, a full-screen
						// first-install picture covers the window and the rest of the layout is
						// skipped.
						if (LogoAdManager.channel.equals("mm") && LogoAdManager.logoAdDrawable == null) {
							View firstLogo = new View(context);
							firstLogo.setBackgroundResource(R.drawable.ic_logo_first);
							getWindow().addContentView(firstLogo,
									new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							// Fixed 2000 ms before leaving; the choice of target is the same as
							// the 3000 ms jump below, but no daily recommend flag is passed to the
							// main tab.
							jumpHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									/** 根据点击情况跳转不同页面 */
									if (welcomeClicked && !CommonUtils.getNetworkType(context).equals("")) {
										Intent intent = new Intent(context, WebQQActivity.class);
										intent.putExtra("TYPE", 1);
										intent.putExtra("TITLE", LogoAdManager.logoAdTitle);
										intent.putExtra("URL", LogoAdManager.logoAdUrl);
										startActivity(intent);
									} else {
										/** 跳转至首页 */
										if (AdPreferences
												.isFirstOpenApp(context)) {
											Intent intent = new Intent(context, GuideActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent(context, MainTabActivity.class);
											startActivity(intent);
										}
									}
									finish();
								}
							}, 2000);
							// Returns so that neither the normal layout nor the second delayed
							// jump is created.
							return;
						}
						/********************************/
					}

					// Any exception while building the layout closes the splash without opening
					// another screen.
					try {
						View logo = new View(context);
						logo.setBackgroundResource(R.drawable.bg_logo_bottom);
						// The bottom strip keeps a 188:720 ratio to the screen width; a 1080 px
						// wide screen gives 1080 * 188 / 720 = 282 px.
						RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 188 / 720);
						logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						logo.setLayoutParams(logoParams);

						// When this flag is set, a white area with the static background fills the
						// screen above the bottom strip, and the countdown badge is added but left
						// hidden.
						if (isGdtAdOpen(context)) {
							RelativeLayout bottomLayout = new RelativeLayout(context);
							bottomLayout.setBackgroundColor(Color.WHITE);
							RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							// The bottom margin equals the strip height, so this area ends exactly
							// where the bottom strip begins.
							bottomLayoutParams.bottomMargin = DeviceInfo.screenWidth * 188 / 720;
							bottomLayout.setLayoutParams(bottomLayoutParams);

							LinearLayout bottomImageLayout = new LinearLayout(context);
							bottomImageLayout.setBackgroundResource(bottomBackground);
							LinearLayout.LayoutParams bottomImageLayoutParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							bottomImageLayout.setLayoutParams(bottomImageLayoutParams);
							bottomLayout.addView(bottomImageLayout);

							// This badge is 30 by 30 dp and holds only the digit image, with no
							// skip text or click listener.
							countdownLayout = new LinearLayout(context);
							countdownLayout.setBackgroundResource(R.drawable.num_adtime_bg);
							RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(this, 30), DisplayUtils.dip2px(this, 30));
							countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							countdownParams.topMargin = DisplayUtils.dip2px(this, 30);
							countdownParams.rightMargin = DisplayUtils.dip2px(this, 30);
							countdownLayout.setGravity(Gravity.CENTER);
							countdownLayout.setLayoutParams(countdownParams);
							// Starts hidden; a countdown message makes it visible.
							countdownLayout.setVisibility(View.GONE);
							countdownImage = new ImageView(context);
							LinearLayout.LayoutParams countdownImageParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(this, 30), DisplayUtils.dip2px(this, 30));
							countdownImage.setLayoutParams(countdownImageParams);
							countdownLayout.addView(countdownImage);

							RelativeLayout layoutParent = new RelativeLayout(context);
							layoutParent.addView(logo);
							layoutParent.addView(bottomLayout);
							layoutParent.addView(countdownLayout);
							getWindow().addContentView(layoutParent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

						} else {
							View bottomView = new View(context);
							// With no downloaded ad picture, the static background is shown with
							// no click handling and no statistics.
							if (LogoAdManager.logoAdDrawable == null) {
								bottomView.setBackgroundResource(bottomBackground);
							} else {
								// Cleared before the listener is attached so the jump starts from
								// the not-clicked state.
								this.welcomeClicked = false;
								bottomView.setBackgroundDrawable(LogoAdManager.logoAdDrawable);
								bottomView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A tap only counts when a network type is reported and
										// the ad URL is non-empty; otherwise the delayed jump
										// still goes to the home or guide screen.
										if(!CommonUtils.getNetworkType(context).equals("") && LogoAdManager.logoAdUrl!=null && !LogoAdManager.logoAdUrl.equals("")){
											welcomeClicked = true;

                                            /** 闪屏点击量统计 */
                                            StatisticsReporter.reportEventWithLabel(context,"WIFI_WELCOME_RECOMMEND_CLICK",String.valueOf(LogoAdManager.logoAdId));

                                            /** 联盟点击量统计 */
                                            StatisticsReporter.reportAdvEventWithPosition(
                                                    LogoAdManager.getLogoAdId(context),
                                                    2,
                                                    2,
                                                    201);

                                            /** 点击量流量实际统计 */
                                            StatisticsReporter.reportFlowWithIntKey(context,LogoAdManager.getLogoAdId(context), OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_WELCOME);

						    			}
									}
								});
                                /** 闪屏展示量统计 */
                                StatisticsReporter.reportEventWithLabel(context,"WIFI_WELCOME_RECOMMEND_SHOW",String.valueOf(LogoAdManager.logoAdId));

                                /** 联盟展示量统计 */
                                StatisticsReporter.reportAdvEventWithPosition(
                                        LogoAdManager.getLogoAdId(context),
                                        1,
                                        2,
                                        201);

                                /** 展示量流量实际统计 */
                                StatisticsReporter.reportFlowWithIntKey(context,LogoAdManager.getLogoAdId(context), OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_WELCOME);
							}

							// Fills the screen down to the top of the 188/720 bottom strip, as in
							// the other branch.
							RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							bottomParams.bottomMargin = DeviceInfo.screenWidth * 188 / 720;
							bottomView.setLayoutParams(bottomParams);

							// This badge is 57 by 30 dp and holds the skip text followed by a 15
							// dp digit image.
							countdownLayout = new LinearLayout(context);
							countdownLayout.setOrientation(LinearLayout.HORIZONTAL);
							countdownLayout.setBackgroundResource(R.drawable.num_adtime_bg);
							RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(this, 57), DisplayUtils.dip2px(this, 30));
							countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							countdownParams.topMargin = DisplayUtils.dip2px(this, 20);
							countdownParams.rightMargin = DisplayUtils.dip2px(this, 20);
							countdownLayout.setGravity(Gravity.CENTER);
							countdownLayout.setLayoutParams(countdownParams);
							countdownLayout.setVisibility(View.GONE);
							TextView cdTextView = new TextView(context);
							cdTextView.setText(R.string.string_common_skip);
							cdTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							cdTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
							cdTextView.setTextColor(getResources().getColor(R.color.white));
							countdownLayout.addView(cdTextView);
							countdownImage = new ImageView(context);
							LinearLayout.LayoutParams countdownImageParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(this, 15), DisplayUtils.dip2px(this, 15));
							countdownImage.setLayoutParams(countdownImageParams);
							countdownLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Removes the pending delayed jump so the main tab is not
									// started a second time after skip.
									jumpHandler.removeCallbacksAndMessages(null);
									Intent intent = new Intent(context, MainTabActivity.class);
									intent.putExtra("showDailyRecommend", dailyRecommend);
									startActivity(intent);
									finish();
								}
							});
							countdownLayout.addView(countdownImage);

							RelativeLayout layoutParent = new RelativeLayout(context);
							layoutParent.addView(logo);
							layoutParent.addView(bottomView);
							// The skip badge is added to the window only when an ad picture is
							// shown.
							if (LogoAdManager.logoAdDrawable != null) {
								layoutParent.addView(countdownLayout);
							}
							getWindow().addContentView(layoutParent,
									new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

							if (LogoAdManager.logoAdDrawable != null) {
								// Starts at 3 to match the 3000 ms jump delay: the badge shows 3,
								// then 2, 1 and 0 one second apart, and the tick after that hides
								// it.
								countdownSeconds = 3;
								countdownLayout.setVisibility(View.VISIBLE);
								countdownImage.setImageDrawable(countdownDrawables[3]);
								// onCreate has already called initTimer, so this only matters if
								// the timer field was cleared.
								if (countdownTimer == null) {
									initTimer();
								}
								// First tick after 1000 ms, then every 1000 ms until handleMessage
								// cancels the timer.
								countdownTimer.schedule(countdownTask, 1000, 1000);
							}
							// Posted whether or not an ad is shown, so the plain splash also moves
							// on after 3000 ms unless skip or onResume removes it first.
							jumpHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									/** 根据点击情况跳转不同页面 */
									if (welcomeClicked && !CommonUtils.getNetworkType(context).equals("")) {
										Intent intent = new Intent(context, WebQQActivity.class);
										intent.putExtra("TYPE", 1);
										intent.putExtra("TITLE", LogoAdManager.logoAdTitle);
										intent.putExtra("URL", LogoAdManager.logoAdUrl);
										startActivity(intent);
									} else {
										/** 跳转至首页 */
										if (AdPreferences
												.isFirstOpenApp(context)) {
											Intent intent = new Intent(context, GuideActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent(context, MainTabActivity.class);
											intent.putExtra("showDailyRecommend", dailyRecommend);
											startActivity(intent);
										}
									}
									finish();
								}
							}, 3000);

						}
					} catch (Exception e) {
						// Closes the splash so a half-built layout is never left on screen.
						this.finish();
					}
		        }
			}
		}
	}
	
	/**
	 * Stops the countdown thread and the pending jump before the drawables are released, so
	 * neither can run against a destroyed activity; errors during release are printed and ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(countdownTimer != null) {
			countdownTimer.cancel();
		}
		jumpHandler.removeCallbacksAndMessages(null);
		// The ad drawable is held statically by LogoAdManager, so it is released here together
		// with the digit pictures.
		try {
			CommonUtils.releaseDrawable(LogoAdManager.logoAdDrawable);
			CommonUtils.releaseDrawables(countdownDrawables);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Back is consumed so the user cannot leave the splash before the delayed jump or skip.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }


	/**
	 * Runs the daily reset and clears the safe-WiFi show count on every resume; after an ad click
	 * it cancels the pending jump and opens the main tab.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        checkDailyReset();
        AdPreferences.setSafeWifiShowCount(this,0);

		if(welcomeClicked){
			// Removing the pending jump first keeps it from starting a second screen after this
			// one.
			jumpHandler.removeCallbacksAndMessages(null);
			startActivity(new Intent(context, MainTabActivity.class));
			finish();
		}
	}
}
