/*
 * Runs a reward task screen: the user picks one app from the static pointAppList, downloads and
 * opens it, then presses the action button to have activation checked. The chosen entry's JSON, a
 * start time and a finished flag are kept in default SharedPreferences. Those saved values link
 * the app-state button, the action button and the broadcast receivers, even across launches.
 * onCreate binds the views, then showGuide either restores a finished task from the saved JSON or
 * loads entry 0. Download receivers are registered only while the task is unfinished and are
 * chosen by pointType. A Wi-Fi receiver lives between onResume and onPause and keeps the switch
 * icon in step with the radio.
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
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.wifixhzqq.AdType;
import com.wifixhzqq.DevInit;
import com.wifixhzqq.GetTotalMoneyListener;
import com.wifixhzqq.OnAddPointsListener;
import com.wifixhzqq.SpendMoneyListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HardwareActionHelper;
import unnamed.LogoAdManager;
import unnamed.ApkDownloader;
import unnamed.ApkDownloader2;
import unnamed.DeviceInfo;
import unnamed.CommonUtils;
import unnamed.DownloadDb2;
import unnamed.StatisticsReporter;
import unnamed.AppLog;
import unnamed.ToastUtil;
import unnamed.WifiHelper;

/**
 * 硬件激活积分界面
 * 
 */
public class HardwarePointActivity extends MyActivity {

	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	public static long REFRESH_INTERVAL = 60 * 60 * 1000;
	public static int imageQuality = 70;
	/**
	 * 200 * 1024 * 1024 = 209,715,200 bytes.
	 */
	public static long MAX_CACHE_SIZE = 200 * 1024 * 1024;
	public static int pollIntervalSeconds = 15;

	private Button wifiSwitchButton;  // wifi开关按钮

	private View managerView;
	private View recommendView;
	
	private LinearLayout appLayout;  // 应用图标和信息区域
	private View appIconView;  // 应用图标view
	private TextView appNameView,appInfoView,appSloganView;
	private RelativeLayout percentLayout;  // 下载百分比区域
	private ProgressBar progressBar;
	private TextView percentText;
	private Button appStateButton;  // 应用下载状态按钮
	private LinearLayout changeAppLayout;  // 选择其他应用按钮

	private Button actionButton;
	private View homeButton;

	private WifiManager wifiManager;
	private WifiHelper wifiHelper;
	private WifiStateReceiver wifiStateReceiver;
	private AdDownloadReceiver adDownloadReceiver;
	private AppProgressReceiver progressReceiver;
	/**
	 * Position in pointAppList; the change button advances it and wraps it back to 0.
	 */
	private int currentIndex;  // 当前选择应用索引
	/**
	 * Taken from the entry's own "index" field, so it need not equal currentIndex.
	 */
	private int appIndex;  // 应用索引
	/**
	 * loadCurrentApp fills these from the current entry; the action button later overwrites appId
	 * and pkgName from the saved download info.
	 */
	private String appId,appName,pkgName,iconUrl,apkUrl;  // 应用id,名称,包名,icon,apkurl
	/**
	 * Built on a background thread from the downloaded icon and released in onDestroy.
	 */
	private Drawable iconDrawable;

	/**
	 * Expected to be set before the activity starts; loadCurrentApp and the app-state button index
	 * into it with currentIndex.
	 */
	public static JSONArray pointAppList;  // 积分应用列表
	/**
	 * Selects which receivers are registered and which branches the buttons take; the action
	 * button reassigns it from the saved "adId".
	 */
	public static int pointType;  // 激活积分类型
	
	/** 下载信息 **/
	public static String getDownloadInfo(Context context) {
		// Returns "" when nothing is saved. Callers compare this string with the current entry's
		// toString(), so the saved text must be exactly that serialized form.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("POINT_AD_DOWNLOAD_INFO", "");
	}

	public synchronized static void saveDownloadInfo(Context context, String json) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously, so a read right after this sees the new value.
		sp.edit().putString("POINT_AD_DOWNLOAD_INFO", json).commit();
	}

	/** 下载开始时间 **/
	public synchronized static void saveDownloadTime(Context context) {
		// Records when the reward download was started; getDownloadTime returns 0 if it never was.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("POINT_AD_DOWNLOAD_TIME", System.currentTimeMillis()).commit();;
	}
	public static long getDownloadTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("POINT_AD_DOWNLOAD_TIME", 0);
	}

	/** 应用积分完成 **/
	public synchronized static void savePointFinished(Context context, boolean b) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// When true, onCreate registers no download receivers, and showGuide and onResume hide the
		// app area and enable the action button.
		sp.edit().putBoolean("POINT_APP_FINISH", b).commit();
	}

	public static boolean isPointFinished(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("POINT_APP_FINISH", false);
	}
	
	/**
	 * Called with the entry's JSON for pointType 6 when its app is installed, downloaded or
	 * reported ready to install; the body here does nothing.
	 */
	public void onPointAppReady(Context context, String json) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hardware_point);
		HardwareActivity.prepare();
		initLayout();
		
		// The application context's WifiManager serves both the switch button and WifiHelper for
		// the activity's whole life.
		wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiHelper = new WifiHelper(wifiManager);
		
		// Must run before showGuide, because showGuide and loadCurrentApp write to the views bound
		// here.
		initViews();
		
		showGuide();
		
		if(!isPointFinished(context)) {
			registerDownloadReceivers();
		}
	}
	
	@Override
	protected void initLayout() {
		// Heights scale with screen width. The top bar is 56/360 of it, e.g. 720 px wide gives
		// 720*56/360 = 112 px.
		findViewById(R.id.v_top).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DeviceInfo.screenWidth*56/360));
		
		View bottomView = findViewById(R.id.v_bottom);
		// Bottom bar is 150/720 of the width, e.g. 1080 px gives 225 px; integer division drops
		// any fraction.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,150*DeviceInfo.screenWidth/720);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomView.setLayoutParams(lp1);
		
		View v1 = findViewById(R.id.v_home);
		View v2 = findViewById(R.id.btn_home);
		// One square size is shared by both home views so they overlap exactly.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(150*DeviceInfo.screenWidth/720, 150*DeviceInfo.screenWidth/720);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		v1.setLayoutParams(lp2);
		v2.setLayoutParams(lp2);
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-checked on every resume, so a task marked finished while the activity was in the
		// background still hides the app area and enables activation.
		if(isPointFinished(context)) {
			appLayout.setVisibility(View.GONE);
			actionButton.setEnabled(true);
		}
		
		// 检测WiFi是否打开，更新WiFi开关
		if(wifiManager.isWifiEnabled()) {
			wifiSwitchButton.setBackgroundResource(R.drawable.ic_wifi_switch_on);
			if(wifiHelper.isWifiConnected(context)) {
			}
		} else {
			wifiSwitchButton.setBackgroundResource(R.drawable.ic_wifi_switch_off);
		}
		
		// The same receiver instance is reused and registered on each resume; onPause unregisters
		// it, and the try blocks keep a failed registration from crashing the screen.
		try {
			if(wifiStateReceiver == null) {
				wifiStateReceiver = new WifiStateReceiver();
			}
			IntentFilter intentFilter1 = new IntentFilter();
			intentFilter1.addAction(WifiManager.RSSI_CHANGED_ACTION);
			intentFilter1.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter1.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			registerReceiver(wifiStateReceiver, intentFilter1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The event name carries the type, e.g. pointType 2 reports SHOW_POINT_2.
		StatisticsReporter.reportEvent(context,"SHOW_POINT_"+pointType);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if(wifiStateReceiver != null) {
				unregisterReceiver(wifiStateReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerDownloadReceivers() {
		// Types 0 and 6 listen for the custom download action, and type 2 listens for progress and
		// status actions. Types 1, 4 and 5 register nothing (4 only logs), and other values fall
		// through without registering.
		switch (pointType) {
		case 6:
		case 0:
			adDownloadReceiver = new AdDownloadReceiver();
			try {
				IntentFilter intentFilter = new IntentFilter("com.mivinex.wifiplus.download.A_D");
				registerReceiver(adDownloadReceiver, intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			break;
		case 2:
			progressReceiver = new AppProgressReceiver();
			try {
				IntentFilter intentFilter1 = new IntentFilter("com.mivinex.wifiplus.action_app_download_progress");
				registerReceiver(progressReceiver, intentFilter1);
				IntentFilter intentFilter2 = new IntentFilter("com.mivinex.wifiplus.action_download_status");
				// The same receiver is registered under two filters; one unregisterReceiver call
				// in onDestroy removes both registrations.
				registerReceiver(progressReceiver, intentFilter2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			AppLog.info(TAG, "注册万普SDK下载监听");
			break;
		case 5:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only receivers that registerDownloadReceivers created are non-null, so each is
		// unregistered at most once here.
		if(adDownloadReceiver != null) {
			try {
				unregisterReceiver(adDownloadReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(progressReceiver != null) {
			try {
				unregisterReceiver(progressReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			CommonUtils.releaseDrawable(iconDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		wifiSwitchButton = (Button) findViewById(R.id.btn_wifi_switch);
		wifiSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only requests the change; the icon follows later through WifiStateReceiver
				// broadcasts.
				if(wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
					ToastUtil.show(context, "正在关闭WiFi");
				} else {
					wifiManager.setWifiEnabled(true);
					ToastUtil.show(context, "正在打开WiFi");
				}
			}
		});
		
		appLayout = (LinearLayout) findViewById(R.id.llyt_app);
		appIconView = findViewById(R.id.v_app_icon);
		appNameView = (TextView) findViewById(R.id.tv_app_name);
		appInfoView = (TextView) findViewById(R.id.tv_app_info);
		appSloganView = (TextView) findViewById(R.id.tv_app_slogan);
		
		percentLayout = (RelativeLayout) findViewById(R.id.rlyt_percent);
		// Hidden until a progress or download-state broadcast shows it.
		percentLayout.setVisibility(View.GONE);
		percentText = (TextView) findViewById(R.id.tv_percent);
		progressBar = (ProgressBar) findViewById(R.id.pb_percent);
		appStateButton = (Button) findViewById(R.id.btn_app_state);
		
		appStateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For types 0 and 6 the branch depends on whether the saved info is this very
				// entry. If it is, checks run in order: installed launches, a downloaded APK
				// installs, otherwise the URL, name and package are checked and the download
				// starts. If it is not, the entry is recorded, saved and downloaded. Other types
				// save the entry and hand type 2 to DevInit.
				String info = getDownloadInfo(context);
				// optJSONObject returns null when currentIndex is out of range.
				JSONObject jo = pointAppList.optJSONObject(currentIndex);
				String str = jo.toString();
				if(pointType == 0 || pointType == 6) {
					if(info.equals(str)) {
						if(ApkDownloader2.isInstalled(context, pkgName)) {
							if(pointType == 6) {
								// Type 6 notifies the hook before the app is launched or
								// installed.
								onPointAppReady(context,str);
							}
							ApkDownloader2.launchApp(context, pkgName);
						} else if(ApkDownloader2.isApkDownloaded(context, appName)) {
							if(pointType == 6) {
								onPointAppReady(context,str);
							}
							ApkDownloader2.installApk(context, appName);
						} else if(apkUrl == null || apkUrl.equals("")) {
							ToastUtil.show(context, "未获取下载地址");
						} else if(appName == null || appName.equals("") || pkgName == null || pkgName.equals("")) {
							ToastUtil.show(context, "名称或包名不存在");
						} else {
							// Hidden so the user cannot switch apps while this download runs.
							changeAppLayout.setEnabled(false);
							changeAppLayout.setVisibility(View.GONE);
							ApkDownloader2.startDownload(context, apkUrl, appName,pkgName,"","POINT_DOWN_",false,-1);
							if(pointType == 0) {
								ApkDownloader2.startDownload(context, apkUrl, appName,pkgName,"","POINT_DOWN_",false,-1);
							} else {
								ApkDownloader2.startDownload(context, apkUrl, appName,pkgName,"","POINT_DOWN_",false,-1);
							}
						}
					} else if(apkUrl == null || apkUrl.equals("")) {
						ToastUtil.show(context, "未获取下载地址");
					} else if(appName == null || appName.equals("") || pkgName == null || pkgName.equals("")) {
						ToastUtil.show(context, "名称或包名不存在");
					} else {
						// A row is inserted only when no row has this app name, which avoids
						// duplicates; the database is closed at once.
						DownloadDb2 db = new DownloadDb2(context);
						if(db.findByName(appName) == null) {  // 数据库中不存在，则添加
							db.insert(appName, apkUrl, 0, -1, "");
						}
						db.close();
						
						// Saved before the download starts, so the matching in loadCurrentApp and
						// the action button sees this entry as the active task.
						saveDownloadInfo(context,str);
						saveDownloadTime(context);
						changeAppLayout.setEnabled(false);
						changeAppLayout.setVisibility(View.GONE);
						if(pointType == 0) {
							ApkDownloader2.startDownload(context, apkUrl, appName,pkgName,"","POINT_DOWN_",false,-1);
						} else {
							// Non-zero types get the type in the tag, e.g. type 6 uses
							// "POINT_DOWN_6_".
							ApkDownloader2.startDownload(context, apkUrl, appName,pkgName,"","POINT_DOWN_"+pointType+"_",false,-1);
						}
					}
				} else {
					// These types skip the URL, name and package checks made for types 0 and 6.
					saveDownloadInfo(context,str);
					saveDownloadTime(context);
					changeAppLayout.setEnabled(false);
					changeAppLayout.setVisibility(View.GONE);
					switch (pointType) {
					case 2:
						// Passes the app name and AdType.ADLIST to DevInit; both callbacks are
						// left empty, so the result is not acted on here.
						DevInit.download(context, appName, AdType.ADLIST,new OnAddPointsListener() {
							@Override
							public void addPointsSucceeded(String adId, String orderId, int money) {
							}
							@Override
							public void addPointsFailed(String arg0) {
							}
						});
						break;
					}
				}
			}
		});
		
		changeAppLayout = (LinearLayout) findViewById(R.id.llyt_app_change);
		// 当可换应用数量大于1时，才显示换一批view
		if(pointAppList != null && pointAppList.length() > 1) {
			changeAppLayout.setVisibility(View.VISIBLE);
			changeAppLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stays disabled until loadCurrentApp has finished or failed the icon load,
					// which stops rapid clicks from overlapping loads. With 3 entries, index 2
					// becomes 3 and wraps to 0.
					changeAppLayout.setEnabled(false);
					currentIndex++;
					if(currentIndex == pointAppList.length()) {
						currentIndex = 0;
					}
					loadCurrentApp();
				}
			});
		} else {
			changeAppLayout.setVisibility(View.GONE);
		}
		
		actionButton = (Button) findViewById(R.id.btn_action);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// b means activation succeeded and starts true. Saved info that fails to parse,
				// including the empty string, throws JSONException and also ends with success.
				boolean b = true;
				String info = getDownloadInfo(context);
				String message = "您还未完成任务哦，请打开下载的产品试用3分钟就可以啦！么么哒~";
				try {
					JSONObject jo = new JSONObject(info);
					// pointType now follows the saved task rather than the value the screen opened
					// with.
					pointType = jo.getInt("adId");
					appId = jo.getString("appId");
					pkgName = jo.getString("pkgName");
					// The local named guide1 holds the saved "guide2" text.
					String guide1 = jo.getString("guide2");
					AppLog.info(TAG,"adId:"+pointType+" pkgName:"+pkgName+" guide2:"+guide1);
					// Type 0 succeeds, and type 1 and unknown types show the failure dialog. Type
					// 2 asks DevInit for the balance and decides asynchronously, so it returns
					// here. Types 3 to 6 return with no result at all.
					switch (pointType) {
					case 0:
						message = "您还未完成任务哦，请打开下载的产品试用3分钟就可以啦！么么哒~";
						break;
					case 1:
						b = false;
						message = "您还未完成任务哦，请打开下载的产品试用3分钟就可以啦！么么哒~";
						break;
					case 2:
						if(guide1 != null && !guide1.equals("")) {
							message = "您还未完成任务哦，请打开下载的产品,然后"+guide1;
						}
						final String str = message;
						DevInit.getTotalMoney(context, new GetTotalMoneyListener() {
							@Override
							public void getTotalMoneySuccessed(String arg0, long money) {
								if(money > 0) {
									showActivateResult(true,pkgName,str);
									// The whole balance is spent, narrowed to int, right after
									// success is shown.
									DevInit.spendMoney(context, (int)money, new SpendMoneyListener() {
										@Override
										public void spendMoneyFailed(String arg0) {
										}
										@Override
										public void spendMoneySuccess(long arg0) {
										}
									});
								} else {
									showActivateResult(false,pkgName,str);
								}
							}
							@Override
							public void getTotalMoneyFailed(String arg0) {
							}
						});
						return;
					case 3:
					case 4:
					case 5:
					case 6:
						return;
					default:
						b = false;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					b = true;
				}
				showActivateResult(b,pkgName,message);
			}
		});
		// Enabled only once showGuide or onResume finds the finished flag set.
		actionButton.setEnabled(false);
		
		managerView = findViewById(R.id.v_manager);
		managerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manager screen needs Wi-Fi enabled, while the recommend view below needs an
				// actual connection.
				if(wifiManager.isWifiEnabled()) {
					Intent intent = new Intent(context, ManagerActivity.class);
					startActivity(intent);
					StatisticsReporter.reportEvent(context, "CLICK_LINX_POINT");
				} else {
					ToastUtil.show(context, "请先打开WiFi");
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
				if(wifiHelper.isWifiConnected(context)) {
					// The flag picks the recommend screen; otherwise a web page opens with TYPE 2,
					// a title and LogoAdManager.recommendUrl.
					if(LogoAdManager.infoflowEnabled) {
						RecommendActivity.openRecommend(context);
						StatisticsReporter.reportEvent(context, "CLICK_SALE_POINT");
					} else {
						Intent intent = new Intent(context, WebQQActivity.class);
						intent.putExtra("TYPE", 2);
						intent.putExtra("TITLE", "每日推荐");
						intent.putExtra("URL", LogoAdManager.recommendUrl);
						startActivity(intent);
					}
				} else {
					ToastUtil.show(context, "请先连接WiFi");
				}
			}
		});
	}
	
	/** 激活结果 **/
	private void showActivateResult(boolean b, final String pkg, final String message) {
		// On success the hardware version is saved, HardwareActivity opens and this screen closes.
		if(b) {
			HardwareActionHelper.saveHardwareVersion(context);
			ToastUtil.show(context, "激活成功");
			Intent intent = new Intent(context,HardwareActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Posted to the UI thread because this can be called from the DevInit balance
			// callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("激活提示：").setMessage(message)
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppLog.info(TAG,"doPointAction pkgName:"+pkg);
							// With an empty package the dialog just closes. An installed app is
							// launched, except for type 3, which only logs. A launch that throws
							// counts as not installed.
							if(pkg != null && !pkg.equals("")) {
								boolean installed = ApkDownloader.isInstalled(context, pkg);
								if(installed) {
									try {
										if(pointType == 3) {
											AppLog.info(TAG,"appId "+appId+" pkgName "+pkgName);
										} else {
											ApkDownloader2.launchApp(context, pkg);
										}
										AppLog.info(TAG,"openApp:"+pkg);
									} catch (Exception e) {
										e.printStackTrace();
										installed = false;
									}
								}
								// When the app is gone, the saved task and the finished flag are
								// reset so a new task can start, and the screen closes.
								if(!installed) {
									ToastUtil.show(context, "应用已被卸载，请重新获取积分");
									saveDownloadInfo(context, "");
									savePointFinished(context,false);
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
	
	/** 加载当前积分应用 **/
	private synchronized void loadCurrentApp() {
		// getString and getInt throw on a missing required key, which skips the rest of the method
		// and leaves earlier fields updated. slogan and the guides use optString and default to
		// "".
		try {
			JSONObject jo = pointAppList.getJSONObject(currentIndex);
			appIndex = jo.getInt("index");
			appId = jo.getString("appId");
			appName = jo.getString("appName");
			pkgName = jo.getString("pkgName");
			apkUrl = jo.getString("apkUrl");
			iconUrl = jo.getString("iconUrl");
			String countStr = jo.getString("count");
			long size = jo.getLong("size");
			String slogan = jo.optString("slogan");
			String guide1 = jo.optString("guide1");  // 步骤1
			String guide2 = jo.optString("guide2");  // 步骤2
			String guide3 = jo.optString("guide3");  // 步骤3
			AppLog.info(TAG, currentIndex+"|"+appIndex+"|"+appId+"|"+appName+"|"+pkgName+"|"+countStr+"|"+size+"|"+guide1+"|"+guide2+"|"+guide3);
			AppLog.info(TAG,"apkUrl:"+apkUrl);  // 下载地址
			AppLog.info(TAG,"iconUrl:"+iconUrl);  // icon地址

			appNameView.setText(appName);
			// An empty count shows only the size; otherwise the count, two spaces and the
			// formatted size are shown.
			if(countStr.equals("")) {
				appInfoView.setText(CommonUtils.formatFileSize(size));
			} else {
				appInfoView.setText(countStr+"  "+CommonUtils.formatFileSize(size));
			}
			appSloganView.setText(slogan);

			// With no icon URL there is nothing to wait for, so the change button is re-enabled at
			// once.
			if(iconUrl == null || iconUrl.equals("")) {
				changeAppLayout.setEnabled(true);
			} else {
				// Picasso's get() blocks, so it runs on its own thread and view updates are posted
				// back with runOnUiThread.
				new Thread() {
					public void run() {
						Bitmap bitmap = null;
						try {
							if(pointType == 4) {
								bitmap = Picasso.with(context).load(iconUrl).get();
							} else {
								bitmap = Picasso.with(context).load(iconUrl).get();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if(bitmap != null) {
							iconDrawable = new BitmapDrawable(getResources(), bitmap);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									appIconView.setBackgroundDrawable(iconDrawable);
									changeAppLayout.setEnabled(true);
								}
							});
						} else {  // icon获取失败时，只恢复换一批按钮
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									changeAppLayout.setEnabled(true);
								}
							});
						}
					}
				}.start();
			}

			// Empty guide texts fall back to built-in default steps, numbered 1. to 3.
			TextView tv1 = (TextView) findViewById(R.id.tv_guide_1);
			tv1.setText("1."+(guide1.equals("") ? "安装并打开推荐应用" : guide1));
			TextView tv2 = (TextView) findViewById(R.id.tv_guide_2);
			tv2.setText("2."+(guide2.equals("") ? "试用3分钟" : guide2));
			TextView tv3 = (TextView) findViewById(R.id.tv_guide_3);
			tv3.setText("3."+(guide3.equals("") ? "返回本页面并点击“激活”按钮" : guide3));

			// Only type 0 derives the label from saved state. A matching saved entry shows open,
			// install, continue or install-now in that order of checks. A non-matching entry has
			// any downloaded APK of that name deleted and shows install-now.
			String info = getDownloadInfo(context);
			if(pointType == 0) {
				if(info.equals(jo.toString())) {
					if(ApkDownloader2.isInstalled(context, pkgName)) {
						appStateButton.setText("打开");
					} else if(ApkDownloader2.isApkDownloaded(context, appName)) {
						appStateButton.setText("安装");
					} else if(ApkDownloader2.isTempDownloaded(context,appName)) {
					    appStateButton.setText("继续下载");
					} else {
						appStateButton.setText("马上安装");
					}
				} else {
					boolean downloaded = ApkDownloader2.isApkDownloaded(context, appName);
					if(downloaded) {  // 安装包已下载但不是当前积分应用时，进行删除操作
						ApkDownloader2.deleteApk(context, appName);
					}
					appStateButton.setText("马上安装");
				}
			} else {
				appStateButton.setText("马上安装");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A finished task is shown from the saved JSON instead of the list, so it works even if
	 * pointAppList is not set.
	 */
	private void showGuide() {
		if(isPointFinished(context)) {
			String info = getDownloadInfo(context);
			try {
				JSONObject jo = new JSONObject(info);
				String guide1 = jo.optString("guide1");
				String guide2 = jo.optString("guide2");
				String guide3 = jo.optString("guide3");
				
				TextView tv1 = (TextView) findViewById(R.id.tv_guide_1);
				tv1.setText("1."+(guide1.equals("") ? "安装并打开推荐应用" : guide1));
				TextView tv2 = (TextView) findViewById(R.id.tv_guide_2);
				tv2.setText("2."+(guide2.equals("") ? "试用3分钟" : guide2));
				TextView tv3 = (TextView) findViewById(R.id.tv_guide_3);
				tv3.setText("3."+(guide3.equals("") ? "返回本页面并点击“激活”按钮" : guide3));
			} catch (Exception e) {
				e.printStackTrace();
			}
			appLayout.setVisibility(View.GONE);
			actionButton.setEnabled(true);
		} else {
			// An unfinished task always starts from the first entry.
			currentIndex = 0;
			loadCurrentApp();
		}
	}
	
	
	/** WiFi连接状态接收器 **/
	class WifiStateReceiver extends BroadcastReceiver {
		private WifiStateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with no action are ignored; any other registered action re-reads the
			// Wi-Fi state.
			if(intent.getAction() == null) {
				return;
			}
			if(wifiManager.isWifiEnabled()) {
				if(wifiHelper.isWifiConnected(HardwarePointActivity.this.context)) {
					wifiSwitchButton.setBackgroundResource(R.drawable.ic_wifi_switch_on);
				} else {
					wifiSwitchButton.setBackgroundResource(R.drawable.ic_wifi_switch_on);
				}
			} else {
				wifiSwitchButton.setBackgroundResource(R.drawable.ic_wifi_switch_off);
			}
		}
	}

	/** 下载进度条接收器 **/
	class AppProgressReceiver extends BroadcastReceiver {
		private AppProgressReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 下载进度
			if(intent.getAction().equals("com.mivinex.wifiplus.action_app_download_progress")) {  
				int progress = intent.getIntExtra("progress", 0);
				percentText.setText(progress+"%");
				progressBar.setProgress(progress);

				appStateButton.setText("下载中");
				percentLayout.setVisibility(View.VISIBLE);
				changeAppLayout.setEnabled(false);
				changeAppLayout.setVisibility(View.GONE);
			}

			// 下载状态
			if(intent.getAction().equals("com.mivinex.wifiplus.action_download_status")) {  
				// A missing status reads as -2 and, like any value other than 1 or 2, changes
				// nothing.
				int status = intent.getIntExtra("status", -2);
				if(status == 1) {
					appStateButton.setText("安装");
					percentLayout.setVisibility(View.GONE);
					changeAppLayout.setEnabled(false);
					changeAppLayout.setVisibility(View.GONE);
				} else if(status == 2) {
					appStateButton.setText("马上安装");
					percentLayout.setVisibility(View.GONE);
					// Status 2 puts the change button back, so the user can pick another app.
					changeAppLayout.setEnabled(true);
					changeAppLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/** 广告应用下载状态接收器 **/
	class AdDownloadReceiver extends BroadcastReceiver {
		private AdDownloadReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts for other actions or other APK names are dropped, so only the shown app
			// updates this screen.
			if(action == null || !action.equals("com.mivinex.wifiplus.download.A_D")) {
				return;
			}
			String apk = intent.getStringExtra("APK");
			if(apk == null || !apk.equals(appName)) {
				return;
			}
			int state = intent.getIntExtra("STATE", 0);
			long size = intent.getLongExtra("SIZE", 0);
			long total= intent.getLongExtra("TOTAL", 0);
			switch (state) {
			case 0:// 连接中
				try {
					appStateButton.setText("连接中");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:// 下载中
				try {
					// Multiplying before dividing keeps integer math from truncating, e.g.
					// 5,242,880 of 20,971,520 bytes gives 25, shown as "5.00M/20.00M".
					int progress = (int) (size * 100 / total);
					progressBar.setProgress(progress);
					String str = String.format("%.2f", size/1024.0/1024.0)
							+"M/"+String.format("%.2f", total/1024.0/1024.0)+"M";
					percentText.setText(str);
					appStateButton.setText("下载中");
					percentLayout.setVisibility(View.VISIBLE);
					changeAppLayout.setEnabled(false);
					changeAppLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:// 暂停，可继续下载
				try {
					appStateButton.setText("继续下载");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:// 安装
				try {
					appStateButton.setText("安装");
					percentLayout.setVisibility(View.GONE);
					changeAppLayout.setEnabled(false);
					changeAppLayout.setVisibility(View.GONE);
					// For type 6, reaching the install state passes the current entry's JSON to
					// onPointAppReady.
					if(pointType == 6 && pointAppList != null) {
						JSONObject jo = pointAppList.optJSONObject(currentIndex);
						String str = jo.toString();
						onPointAppReady(HardwarePointActivity.this.context, str);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

}
