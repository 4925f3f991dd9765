/*
 * Fetches offer data on a background thread as soon as the screen is created, turns it into a JSON
 * array of app entries and publishes it through OptimizeActiveActivity's static fields, then opens
 * that screen when the action button is pressed. Four flags coordinate the threads: requesting
 * while a fetch runs, dataReady once entries are published, waiting while a poll thread runs, and
 * scoreRequested once the user has pressed, which turns on failure toasts. A press during a fetch
 * polls for up to 5 s and reports back through handler; a press with no fetch running starts a new
 * fetch.
 */
package com.mivinex.wifiplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MainTabActivity;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdFilter;
import unnamed.AdTargeting;
import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.LogoAdManager;
import unnamed.ServerApi;
import unnamed.OptimizeStats;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

public class OptimizeMainActivity extends MyActivity {

	private TextView actionButton;
	private View loadingView;
	private boolean dataReady;
	private boolean requesting;
	private boolean scoreRequested;
	private boolean waiting;
	private boolean fromShortcut = false;

	/**
	 * 获取上次自动操作时间
	 * @param context
	 */
	public static long getAutoActionTime(Context context) {
		// Returns 0 when no time was ever saved, the default passed to getLong.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong("AUTO_ACTION_TIME", 0L);
	}
	
	private JSONArray loadPlatformAds(int adType, ArrayList<String> installedPackages) {
		// Returns null, which parseDeliveries treats as no platform list, so it builds the list
		// from the cached and server entries.
		return null;
	}
	
	/**
	 * 保存上次自动操作时间
	 * @param context
	 * @param time
	 */
	public static void setAutoActionTime(Context context, long time) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putLong("AUTO_ACTION_TIME", time).commit();
	}

	/**
	 * Copies the fields under fixed keys, storing advId as adId, actionId as index and market_id
	 * as appId; any exception during the puts makes the method return null instead of a partial
	 * object.
	 */
	private JSONObject buildAdJson(int advId, int actionId, String market_id,
                                   String pkgName, String appName, String apkUrl, String iconUrl,
                                   String downCount, long pkgSize, String description,
                                   String guide1, String guide2, String guide3, String runtime,
                                   String active_num, String active_time) {
		JSONObject json = new JSONObject();
		try {
			json.put("adId", advId);
			json.put("index", actionId);
			json.put("appId", market_id);
			json.put("pkgName", pkgName);
			json.put("appName", appName);
		    json.put("apkUrl", apkUrl);
			json.put("iconUrl", iconUrl);
			json.put("count", downCount);
			json.put("size", pkgSize);
			
			json.put("slogan", description);
			json.put("guide1", guide1);
			json.put("guide2", guide2);
			json.put("guide3", guide3);
			json.put("runtime", runtime);
			json.put("active_num", active_num);
			json.put("active_time", active_time);		
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	/**
	 * 解析广告数据
	 * @param adType
	 * @param deliveries
	 * @param dataObject
	 * @param installedPackages
	 */
	private void parseDeliveries(int adType, JSONArray deliveries, JSONObject dataObject, ArrayList<String> installedPackages) {
		// 平台未返回广告时，使用缓存及服务器下发的数据
		if (deliveries == null) {
			// The published adType is 0 whenever this fallback path builds the list.
			adType = 0;
			try {
				String cachedPackage = "";
				String cachedData = OptimizeActiveActivity.getDownloadInfo(context);
				if (!cachedData.equals("")) {
					JSONObject json = new JSONObject(cachedData);
					long cachedID = json.getLong("adId");
					String cachedApk = json.optString("apkUrl");
					long cachedTime = OptimizeActiveActivity.getDownloadTime(context);
					// The cached entry is reused only if it has adId 0 (the value buildAdJson
					// receives in this method), a non-empty apkUrl, and an age below
					// cacheInterval. It then goes first in the list, and its package is remembered
					// so that no server entry repeats it.
					if (cachedID == 0 && !cachedApk.equals("") && System.currentTimeMillis() - cachedTime < OptimizeActiveActivity.cacheInterval) {
						cachedPackage = json.getString("pkgName");
						if (deliveries == null) {
							deliveries = new JSONArray();
						}
						deliveries.put(json);
					}
				}
				
				if (deliveries == null) {
					deliveries = new JSONArray();
				}
				
				// A server entry is skipped when its package name is empty, equals the cached one
				// or is already installed, when it fails the AdFilter targeting check, or when its
				// size exceeds 50 MiB (52,428,800 bytes).
				JSONArray pickedAds = dataObject.optJSONArray("deliveries");
				if (pickedAds != null && pickedAds.length() > 0) {
					int count = pickedAds.length();
					for (int i = 0; i < count; i++) {
						JSONObject jsonItem = pickedAds.getJSONObject(i);
						String pkgName = jsonItem.optString("pkgName");
						if (pkgName.equals("") || pkgName.equals(cachedPackage)) {
							continue;
						}
						
						boolean installed = false;
						for (String installedPackage : installedPackages) {
							if (installedPackage != null && installedPackage.equals(pkgName)) {
								installed = true;
								break;
							}
						}
						
						if (!installed) {
							AdTargeting target = new AdTargeting();
							target.gender = jsonItem.optInt("gender");
							target.interest = jsonItem.optInt("interest");
							target.netType = jsonItem.optInt("netType");
							target.device = jsonItem.optInt("device");
							target.osVer = jsonItem.optInt("osVer");
							target.resolution = jsonItem.optInt("resolution");
							target.operator = jsonItem.optInt("operator");
							target.area = jsonItem.optLong("area");
							
							if (!AdFilter.matches(context, target)) {
								continue;
							}
							
							long advId = jsonItem.optLong("id");
							String advName = jsonItem.getString("advName");
							String advUrl = jsonItem.getString("advUrl");
							String picUrl = jsonItem.getString("picUrl");
							String downCount = jsonItem.optString("downCount");
							String pkgSize = jsonItem.getString("pkgSize");
							long pkgSizeBytes = CommonUtils.parseSizeToBytes(pkgSize);
							if (pkgSizeBytes > 50 * 1024 * 1024) {
								continue;
							}
							String description = jsonItem.optString("description");
							String description1 = jsonItem.optString("guide");
							
							// index is i, the position in the server array rather than in
							// deliveries, so skipped items leave gaps: if item 0 is installed, the
							// first stored entry has index 1. The guide text yields three guide
							// fields, taken as segments 0 to 2 on "|" by CommonUtils.getSegment.
							JSONObject jsonObj = buildAdJson(
									0,
									i,
									String.valueOf(advId),
									pkgName,
									advName,
									advUrl,
									picUrl,
									downCount,
									pkgSizeBytes,
									description,
									CommonUtils.getSegment(description1, 0, "|"),
									CommonUtils.getSegment(description1, 1, "|"),
									CommonUtils.getSegment(description1, 2, "|"),
									"",
									"",
									""
							);
							deliveries.put(jsonObj);
						}
					}
				}
				
				// The default list is read only when the cache and the main list produced nothing,
				// and its entries skip the targeting and size checks.
				if (deliveries == null || deliveries.length() == 0) {
					JSONArray defaultPickedApks = dataObject.optJSONArray("defaultDeliveries");
					if (defaultPickedApks != null && defaultPickedApks.length() > 0) {
						int count = defaultPickedApks.length();
						for (int i = 0; i < count; i++) {
							JSONObject jsonItem = defaultPickedApks.getJSONObject(i);
							String pkgName = jsonItem.optString("pkgName");
							if (pkgName.equals("") || pkgName.equals(cachedPackage)) {
								continue;
							}
							boolean installed = false;
							for (String installedPackage : installedPackages) {
								if (installedPackage != null && installedPackage.equals(pkgName)) {
									installed = true;
									break;
								}
							}
							if (!installed) {
								long advId = jsonItem.optLong("id");
								String advName = jsonItem.getString("advName");
								String advUrl = jsonItem.getString("advUrl");
								String picUrl = jsonItem.getString("picUrl");
								String downCount = jsonItem.optString("downCount");
								String pkgSize = jsonItem.getString("pkgSize");
								long pkgSizeBytes = CommonUtils.parseSizeToBytes(pkgSize);
								String description = jsonItem.optString("description");
								String description1 = jsonItem.optString("guide");
								
								JSONObject jsonObj = buildAdJson(
										0,
										i,
										String.valueOf(advId),
										pkgName,
										advName,
										advUrl,
										picUrl,
										downCount,
										pkgSizeBytes,
										description,
										CommonUtils.getSegment(description1, 0, "|"),
										CommonUtils.getSegment(description1, 1, "|"),
										CommonUtils.getSegment(description1, 2, "|"),
										"",
										"",
										""
								);
								deliveries.put(jsonObj);
							}
						}
					}
				}
			} catch (Exception e) {
				// The catch sits outside the loops, so a missing required field such as advName
				// ends the whole fallback but keeps the entries already added.
				e.printStackTrace();
			}
		}
		
		// This runs on the fetch thread, so the toast goes through runOnUiThread and shows only
		// after a press; clearing requesting lets the next press start a fresh fetch.
		if (deliveries == null || deliveries.length() == 0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (scoreRequested) {
						CommonUtils.showToast(context, "暂无有效数据，请稍候重试");
					}
				}
			});
			requesting = false;
		} else {
			// The list and type are stored for OptimizeActiveActivity, and dataReady is set after
			// both.
			OptimizeActiveActivity.adType = adType;
			OptimizeActiveActivity.optimizeApps = deliveries;
			dataReady = true;
		}
	}
	
	/**
	 * 初始化并从服务器获取数据
	 */
	private void initAndRequest() {
		WifiActivity.setDeepOptimized(context, false);
		requestPlatformInfo();
	}
	
	/**
	 * Created without a Looper argument while the activity is constructed, so it uses the main
	 * thread's looper; the poll thread reaches the UI through it.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes clear waiting, so a later press may start a new poll.
			waiting = false;
			switch (msg.what) {
			case 1:
				if (loadingView != null) {
					loadingView.findViewById(R.id.v_load).clearAnimation();
				}
				
				// Unlike the direct path in onActionClicked, this path opens the next screen
				// without finishing this one.
				startActivity(new Intent(context, OptimizeActiveActivity.class));
				break;
				
			case 2:
				if (loadingView != null) {
					loadingView.findViewById(R.id.v_load).clearAnimation();
				}
				break;
				
			}
		}
	};
	
	private synchronized void onActionClicked() {
		scoreRequested = true;
		HardwareActivity.setHardwareActionClicked(context, true);
		StatisticsReporter.reportEvent(context, "OPTIMIZE_MAIN_SCORE_CLICK");
		
		if (dataReady) {
			StatisticsReporter.reportEvent(context, "SCORE_CLICK_" + OptimizeActiveActivity.adType);
			startActivity(new Intent(context, OptimizeActiveActivity.class));
			finish();
		} else {
			if (requesting) {
				// dataReady is checked again because the fetch thread may have published between
				// the two checks.
				if (dataReady) {
					startActivity(new Intent(context, OptimizeActiveActivity.class));
				} else if (!waiting) {
					waiting = true;
					if (loadingView != null) {
						loadingView.findViewById(R.id.v_load).startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate));
					}
					
					// 最多等待5秒，数据就绪后进入下一页
					new Thread() {
						long startTime = System.currentTimeMillis();
						
						@Override
						public void run() {
							// Checks every 200 ms for up to 5000 ms. For example, data published
							// at 1.3 s is seen on the check near 1.4 s and sends 1, while no data
							// by just past 5 s sends 2 and the user must press again.
							while (true) {
								long now = System.currentTimeMillis();
								if (dataReady) {
									handler.sendEmptyMessage(1);
									return ;
								} else {
									long elapsed = now - startTime;
									if (elapsed <= 5000) {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									} else {
										break ;
									}
								}
							}
							
							handler.sendEmptyMessage(2);
						}
					}.start();
				}
			} else {
				// No fetch is running and no data has arrived, so a new fetch starts; this press
				// does not open the next screen by itself.
				ToastUtil.show(context, "获取数据中，请稍候");
				
				requestPlatformInfo();
			}
		}
	}
	
	private synchronized void requestPlatformInfo() {
		// Set before the thread starts so that a press arriving at once sees a fetch in progress.
		requesting = true;
		
		new Thread() {
			
			@Override
			public void run() {
				String receiveData = ServerApi.fetchWallAdv();
				AppLog.info(tag, "requestPlatformInfo:" + receiveData);
				if (ServerApi.isResponseOk(receiveData)) {
					try {
						JSONObject jsonObject = new JSONObject(receiveData);
						JSONObject dataObject = jsonObject.getJSONObject("data");
						
						int adType = 0;
						// advPlatform is optional, but when present, platformId, packageMax and
						// pointMin are required; a missing one throws and ends in the
						// parse-failure toast.
						JSONObject adObject = dataObject.optJSONObject("advPlatform");
						if (adObject != null) {
							adType = adObject.getInt("platformId");
							long maxPkgSize = adObject.getLong("packageMax");
							int minProgress = adObject.getInt("pointMin");
							
							// Only positive values override OptimizeActiveActivity's limits; 0 or
							// less keeps the current ones.
							if (maxPkgSize > 0) {
								OptimizeActiveActivity.maxCacheSize = maxPkgSize;
							}
							
							if (minProgress > 0) {
								OptimizeActiveActivity.minPercent = minProgress;
							}
						}
						
						// Installed package names are collected once here and passed down so that
						// parseDeliveries can drop apps already on the device.
						ArrayList<String> installedPackages = new ArrayList<String>();
						for (PackageInfo appInfo : getPackageManager().getInstalledPackages(0)) {
							installedPackages.add(appInfo.packageName);
						}
						
						JSONArray deliveries = null;
						// Only platform 1 calls loadPlatformAds; any other id leaves deliveries
						// null and sends parseDeliveries down its fallback.
						switch (adType) {
						default:
							break;
							
						case 1:
							deliveries = loadPlatformAds(adType, installedPackages);
							break;
						}
						
						parseDeliveries(adType, deliveries, dataObject, installedPackages);
					} catch (Exception e) {
						e.printStackTrace();
						if (scoreRequested) {
							ToastUtil.show(context, "解析数据失败，请稍候重试");
						}
					}
				} else {
					if (scoreRequested) {
						ToastUtil.show(context, "获取数据失败，请稍候重试");
					}
				}
				// Cleared after both the success and failure paths of the try, so a later press
				// without data can start a new fetch.
				requesting = false;
			}
			
		}.start();
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		actionButton = (TextView) findViewById(R.id.tv_action);
		actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsReporter.reportEvent(context, "OPTIMIZE_MAIN_ACTIVE_CLICK");
				
				String networkType = CommonUtils.getNetworkType(context);
				// An empty network type is treated as no connection, and the press is refused
				// before any flag is set.
				if (networkType.equals("")) {
					ToastUtil.show(context, "请打开网络后重试");
				} else {
					onActionClicked();
				}
			}
		});
		
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
		// INVISIBLE keeps the bottom area's space in the layout, unlike GONE.
		if (LogoAdManager.hardwareEnabled) {
			adLayout.setVisibility(View.VISIBLE);
		} else {
			adLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimize);
		
		// Defaults to false when the extra is absent; onKeyDown reads it.
		fromShortcut = getIntent().getBooleanExtra(OptimizeStats.sourceKey, false);
		HardwareActivity.prepare();
		initViews();
		initAndRequest();
		StatisticsReporter.reportEvent(context, "OPTIMIZE_MAIN_SHOW");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the screen was opened from a shortcut, the back key also opens the main tab before
		// the default handling runs.
		if (fromShortcut && keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(getApplicationContext(), MainTabActivity.class));
		}
		return super.onKeyDown(keyCode, event);
	}

}
