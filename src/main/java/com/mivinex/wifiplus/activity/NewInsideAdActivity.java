/*
 * Shows an interstitial ad screen that either pages through image ads in an endlessly looping
 * pager or loads a video ad page in a WebView. The video mode applies when any fetched ad has uid
 * 3. loadAds fills the static lists on a worker thread, or reuses them if already filled, and then
 * posts message 1. The main-thread handler uses message 1 to pick the mode, message 2 to report
 * failure, message 3 to remove the loading spinner and message 4 to auto-close unless the user has
 * touched the screen. The rotation index and the video order are saved through AdPreferences so
 * the next opening begins at a later ad. A home-key broadcast closes the screen, and onDestroy
 * clears pending messages, the receiver and the WebView.
 */
package com.mivinex.wifiplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.view.InfiniteLoopViewPager;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdPreferences;
import unnamed.AdSelector;
import unnamed.AppEntry;
import unnamed.InsideBannerPagerAdapter;
import unnamed.LoadingViewHelper;
import unnamed.AdConfigParser;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

public class NewInsideAdActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Static lists shared across openings. loadAds fetches only while ads is null or empty, and
	 * fetched uid-3 entries are appended to videoAds.
	 */
	public static List<AppEntry> ads = new ArrayList<AppEntry>();
	public static List<AppEntry> videoAds = new ArrayList<AppEntry>();	
	public static AppEntry currentAd;
	/**
	 * Only ever set to true in this class, once any fetched ad has uid 3.
	 */
	public static boolean hasVideoAd;//是否有视频广告
	private ViewSwitcher viewSwitcher;
	private InfiniteLoopViewPager adPager;	
	private WebView webView;
	private Button closeButton;
	private ImageView animationImage;	
	private RelativeLayout webViewContainer;
	private View loadingView;	
	private View fullScreenView;
	private ImageView imgClose;
	private boolean isFullScreen;
	private boolean userTouched = false;
	/**
	 * Created with the activity on the main thread, so messages posted from the loading thread are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// An empty or null ad list after loading closes the screen. Otherwise video mode
				// takes priority over the image pager.
				if(ads != null && ads.size() > 0){
					if(hasVideoAd){
						showVideoAd();
					}else{
						imgClose.setVisibility(View.VISIBLE);						
						showAds();
					}
				}else{					
					finish();
				}
				break;
			case 2:
				ToastUtil.showToast(activity, "获取数据失败");				
				finish();
				break;
				
			case 3:
				if(loadingView != null){
					loadingView.findViewById(R.id.v_load).clearAnimation();
					LoadingViewHelper.removeLoadingView(activity, loadingView, "loadingView");
					loadingView = null;
				}
				break;
				
			case 4:
				// Any touch on the pager, or a switch to full screen, sets userTouched, after
				// which every pending message 4 does nothing.
				if(!userTouched){
					reportAutoClose(activity);
			    	finish();
				}
				break;
			}
		}
	};

	/**
	 * 下一个显示广告
	 * @param ads
	 * @return 返回顺序的广告list
	 */
	private List<AppEntry> rotateAds(List<AppEntry> ads){
		// Rotates the list to start at the stored index and then increments it. For example, with
		// ads A, B, C, D and index 1, it returns B, C, D, A and stores 2. An index of 4 is first
		// reset to 0, giving A, B, C, D and storing 1. Empty input returns null.
		List<AppEntry> lst = null;
		if(ads != null && ads.size() > 0){
			lst = new ArrayList<AppEntry>();
			int order = AdPreferences.getNewInsideAdShowIndex(activity);
			if(order < 0){
				AdPreferences.setNewInsideAdShowIndex(activity,0);
				order = 0;
			}
			if(order >= ads.size()){
				AdPreferences.setNewInsideAdShowIndex(activity, 0);
				order = 0;
			}
			for(int i = order; i < ads.size(); i++){
				lst.add(ads.get(i));
			}
			for(int i = 0; i < order; i++){
				lst.add(ads.get(i));
			}
			AdPreferences.setNewInsideAdShowIndex(activity, AdPreferences.getNewInsideAdShowIndex(activity) + 1);
		}		
		return lst;
	}
	/**
	 * 自动关闭
	 * @param context
	 */
	private void reportAutoClose(Context context){
		StatisticsReporter.reportEvent(context, "INSIDE_AUTO_CLOSE");
	}
	/**
	 * 根据当前状态报告各种关闭事件
	 * @param context
	 * @param isWeb
	 * @param isFullScreen
	 */
	private void reportCloseEvent(Context context, boolean isWeb, boolean isFullScreen){
		// isWeb picks the web or picture event. Full screen only distinguishes the two web events.
		if(isWeb){
			if(isFullScreen){
				StatisticsReporter.reportEvent(context, "INSIDE_WEB_FULLSCREEN_STATE_CLOSE");
			}else{
				StatisticsReporter.reportEvent(context, "INSIDE_WEB_SMALL_STATE_CLOSE");
			}
		}else{
			StatisticsReporter.reportEvent(context, "INSIDE_PIC_CLOSE");
		}
	}
	/**
	 * Unchecked cast. A view of a different type throws ClassCastException where the result is
	 * assigned.
	 */
	private <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}	
	
	/**
	 * 把视图切换为全屏
	 * @param v 需要全屏的视图
	 */
	private void showFullScreen(View v){
		// Works only on a view that has a parent. It replaces the layout params with MATCH_PARENT
		// params of the same parent type, which drops any margins or relative rules. Other param
		// types keep their size and only print a message. It then hides the overlay, marks the
		// screen as touched to stop the auto-close, and records full-screen state for close
		// reporting.
		if (v != null && v.getParent() != null) {
				animationImage.setVisibility(View.GONE);
				ViewGroup.LayoutParams prams = v.getLayoutParams();
				if (prams instanceof LinearLayout.LayoutParams) {
					v.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				} else if (prams instanceof FrameLayout.LayoutParams) {
					v.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				} else if (prams instanceof RelativeLayout.LayoutParams) {
					v.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));					
				} else {
					System.out.println("暂不支持的布局参数,啥都不做");
				}
				v.requestLayout();
				closeButton.setBackgroundResource(R.drawable.inside_click_close);
				if(fullScreenView.getVisibility() != View.GONE)
			        fullScreenView.setVisibility(View.GONE);
				userTouched = true;
				isFullScreen = true;
				//上报全屏广告显示
				StatisticsReporter.reportEvent(this, "INSIDE_WEB_FULLSCREEN_SHOW");
		}
	}
	private void setupWebView(WebView webView){
		if(webView != null){
			webView.setWebChromeClient(new AdChromeClient());
			webView.setWebViewClient(new AdWebViewClient());
			configureWebSettings(webView);
		}
	}
	/**
	 * 上报广告显示
	 * @param ad
	 */
	private void reportAdShow(AppEntry ad){
		if(ad != null){
			StatisticsReporter.reportEvent(this, "WIFI_INSIDE_WEB_SHOW");
			StatisticsReporter.reportAppAdv(ad.versionCode, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_INSIDE);
			StatisticsReporter.reportFlowWithValues(this, ad.versionCode, OptType.OP_TYPE_SHOW,
					OptType.ADV_TYPE_INSIDE);
		}
	}
	/**
	 * 配置WebView
	 */
	private void configureWebSettings(WebView webView){
		if(webView != null){
			WebSettings webSetting = webView.getSettings();  
			webSetting.setCacheMode(0);
			webSetting.setJavaScriptEnabled(true);
			webSetting.setAllowFileAccess(true);
			webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSetting.setSupportZoom(true);
			webSetting.setBuiltInZoomControls(true);
			webSetting.setUseWideViewPort(true);
			webSetting.setSupportMultipleWindows(false);
			webSetting.setLoadWithOverviewMode(true);
			webSetting.setAppCacheEnabled(true);
			webSetting.setDatabaseEnabled(true);
			webSetting.setDomStorageEnabled(true);
			webSetting.setGeolocationEnabled(true);
			webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
			webSetting.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
			webSetting.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
			webSetting.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
			webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
			webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Images stay blocked until AdChromeClient sees progress above 80.
			webSetting.setBlockNetworkImage(true);
		}
	 }
	private void reportAdsShown(List<AppEntry> ads){
		//要把广告上报
		if(ads != null && ads.size() > 0){
			for(int i = 0 ; i < ads.size(); i++){
				AppEntry ad = ads.get(i);
				if(ad != null){
					// uid 1 ads are reported by versionCode, and uid 2 ads by url with
					// OP_TYPE_SHOW. Ads with any other uid are not reported here.
					if(ad.uid == 1){
			    		StatisticsReporter.reportAppAdv(ad.versionCode,
								0, OptType.ADV_TYPE_INSIDE);
						StatisticsReporter.reportFlowWithValues(this, ad.versionCode, 0,
								OptType.ADV_TYPE_INSIDE);
			    	}
					if(ad.uid == 2){
			    		StatisticsReporter.reportAppAdv(ad.url,
								OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_INSIDE,-1);
						StatisticsReporter.reportFlowWithValues(this, ad.url, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_INSIDE);
			    	}			       
				}
			}
		}
	}
	private void showAds(){
		//从广告列表当中循环获取当前应该显示的广告，并把现在列表当中的广告上报
		viewSwitcher.setDisplayedChild(0);
		imgClose.setVisibility(View.VISIBLE);
		List<AppEntry> ads = rotateAds(NewInsideAdActivity.ads);
		if(ads != null && ads.size() > 0){
			InsideBannerPagerAdapter adapter = new InsideBannerPagerAdapter(activity, ads);
			InfiniteLoopViewPager.InfiniteAdapterWrapper wrapper = new InfiniteLoopViewPager.InfiniteAdapterWrapper(adapter);
			adPager.setInfinateAdapter(wrapper);
			reportAdsShown(ads);
			// Closes after 10 seconds unless the user touches the pager first.
			handler.sendEmptyMessageDelayed(4, 10000L);
		}		
	}
 
    public class AdWebViewClient extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open an ACTION_VIEW intent and are not loaded in the WebView. Every other
			// URL gets the default handling.
			if(url.startsWith("tel:")){
			     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			     startActivity(intent);
			     return true;
				}
			return super.shouldOverrideUrlLoading(view, url);
		}		    	
    }
   public class AdChromeClient extends WebChromeClient{
   		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Both thresholds are checked on each progress callback, so message 3 can be posted
			// many times. The handler's null check on loadingView makes the repeats do nothing.
			if(newProgress > 80){
				webView.getSettings().setBlockNetworkImage(false);
			}
			if(newProgress > 30){
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}		    	
    }
  
   
	private void showVideoAd(){
		//显示视频广告		
		viewSwitcher.setDisplayedChild(1);		
		// The video URL is taken from label. The ad's sortWeight is saved as the order for the
		// next selectAd call.
		currentAd = AdSelector.selectAd(videoAds, 
				AdPreferences.getNewInsideAdOrder(activity));
		if(currentAd != null && currentAd.label != null){			
			if(loadingView == null){
				loadingView = LoadingViewHelper.addLoadingView(activity, webView, 
						"loadingView", R.layout.layout_loadingview);	
				if(loadingView != null){
					loadingView.findViewById(R.id.v_load).startAnimation(
						AnimationUtils.loadAnimation(activity, 
								R.anim.anim_rotate));
				}
			}						
			webView.loadUrl(currentAd.label);
			reportAdShow(currentAd);
			AdPreferences.setNewInsideAdOrder(activity, currentAd.sortWeight);
		}else{
			// A missing ad or URL closes the screen. An ad with a null label still schedules
			// message 4 below.
			finish();
		}
		if(currentAd != null){
			// flags is read as seconds. For example, 15 gives 15000 ms, and 0 or a negative value
			// falls back to 10 seconds.
			if(currentAd.flags > 0){
			    handler.sendEmptyMessageDelayed(4, currentAd.flags * 1000);
			}else{
				handler.sendEmptyMessageDelayed(4, 10000L);
			}
		}
			
	}
	/**
	 * 获取显示的广告
	 */
	private void loadAds() {
		if(ads == null || ads.size() == 0){
			new Thread() {
				public void run() {
					try {
						// An exception while parsing posts message 2, which shows a toast and
						// closes the screen.
						ads = AdConfigParser.getNewInsideAds(activity);						
						if(ads != null){
							for(AppEntry ad : ads){
								if(ad.uid == 3){
									//有视频广告
									hasVideoAd = true;
									videoAds.add(ad);
								}
							}															
						}
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(2);
						e.printStackTrace();
						System.out.println("获取数据失败");
					}
				}

			}.start();
		}else{
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void initViews() {
		viewSwitcher = findView(R.id.viewSwitcher);
		imgClose = findView(R.id.img_close_new_inside_ad);
		imgClose.setVisibility(View.GONE);
		imgClose.setOnClickListener(this);
		adPager = findView(R.id.viewPager_inside_ad);	
		// The first touch only sets userTouched. Returning false lets the pager still handle
		// swipes.
		adPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			if(!userTouched){
				NewInsideAdActivity.this.userTouched  = true;
				handler.sendEmptyMessageDelayed(4, 10000L);
			}
				return false;
			}
		});
		webView = findView(R.id.webView);
		closeButton = findView(R.id.btn_close);
		animationImage = findView(R.id.animation_image);
		animationImage.setOnClickListener(this);
		animationImage.setBackgroundResource(R.drawable.inside_ad_click_animation);
		AnimationDrawable animation = (AnimationDrawable) animationImage
				.getBackground();
		//默认播放
		animation.start();
		closeButton.setOnClickListener(this);
		webViewContainer = findView(R.id.rlLayout_webView);
		fullScreenView   = findView(R.id.viewFullScreen);
		fullScreenView.setOnClickListener(this);	
		setupWebView(webView);				
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close_new_inside_ad:
			//关闭视图
			reportCloseEvent(this, false, isFullScreen);
			finish();
			break;
		case R.id.btn_close:
			reportCloseEvent(this, true, isFullScreen);	
			// The close waits 300 ms while the page scrolls to the bottom. onDestroy removes this
			// runnable if the screen goes away first.
			handler.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 300);
			webView.pageDown(true);			
			break;
		case R.id.animation_image:
			//全屏
			showFullScreen(webViewContainer);
			break;
		case R.id.viewFullScreen:
			//全屏
			showFullScreen(webViewContainer);
			break;
		default:
			break;
		}
	}
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver(){
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home key
        String SYSTEM_RECENT_APPS = "recentapps";//long home key
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the home-key reason closes the screen. The recent-apps reason is matched but
            // does nothing.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                   finish();
                }else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                }
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_inside_ad);
		initViews();		
		loadAds();
		registerReceiver(homeKeyReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	@Override
	protected void onDestroy() {	
		// Pending auto-close messages and the delayed finish are dropped first, and exceptions
		// during WebView teardown are ignored.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(homeKeyReceiver);
		try{
			webViewContainer.removeAllViews();
			webView.removeAllViews();
			webView.destroy();		
		}catch(Exception e){		
		}
		super.onDestroy();
	}
	
}
