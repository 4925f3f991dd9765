/*
 * Shows a screen with a daily amount that animates upward, and one button that downloads, installs
 * or launches a promoted app named by a server config. fetchMoneyConfig fills the static
 * packageName and appName on a worker thread. onCreate calls it only after initViews and only when
 * either field is still null, so the buttons reflect those fields on a later visit. initViews
 * registers a receiver for download-state broadcasts that switches between the progress layout and
 * the two buttons, and onDestroy unregisters it. The daily amount, its day and a one-time tip flag
 * live in the default shared preferences.
 */
package com.mivinex.wifiplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.view.NumberCircleProgressBar;
import com.mivinex.wifiplus.view.risenumber.RiseNumberTextView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApkDownloader;
import unnamed.CommonUtils;
import unnamed.PrefsStore;
import unnamed.ServerApi;
import unnamed.StatisticsReporter;
import unnamed.StatusBarTinter;
import unnamed.StringUtils;

public class MoneyMakeActivity extends MyActivity  implements View.OnClickListener{
	/**
	 * Static, so the values outlive this activity. They stay null until a config response with at
	 * least two pipe-separated parts arrives, and the download receiver uses packageName to filter
	 * broadcasts.
	 */
	public static String packageName;//动态取的包名
	public static String appName ;//应用名字
	private LinearLayout layoutBack;
	private NumberCircleProgressBar progressBar;
	private RelativeLayout btnMoneyStart , btnMoneyDownload;
	private TextView progressText;
	private RelativeLayout layoutProgress;
	private RiseNumberTextView moneyNumberView;  //随机的钱数显示
	/**
	 * Stores 1 under MONEY_TIP_SHOW. shouldShowMoneyTip is true only while that key is absent or
	 * 0, so once this runs it stays false.
	 */
	public static void setMoneyTipShown(Context ctx){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor ed = pref.edit();		
		ed.putInt("MONEY_TIP_SHOW", 1);
		ed.commit();
	}
	public static boolean shouldShowMoneyTip(Context ctx){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getInt("MONEY_TIP_SHOW", 0) == 0;		
	}
	/***
	 * 请求配置, 从picUrl中取得包名和应用名字
	 */
	public static void fetchMoneyConfig(){
		// Runs the request off the main thread. The result only updates the static fields and
		// refreshes no view, so the buttons pick it up the next time initViews runs.
		new Thread(){
			public void run(){
				String rsp = ServerApi.fetchMoneyMakeConfig();
				try{
					JSONObject json = new JSONObject(rsp);
					if(json.has("data")){
						json = json.getJSONObject("data");
						if(json != null){
							String strPic = json.optString("picUrl");
							if(StringUtils.isNotEmpty(strPic)){
								// The pipe is escaped because split takes a regex. For example
								// "a.b.c|Name" gives packageName "a.b.c" and appName "Name", and
								// any further parts are ignored.
								String[] arrPic = strPic.split("\\|");
								// With fewer than two parts, for example "a.b.c" with no pipe,
								// both fields keep their earlier values.
								if(arrPic != null && arrPic.length >= 2){
									packageName = arrPic[0];
								    appName = arrPic[1];
								}
							}
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 随机取得通过的钱数
	 */
	private void showMoneyNumber(){
		try{
			// Calendar.DATE is the day of the month (1 to 31). The stored key therefore matches
			// any month with the same day number: an amount saved on the 5th is reused on the 5th
			// of the next month if no visit happened in between.
			Calendar calendar = Calendar.getInstance();
			int date = calendar.get(Calendar.DATE);
			// The default 0 never equals a day of the month, so the first visit always generates a
			// new amount.
			int savedDate = getMoneyDate(activity);
			String money;
			if(date == savedDate){
				//如果当天已经获取过钱数直接读取，这样就保证了在同一天每次进入都是一样的钱数
				money = getTodayMoney(activity);
			}else{
				//如果为新的一天重新生成钱数，并保存生成的时间和钱数
				int mainNum = CommonUtils.randomInt(81, 89);
				int endNum = CommonUtils.randomInt(60,89);
				StringBuffer sb = new StringBuffer();
				// endNum is at least 60, so the fraction always has two digits. For example, 85
				// and 72 give "85.72".
				sb.append(mainNum).append(".").append(endNum);
				money = sb.toString();
				saveMoneyDate(activity, date);
				saveTodayMoney(activity, money);
			}
			// Any exception from the preferences or from parsing falls through to the fixed 86.66
			// below, the same value getTodayMoney uses as its default.
			moneyNumberView.withNumber(Float.parseFloat(money)).setDuration(1500).start();
		}catch(Exception e){
			moneyNumberView.withNumber(86.66f).setDuration(1500).start();	
		}
		
	}
	/**
	 * 更改按钮的显示, 如果已安装或已下载显示"开始", 否则显示"下载"
	 */
	private void updateButtons(){
		// While packageName is empty, visibility is left as the layout set it. A package that is
		// installed or already downloaded shows the start button.
		if(StringUtils.isNotEmpty(packageName)){
			if(ApkDownloader.isAppInstalled(activity, packageName) || ApkDownloader.isApkDownloaded(activity, packageName) ){
				btnMoneyStart.setVisibility(View.VISIBLE);
				btnMoneyDownload.setVisibility(View.GONE);
			}else{
				btnMoneyStart.setVisibility(View.GONE);
				btnMoneyDownload.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void initViews() {
		super.initViews();
		layoutBack   = (LinearLayout)findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		progressBar = (NumberCircleProgressBar)findViewById(R.id.progress);
		progressText = (TextView)findViewById(R.id.progress_txt);
		moneyNumberView = (RiseNumberTextView)findViewById(R.id.money_number);
		btnMoneyDownload = (RelativeLayout)findViewById(R.id.btn_money_download);
		btnMoneyDownload.setOnClickListener(this);
		btnMoneyStart = (RelativeLayout)findViewById(R.id.btn_money_start);
		btnMoneyStart.setOnClickListener(this);
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		//注册广播接收
		if(downloadReceiver == null){
			downloadReceiver = new DownloadStateReceiver();
			registerReceiver(downloadReceiver, new IntentFilter("com.mivinex.lab.gamenavigation.A_D"));
		}
		// Both calls need the views found above, so they come last.
		showMoneyNumber();
		updateButtons();
	}
	/**
	 * 保存得到钱数的生成的日期
	 * @param context
	 * @param date
	 */
	public void saveMoneyDate(Context context, int date){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("MONEY_DATE", date);
		// commit writes synchronously, so the date is stored before showMoneyNumber displays the
		// amount.
		editor.commit();
	}
	/**
	 * 保存每天生成的钱数
	 * @param context
	 * @param money
	 */
	public void saveTodayMoney(Context context, String money){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MONEY_TODAYMONEY", money);
		editor.commit();
	}
	@Override
	protected void initData() {
		super.initData();
	
	}
	/**
	 * Handles only broadcasts whose NAME equals the current packageName. STATE 0 and 1 hide both
	 * buttons and show progress. STATE 2 shows the start button, hides progress and resets the bar
	 * to 0. Any other state, including the missing-extra default -1, changes nothing.
	 */
	class DownloadStateReceiver extends BroadcastReceiver{
		private DownloadStateReceiver(){}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null){
			  try{
				if(action.equals("com.mivinex.lab.gamenavigation.A_D")){
					String pkg = intent.getStringExtra("NAME");
					if(pkg != null && MoneyMakeActivity.packageName != null && pkg.equals(MoneyMakeActivity.packageName)){
						int state = intent.getIntExtra("STATE", -1);
						switch(state){
							case 0: //准备
							{
								if(layoutProgress != null)
									layoutProgress.setVisibility(View.VISIBLE);
								if(btnMoneyStart != null)
									btnMoneyStart.setVisibility(View.GONE);
								if(btnMoneyDownload != null)
									btnMoneyDownload.setVisibility(View.GONE);
								
								break;
							}
							case 1: //下载中
							{
								if(layoutProgress != null)
									layoutProgress.setVisibility(View.VISIBLE);
								if(btnMoneyStart != null)
									btnMoneyStart.setVisibility(View.GONE);
								if(btnMoneyDownload != null)
									btnMoneyDownload.setVisibility(View.GONE);
								int percent = intent.getIntExtra("PERCENT", -1);
								// A missing PERCENT (-1) or a value of 100 leaves the bar as it
								// is. For example, 42 shows "42%..".
								if(percent >= 0 && percent < 100){
									if(progressBar != null)
										progressBar.setProgress(percent);
									if(progressText != null)
										progressText.setText(new StringBuilder().append(percent).append("%..").toString());
								}
								break;
							}
							case 2: //已下载
							{								
								if(btnMoneyStart != null)
									btnMoneyStart.setVisibility(View.VISIBLE);
								if(layoutProgress != null)
									layoutProgress.setVisibility(View.GONE);
								if(btnMoneyDownload != null)
									btnMoneyDownload.setVisibility(View.GONE);
								if(progressBar != null)
									progressBar.setProgress(0);
								break;
							}
						}
					}
				}
			  }catch(Exception e){
				  e.printStackTrace();
			  }
			}
		}
	}
	/**
	 * 取得产生钱数日期
	 * @param context
	 * @return
	 */
	public int getMoneyDate(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);		
		return pref.getInt("MONEY_DATE", 0);
	}
	/**
	 * 取得产生的钱数
	 * @param context
	 * @return
	 */
	public String getTodayMoney(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);		
		return pref.getString("MONEY_TODAYMONEY", "86.66");
	}
	
	@Override
	public void onClick(View v) {
		// These two calls run for any click, before the id check and even while packageName is
		// still null.
		PrefsStore.addHotBagApk(activity, packageName);
		StatisticsReporter.reportEvent(activity, "MAKE_MONEY_ACTIVITY_GET_MONEY");
		switch(v.getId()){
			case R.id.btn_money_download:
			case R.id.btn_money_start:{
				StatisticsReporter.reportEvent(this, "MONEY_MAKE_START");
				// A package that is already marked goes straight to launch, install or download.
				// An unmarked one gets the same checks, is marked just before its first download,
				// and so takes this branch on later clicks.
				if(RecommendActivity.isPkgMarked(activity,packageName)){
					if(ApkDownloader.isAppInstalled(activity, packageName)){
						ApkDownloader.launchApp(activity, packageName);
					}else if(ApkDownloader.isApkDownloaded(activity, packageName)){
						ApkDownloader.installApk(activity, packageName);
			        }else{
			        	int notifyId = RecommendActivity.getNotifyId(activity, appName);
			        	ApkDownloader.startDownload(activity, notifyId, appName, packageName,
								packageName, "", "", true, 12);
			        }
				}else{
				    if(StringUtils.isNotEmpty(packageName)){
					    if(ApkDownloader.isAppInstalled(activity, packageName)){
						    ApkDownloader.launchApp(activity, packageName);
						    // break leaves the switch, so the marking and download below are
						    // skipped.
						    break;		
					    }else if(ApkDownloader.isApkDownloaded(activity, packageName)){
						    ApkDownloader.installApk(activity, packageName);
						    break;
					    }
				    }
				    // Until the config names the app there is nothing to mark or download.
				    if(StringUtils.isEmpty(packageName))
				    	break;
				    RecommendActivity.markPkg(activity,packageName);
					int notifyId = RecommendActivity.getNotifyId(activity, appName);
					ApkDownloader.startDownload(activity, notifyId, appName, packageName,
							packageName, "", "", true, 12);					
				}
				break;				
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moneymake);

        StatusBarTinter sbt = new StatusBarTinter(this);
        sbt.setStatusBarEnabled(true);
        sbt.setStatusBarColor(R.color.bg_main_color);
		// initData runs before initViews, and the config fetch runs after the views and buttons
		// are set up.
		initData();
		initViews();
		//包名或应用名字还没有取到时请求一次配置
		if(packageName == null || appName == null)
			fetchMoneyConfig();
		StatisticsReporter.reportEvent(activity, "MONEY_MAKE_SHOW");
	}
	private DownloadStateReceiver downloadReceiver ;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from unregistering are printed and ignored. Resetting the field lets a later
		// initViews register again.
		try{
			if(downloadReceiver != null){
				unregisterReceiver(downloadReceiver);
				downloadReceiver = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
