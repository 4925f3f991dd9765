/*
 * Runs a five-step animated "game speed-up" screen, with a Wi-Fi toggle and links to other
 * screens. Pressing start flies a rocket view upward, then reveals the step rows one by one.
 * Handler messages with what 1 raise each step's percentage by random amounts until it reaches
 * 100. Meanwhile a worker thread counts application processes and their Dalvik private dirty
 * memory for the closing summary. A run's finish time is kept in default shared preferences under
 * ADD_GAME_TIME, and a second visit within 30 seconds shows the finished state without a new run.
 */
package com.mivinex.wifiplus.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug.MemoryInfo;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.view.ChangeBgView;

import java.util.List;

import unnamed.CommonUtils;
import unnamed.DeviceInfo;
import unnamed.HardwareActionHelper;
import unnamed.LogoAdManager;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;
import unnamed.WifiHelper;
import unnamed.AppLog;

public class GameAddActivity extends MyActivity {

	/**
	 * Milliseconds between percentage ticks for each step, indexed by mStep. This array and
	 * STEP_MIN, STEP_MAX and STEP_TEXTS each hold five entries and must stay aligned with the five
	 * step views.
	 */
	private static final int[] STEP_DELAYS = { 20, 200, 30, 80, 20 };

	/**
	 * Lower bound passed to CommonUtils.randomInt for each tick of the matching step.
	 */
	private static final int[] STEP_MIN = { 1, 3, 2, 3, 2 };

	/**
	 * Upper bound for each tick. For step 1, steps of 3 to 12 every 200 ms need about 9 to 34
	 * ticks to pass 100, roughly 2 to 7 seconds.
	 */
	private static final int[] STEP_MAX = { 2, 12, 5, 8, 7 };

	private static final String STEP_TEXTS[] = new String[] { "正在启动加速程序......", "正在优化CPU负载......", "正在释放手机内存......", "正在释放系统进程......", "正在清除缓存文件......" };

	/**
	 * bg_act marks the step that is running; bg_nor is used for idle and finished rows.
	 */
	private Drawable bg_nor, bg_act;
	private WifiStateReceiver mWifiReceiver;
	private WifiManager mWifiManager;
	private WifiHelper mWifiCheckTool;
	private Button mButtonWifiSwitch;
	private LinearLayout mActionLayout;
	private Button mActionButton;
	private RelativeLayout mStartLayout;
	private ChangeBgView mStartRocketView;
	private Button mStartButton;
	private RelativeLayout mAddLayout;
	private RelativeLayout mAddRocketLayout;
	private ChangeBgView mAddRocketView;
	private RelativeLayout mAddDoneLayout;
	private TextView mAddDoneTextView;
	private RelativeLayout[] mStepLayout;
	private TextView[] mStepText;
	private TextView[] mStepPercent;
	private View mHomeButton, mRecommendView, mManagerView;

	/**
	 * True from the start click until showStep passes the last step. While set, the back key,
	 * Wi-Fi switch, manager and recommend views refuse to act.
	 */
	private boolean mAdding = false;

	/**
	 * Index of the running step; once it reaches mStepLayout.length, showStep ends the run.
	 */
	private int mStep = 0;

	/**
	 * Progress of the current step, set back to 0 when each step's slide-in animation ends.
	 */
	private int mPercent = 0;

	private void initCleanState() {

		// The window is 30 seconds. With no saved time the stored value is 0, so the difference is
		// huge and the start screen is shown. Saved at t and reopened at t+20 s, the finished view
		// is shown instead.
		if (System.currentTimeMillis() - getLastCleanTime() > (DateUtils.MINUTE_IN_MILLIS / 2)) {
			mStartLayout.setVisibility(View.VISIBLE);
			mStartButton.setEnabled(true);
		} else {
			// Only the done layout appears, without the summary text that showStep fills at the
			// end of a run, and every step is labeled as completed.
			mAddDoneTextView.setVisibility(View.GONE);
			mAddDoneLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < mStepPercent.length; i++) {
				mStepPercent[i].setText("已完成");
			}
			mAddLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Part of a loop with processMessage. Highlighting a step and sliding it in ends with a what-1
	 * message, the ticks finish the step and raise mStep, and then this method is called again.
	 * Past the last step it saves the time, shows the summary, re-enables home and clears mAdding.
	 */
	private void showStep() {
		if (mStep < mStepLayout.length) {
			mStepText[mStep].setTextColor(Color.WHITE);
			mStepPercent[mStep].setTextColor(Color.WHITE);
			mStepPercent[mStep].setText("");

			mStepLayout[mStep].setBackgroundDrawable(bg_act);
			// Moves the row from x = -screenWidth to its place, so it enters from the left edge.
			TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, -DeviceInfo.screenWidth, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
					0, TranslateAnimation.RELATIVE_TO_SELF, 0);
			anim.setDuration(500);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Reset before the first tick so each step counts from 0.
					mPercent = 0;
					mHandler.sendEmptyMessage(1);
				}
			});

			mStepLayout[mStep].startAnimation(anim);
			mStepLayout[mStep].setVisibility(View.VISIBLE);
		} else {
			saveCleanTime();

			// Summary built from the static counts that scanProcesses fills on the worker thread.
			mAddDoneTextView.setText("已清理内存" + CommonUtils.formatFileSize(mAppMemory) + "，已优化进程" + mAppNum + "个");
			mAddDoneLayout.setVisibility(View.VISIBLE);

			mHomeButton.setEnabled(true);
			mAdding = false;

			StatisticsReporter.reportEvent(mContext, "DONE_GAME");
		}
	}

	private long getLastCleanTime() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getLong("ADD_GAME_TIME", 0);
	}

	private void saveCleanTime() {
		// commit writes at once; this timestamp opens the 30-second window checked by
		// initCleanState.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong("ADD_GAME_TIME", System.currentTimeMillis()).commit();
	}

	/**
	 * Looks up the views and attaches the click handlers. Most panels start hidden and the start
	 * button disabled, until initCleanState or an activation message shows them.
	 */
	@Override
	protected void initViews() {
		Resources res = getResources();

		bg_nor = res.getDrawable(R.drawable.bg_game_add_info_0);
		bg_act = res.getDrawable(R.drawable.bg_game_add_info_1);

		mButtonWifiSwitch = (Button) findViewById(R.id.btn_wifi_switch);
		mButtonWifiSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdding) {
					ToastUtil.showToast(mContext, "正在游戏加速，请勿关闭");
					return;
				}

				// Only asks for the change; the button icon is updated later by WifiStateReceiver
				// when the state broadcasts arrive.
				if (mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(false);
					ToastUtil.showToast(mContext, "正在关闭WiFi");
				} else {
					mWifiManager.setWifiEnabled(true);
					ToastUtil.showToast(mContext, "正在打开WiFi");
				}
			}
		});

		mActionLayout = (LinearLayout) findViewById(R.id.llyt_action);
		// The action panel starts hidden and its button disabled; processMessage case 0 hides it
		// again on activation.
		mActionLayout.setVisibility(View.GONE);
		mActionButton = (Button) findViewById(R.id.btn_action);
		mActionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtils.getNetworkType(mContext).equals("")) {
					ToastUtil.showToast(mContext, "请打开网络后重试");
				}
			}
		});
		mActionButton.setEnabled(false);

		mStartLayout = (RelativeLayout) findViewById(R.id.rlyt_start);
		mStartLayout.setVisibility(View.GONE);

		RelativeLayout startRocketLayout = (RelativeLayout) findViewById(R.id.rlyt_start_rocket);
		mStartRocketView = new ChangeBgView(this, new int[] { 0, 0 }, 200);
		// Quarter-screen width with height at a 192:434 ratio; screenWidth 720 gives 180 x 406 px
		// after integer division.
		mStartRocketView.setLayoutParams(new RelativeLayout.LayoutParams(DeviceInfo.screenWidth / 4, DeviceInfo.screenWidth * 434 / 192 / 4));
		startRocketLayout.addView(mStartRocketView);

		mStartButton = (Button) findViewById(R.id.btn_start);
		mStartButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Locks the screen for the run: start and home are disabled and mAdding is set
				// before the rocket flies up half the screen height over one second.
				mStartButton.setEnabled(false);
				mHomeButton.setEnabled(false);
				mAdding = true;

				TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, -DeviceInfo.screenHeight / 2);
				anim.setDuration(1000);
				anim.setInterpolator(new AccelerateInterpolator());
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mStartRocketView.setVisibility(View.GONE);

						// Resets every row to hidden and idle so a repeated run starts from a
						// clean list.
						for (RelativeLayout rl : mStepLayout) {
							rl.setVisibility(View.GONE);
							rl.setBackgroundDrawable(bg_nor);
						}
						for (TextView tv : mStepText) {
							tv.setTextColor(Color.WHITE);
						}
						for (TextView tv : mStepPercent) {
							tv.setTextColor(Color.WHITE);
						}
						mAddRocketLayout.setVisibility(View.VISIBLE);

						mAddLayout.setVisibility(View.VISIBLE);
						mStartLayout.setVisibility(View.GONE);

						// Starting at step 0 here lets a run be repeated. The step UI then runs on
						// the main thread while startClean scans on its own thread at the same
						// time.
						mStep = 0;
						showStep();
						startClean();
					}
				});

				mStartRocketView.startAnimation(anim);
			}
		});
		// Stays disabled until initCleanState finds the throttle window passed, or until an
		// activation message reaches the point threshold.
		mStartButton.setEnabled(false);

		mAddLayout = (RelativeLayout) findViewById(R.id.rlyt_add);
		mAddLayout.setVisibility(View.GONE);

		mAddRocketLayout = (RelativeLayout) findViewById(R.id.rlyt_add_rocket);
		mAddRocketLayout.setVisibility(View.VISIBLE);
		mAddRocketView = new ChangeBgView(this, new int[] { 0, 0 }, 100);
		// Half-screen width with height at a 347:190 ratio; screenWidth 720 gives 360 x 197 px.
		mAddRocketView.setLayoutParams(new RelativeLayout.LayoutParams(DeviceInfo.screenWidth / 2, DeviceInfo.screenWidth * 190 / 347 / 2));
		mAddRocketLayout.addView(mAddRocketView);

		mAddDoneLayout = (RelativeLayout) findViewById(R.id.rlyt_add_ok);
		mAddDoneLayout.setVisibility(View.GONE);
		mAddDoneTextView = (TextView) findViewById(R.id.tv_add_ok);

		// Five rows whose indexes match STEP_DELAYS, STEP_MIN, STEP_MAX and STEP_TEXTS.
		mStepLayout = new RelativeLayout[5];
		mStepLayout[0] = (RelativeLayout) findViewById(R.id.rlyt_add_info_1);
		mStepLayout[1] = (RelativeLayout) findViewById(R.id.rlyt_add_info_2);
		mStepLayout[2] = (RelativeLayout) findViewById(R.id.rlyt_add_info_3);
		mStepLayout[3] = (RelativeLayout) findViewById(R.id.rlyt_add_info_4);
		mStepLayout[4] = (RelativeLayout) findViewById(R.id.rlyt_add_info_5);

		mStepText = new TextView[5];
		mStepText[0] = (TextView) findViewById(R.id.tv_add_info_1);
		mStepText[1] = (TextView) findViewById(R.id.tv_add_info_2);
		mStepText[2] = (TextView) findViewById(R.id.tv_add_info_3);
		mStepText[3] = (TextView) findViewById(R.id.tv_add_info_4);
		mStepText[4] = (TextView) findViewById(R.id.tv_add_info_5);
		for (int i = 0; i < mStepText.length; i++) {
			mStepText[i].setText(STEP_TEXTS[i]);
		}

		mStepPercent = new TextView[5];
		mStepPercent[0] = (TextView) findViewById(R.id.tv_add_percent_1);
		mStepPercent[1] = (TextView) findViewById(R.id.tv_add_percent_2);
		mStepPercent[2] = (TextView) findViewById(R.id.tv_add_percent_3);
		mStepPercent[3] = (TextView) findViewById(R.id.tv_add_percent_4);
		mStepPercent[4] = (TextView) findViewById(R.id.tv_add_percent_5);

		mManagerView = findViewById(R.id.v_manager);
		mManagerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdding) {
					ToastUtil.showToast(mContext, "正在游戏加速，请稍候");
					return;
				}

				// The manager screen needs Wi-Fi only to be enabled, while the recommend view
				// below needs it to be connected.
				if (mWifiManager.isWifiEnabled()) {
					startActivity(new Intent(mContext, ManagerActivity.class));
					StatisticsReporter.reportEvent(mContext, "CLICK_LINX_GAME");
				} else {
					ToastUtil.showToast(mContext, "请先打开WiFi");
				}
			}
		});

		mHomeButton = (Button) findViewById(R.id.btn_home);
		mHomeButton.setEnabled(true);
		mHomeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRecommendView = findViewById(R.id.v_recommend);
		mRecommendView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdding) {
					ToastUtil.showToast(mContext, "正在游戏加速，请稍候");
					return;
				}

				if (mWifiCheckTool.isWifiConnected(mContext)) {
					// This flag chooses between RecommendActivity and a web page showing
					// LogoAdManager.dailyRecommendUrl.
					if (LogoAdManager.infoflowEnabled) {
						RecommendActivity.openRecommend(mContext);

						StatisticsReporter.reportEvent(mContext, "CLICK_SALE_GAME");
					} else {
						Intent it = new Intent(mContext, WebQQActivity.class);
						it.putExtra("TYPE", 2);
						it.putExtra("TITLE", "每日推荐");
						it.putExtra("URL", LogoAdManager.dailyRecommendUrl);
						startActivity(it);
					}
				} else {
					ToastUtil.showToast(mContext, "请先连接WiFi");
				}
			}
		});
	}

	/**
	 * what 1 is one progress tick of the current step; what 0 carries an activation point count in
	 * arg1.
	 */
	@Override
	protected void processMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Step 0 adds 1 or 2 every 20 ms, so it takes about 50 to 100 ticks to finish.
			mPercent += CommonUtils.randomInt(STEP_MIN[mStep], STEP_MAX[mStep]);
			if (mPercent < 100) {
				mStepPercent[mStep].setText(mPercent + "%");
				mHandler.sendEmptyMessageDelayed(1, STEP_DELAYS[mStep]);
			} else {
				// At 100 or more the label shows the completed text instead of a number such as
				// 101%, and the row gets the idle look.
				mStepText[mStep].setTextColor(Color.DKGRAY);
				mStepPercent[mStep].setTextColor(Color.DKGRAY);
				mStepPercent[mStep].setText("已完成");

				mStepLayout[mStep].setBackgroundDrawable(bg_nor);
				// No tick is scheduled on this path; the next step's animation-end callback posts
				// it, so two steps never tick at once.
				mStep++;
				showStep();
			}
			break;
		case 0:
			StatisticsReporter.reportEvent(mContext, "CLICK_ACT_GAME");

			int points = msg.arg1;
			// Below HardwareActionHelper.maxGamePoints only the count is shown. At or above it,
			// activation is stored with setGameAction and the start screen is unlocked.
			if (points < HardwareActionHelper.maxGamePoints) {
				ToastUtil.showToast(mContext, "当前积分：" + points);
			} else {
				HardwareActionHelper.setGameAction(mContext, true);
				ToastUtil.showToast(mContext, "激活成功");

				mActionLayout.setVisibility(View.GONE);
				mActionButton.setEnabled(false);

				mStartLayout.setVisibility(View.VISIBLE);
				mStartButton.setEnabled(true);

				StatisticsReporter.reportEvent(mContext, "DONE_ACT_GAME");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupLayoutParams() {
		// Each size scales with screen width; v_top at 720 px wide is 720 * 56 / 360 = 112 px
		// tall.
		View top = findViewById(R.id.v_top);
		top.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 56 / 360));

		View actionView = findViewById(R.id.v_action);
		actionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 384 / 720));

		View bottom = findViewById(R.id.v_start_bottom);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 136 / 320);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom.setLayoutParams(bottomParams);

		findViewById(R.id.rlyt_add_top).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 1 / 2));

		View v_bottom = findViewById(R.id.v_bottom);
		RelativeLayout.LayoutParams bottom_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 150 / 720);
		bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		v_bottom.setLayoutParams(bottom_params);

		View homeView = findViewById(R.id.v_home);
		View homeButton = findViewById(R.id.btn_home);

		// One params object is shared by the home view and button, so both are the same square,
		// 150 px on a 720 px screen, centered horizontally.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceInfo.screenWidth * 150 / 720, DeviceInfo.screenWidth * 150 / 720);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		homeView.setLayoutParams(params);
		homeButton.setLayoutParams(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);
		// Layout sizes are set before initViews. initCleanState must come after initViews because
		// it reads the views it creates.
		setupLayoutParams();

		// The WifiManager comes from the application context and is shared by the click handlers,
		// onResume and the receiver.
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiCheckTool = new WifiHelper(mWifiManager);

		initViews();
		initCleanState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Release failures are caught and only printed, so destruction still completes.
		try {

			CommonUtils.releaseDrawable(bg_nor);
			CommonUtils.releaseDrawable(bg_act);

			mStartRocketView.release();
			mAddRocketView.release();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while a run is active; together with the disabled home button, this
		// keeps the screen open until the last step ends.
		if (keyCode == KeyEvent.KEYCODE_BACK && mAdding) {
			ToastUtil.showToast(mContext, "正在游戏加速，请稍候");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// The receiver is registered in onResume and removed here, so it listens only while
			// the activity is in the foreground.
			if (mWifiReceiver != null)
				unregisterReceiver(mWifiReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The icon is refreshed on resume because no broadcasts arrive while the receiver is
		// unregistered.
		if (mWifiManager.isWifiEnabled()) {
			mButtonWifiSwitch.setBackgroundResource(mWifiCheckTool.isWifiConnected(mContext) ? R.drawable.ic_wifi_switch_on : R.drawable.ic_wifi_switch_on);
		} else {
			mButtonWifiSwitch.setBackgroundResource(R.drawable.ic_wifi_switch_off);
		}

		if (null == mWifiReceiver) {
			mWifiReceiver = new WifiStateReceiver();
		}

		IntentFilter wifiFilter = new IntentFilter();
		// This literal is the platform's RSSI-changed broadcast action; every action in the filter
		// leads to the same icon refresh.
		wifiFilter.addAction("android.net.wifi.RSSI_CHANGED");
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		wifiFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);

		try {
			registerReceiver(mWifiReceiver, wifiFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StatisticsReporter.reportEvent(mContext, "SHOW_GAME");
	}

	/**
	 * Static counts written by scanProcesses on the worker thread and read by showStep when the
	 * run ends.
	 */
	private static int mAppNum;
	private static long mAppMemory;

	/**
	 * Runs the scan and then onCleanFinished on a new thread, keeping the process queries off the
	 * main thread.
	 */
	public void startClean() {
		new Thread() {
			@Override
			public void run() {
				scanProcesses();
				onCleanFinished();
				AppLog.info(TAG, "clear over!");
			}
		}.start();
	}

	/**
	 * Resets both counters, then adds up every running process whose uid is above 10000. If the
	 * process list is null, both stay 0.
	 */
	public void scanProcesses() {
		mAppNum = 0;
		mAppMemory = 0;

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		if (procList != null) {
			for (ActivityManager.RunningAppProcessInfo info : procList) {
				int uid = info.uid;

				// One pid per call, so the result array has exactly one entry, taken at index 0.
				MemoryInfo memoryInfo = activityManager.getProcessMemoryInfo(new int[] { info.pid })[0];

				// dalvikPrivateDirty is in kilobytes; times 1024 gives bytes for formatFileSize,
				// so 2048 kB becomes 2097152.
				long memSize = memoryInfo.dalvikPrivateDirty * 1024;

				// only processes running under application uids are counted
				if (uid > 10000) {
					mAppNum++;
					mAppMemory += memSize;
				}
			}

			AppLog.info(TAG, "mAppNum = " + mAppNum + ",mAppMemory = " + mAppMemory);
		}
	}

	/**
	 * Called on the worker thread from startClean, right after scanProcesses.
	 */
	public void onCleanFinished() {
	}

	/**
	 * On each broadcast with an action, reads the Wi-Fi state again and sets the switch icon,
	 * using the off icon when Wi-Fi is disabled.
	 */
	class WifiStateReceiver extends BroadcastReceiver {

		/**
		 * Created only in onResume and reused on later resumes.
		 */
		private WifiStateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action != null) {
				if (mWifiManager.isWifiEnabled()) {
					if (mWifiCheckTool.isWifiConnected(mContext)) {
						mButtonWifiSwitch.setBackgroundResource(R.drawable.ic_wifi_switch_on);
					} else {
						mButtonWifiSwitch.setBackgroundResource(R.drawable.ic_wifi_switch_on);
					}
				} else {
					mButtonWifiSwitch.setBackgroundResource(R.drawable.ic_wifi_switch_off);
				}
			}
		}
	}
}
