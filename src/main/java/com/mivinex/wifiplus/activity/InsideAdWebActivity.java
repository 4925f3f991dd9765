/*
 * Shows an in-app web-link ad in a dialog-style activity and picks which ad to show next. loadAds
 * and chooseAd run on a background thread: they fill the static adList and pick currentAd in
 * rotation, keeping the position in shared preferences. A later instance of this activity loads
 * currentAd.label into a custom web view and hides it behind a spinner until progress starts. Load
 * errors retry up to three times, and two timers close the page if it stays loading or the user
 * never touches it. Downloads started by the page become APK downloads, and closing the ad clears
 * MainTabActivity.adsEnabled.
 */
package com.mivinex.wifiplus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.MainTabActivity;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import unnamed.ApkDownloader;
import unnamed.AppEntry;
import unnamed.AppLog;
import unnamed.AdConfigParser;
import unnamed.StatisticsReporter;
import unnamed.StringUtils;

public class InsideAdWebActivity extends MyActivity {

	/**
	 * Shared across instances and threads; loadAds appends to it from a background thread and
	 * chooseAd sorts it in place.
	 */
	public static List<AppEntry> adList = new ArrayList<AppEntry>();
	/**
	 * Starts as an empty AppEntry, so onCreate reports and loads from defaults unless chooseAd has
	 * picked an ad beforehand.
	 */
	public static AppEntry currentAd = new AppEntry();
	
	
	/**
	 * Together with lastDownloadTime, drops a repeat of the same download URL within 2000 ms;
	 * static, so this holds across activity instances.
	 */
	private static String lastDownloadUrl;
	private static long lastDownloadTime;

	
	/**
	 * Fetches on a new thread and keeps only entries whose uid is 3, the web-link ads, appending
	 * them to adList before choosing one; a JSONException skips the choice.
	 */
	public static void loadAds(final Context context) {
		new Thread() {
			@Override
            public void run() {
				try {
					List<AppEntry> insideAds = AdConfigParser.getNewInsideAds(context);
					for (int i = 0; insideAds!=null && i < insideAds.size(); i++) {
						AppEntry ad = insideAds.get(i);
						if(ad.uid == 3){//web link 广告
							adList.add(ad);
						}
					}
					chooseAd(context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private static synchronized void saveAdOrder(Context context, int order) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		p.edit().putInt("INSIDE_AD_ORDER", order).commit();
	}
	
	/**
	 * Rotates through ads by sortWeight. After sorting, it takes the first ad whose weight is
	 * above the saved order and saves that weight. If none is above it, it wraps to the first ad.
	 * With sorted weights 1, 2, 3 and saved order 2, it picks 3 and saves 3; the next call finds
	 * nothing above 3, picks 1 and saves 1. An ad with versionCode 0 or less is not adopted, and
	 * any exception leaves currentAd unchanged.
	 */
	public static void chooseAd(Context context) {
		try {
			Collections.sort(adList);
			AppEntry chosenAd = new AppEntry();
			boolean hasNext = false;
			for (int i = 0; i < adList.size(); i++) {
				AppEntry ad = adList.get(i);
				if (ad.sortWeight > getSavedAdOrder(context)) {
					chosenAd = ad;
					hasNext = true;
					saveAdOrder(context, ad.sortWeight);
					break;
				}
			}
			if (!hasNext && adList.size() > 0) {
				chosenAd = adList.get(0);
				saveAdOrder(context, chosenAd.sortWeight);
			} 
			if (chosenAd.versionCode > 0) {
				currentAd = chosenAd;
				
				if(StringUtils.isValid(currentAd.key) && false){
					currentAd.icon = new BitmapDrawable(context.getResources(), (Bitmap) null); 
				}
				
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Defaults to 0, so on first use the first ad with a positive sortWeight wins.
	 */
	private static int getSavedAdOrder(Context context) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		return p.getInt("INSIDE_AD_ORDER", 0);
	}
	
	
	private RelativeLayout mainLayout;
	private RelativeLayout webViewLayout;
	private RelativeLayout loadLayout;
	private View loadingView;
	private Button closeButton;
	private ViewGroup webContainer;
	private InsideWebView webView;
	private View topView,customView;//customView用于视频
	private boolean loaded = false;
	private RelativeLayout arrowLayout;
	
	/**
	 * Counts consecutive load errors; it is reset to 0 after the fourth error and whenever
	 * initViews runs.
	 */
	private int retryCount;
	/**
	 * The web view registers itself as its own touch listener and adds a long-click listener; both
	 * return false, so the events still reach the view's default handling.
	 */
	class InsideWebView extends WebView implements View.OnTouchListener{
		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AppLog.info(InsideAdWebActivity.class.getSimpleName(), "DemoWebView-onLongClick()");
				return false;
			}
		};

		public InsideWebView(Context context) {
			super(context);
			try {
				this.setOnTouchListener(this);
				this.setOnLongClickListener(longClickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Draws the child first, then logs which rendering core is active each time a child is
		 * drawn; logging failures are swallowed so drawing is unaffected.
		 */
		@Override
		protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
			boolean ret = super.drawChild(canvas, child, drawingTime);
			try {
				if(getX5WebViewExtension()!=null){
				 AppLog.info(InsideAdWebActivity.class.getSimpleName(), "X5 Core:" + WebView.getQQBrowserVersion());
				}else{
				 AppLog.info(InsideAdWebActivity.class.getSimpleName(), "Sys Core");				 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event!=null) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
				}
			}

			return false;
		}
	}
	class InsideWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Clearing this flag stops the 10-second timeout in showLoadingPage from closing the
			// page.
			isPageLoading = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The first three errors each reload the page through showLoadingPage, which also
			// posts new timers. The fourth error resets the count, turns ads off app-wide and
			// closes the activity.
			if(retryCount < 3){
				retryCount++;
				showLoadingPage();
			}else{
				retryCount = 0;
			MainTabActivity.adsEnabled = false;
			finish();
			}

		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			try{
				// Cancelling refuses the load of any page with a certificate error instead of
				// proceeding.
				handler.cancel();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	class InsideDownloadListener implements DownloadListener{
		private Context context;
		
		public InsideDownloadListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			AppLog.info(InsideAdWebActivity.class.getSimpleName(), "userAgent: "+userAgent);
			AppLog.info(InsideAdWebActivity.class.getSimpleName(), "contentDisposition: "+contentDisposition);
			AppLog.info(InsideAdWebActivity.class.getSimpleName(), "mimetype: "+mimetype);
			AppLog.info(InsideAdWebActivity.class.getSimpleName(), "contentLength: "+contentLength);
			// Ignores empty URLs. A URL is accepted if it differs from the last one, or if at
			// least 2 s have passed since the last accepted one; the same URL clicked twice within
			// 2 s downloads once.
			if(url!=null && !url.equals("") && (lastDownloadUrl==null||!lastDownloadUrl.equals(url)||System.currentTimeMillis() - lastDownloadTime >= 2000)){
				lastDownloadUrl = url;
				lastDownloadTime = System.currentTimeMillis();
				AppLog.info(InsideAdWebActivity.class.getSimpleName(), "url: "+url);
				String apkName = url.substring(url.lastIndexOf("/") + 1);
				if (apkName.contains(".apk")) {
					apkName = apkName.substring(0, apkName.lastIndexOf(".apk"));	
				}	
				AppLog.info(InsideAdWebActivity.class.getSimpleName(), "apkName: "+apkName);
				int notifyId = RecommendWebActivity.getDownloadNotifyId(context, url);
				ApkDownloader.startDownload(context,notifyId, url, apkName, "", "", "", true, 11);
			}
		}
	}
	
	
	/**
	 * Starts true and is only cleared by onPageFinished; the timeout closes the activity while it
	 * is still true.
	 */
	private boolean isPageLoading = true;
	
	/**
	 * Set by taps on the top view or the arrow; without it, the idle timer posted in
	 * showLoadingPage closes the ad.
	 */
	private boolean userInteracted = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wifi_hot_web);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		loaded = false;
		
		initViews();
		
		StatisticsReporter.reportEvent(this, "WIFI_INSIDE_WEB_SHOW");
		// The ad's versionCode is the identifier sent with the show event; it comes from whatever
		// chooseAd last set.
		StatisticsReporter.reportAdvEvent(currentAd.versionCode, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_INSIDE);
		StatisticsReporter.reportFlowWithIntKey(this,currentAd.versionCode, OptType.OP_TYPE_SHOW,OptType.ADV_TYPE_INSIDE);
	}
	
	
	@Override
	protected void initViews() {
		super.initViews();
		
		mainLayout = (RelativeLayout) findViewById(R.id.layout_main);//绑定点击事件，点击非浏览器区域,关闭浏览
		// The root layout fills the window, so a tap outside the browser area reaches it and
		// dismisses the ad, turning ads off.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainTabActivity.adsEnabled = false;
				finish();
			}
		});
		
		
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainTabActivity.adsEnabled = false;
				finish();
			}
		});
		
		
		topView = findViewById(R.id.view_top);
		topView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userInteracted = true;
				//点击全屏
				InsideAdWebActivity.this.showFullScreen();
			}
		});
		
		
		webViewLayout = (RelativeLayout) findViewById(R.id.layout_webView);
		
		loadLayout = (RelativeLayout) findViewById(R.id.rlyt_load);
		loadLayout.setVisibility(View.VISIBLE);
		loadingView = findViewById(R.id.v_load);

		
		webContainer = (ViewGroup) findViewById(R.id.web);
		// Created in code rather than inflated, so the custom subclass and its listeners are used;
		// the container owns it until onDestroy removes it.
		webView = new InsideWebView(this);
		webContainer.addView(webView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new InsideWebViewClient());
		webView.setDownloadListener(new InsideDownloadListener(this));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress of 3 or more swaps the spinner for the page. This fires on every later
				// progress update too, so showWebContent must tolerate repeat calls.
				if (newProgress >= 3) {
					showWebContent();
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}

			@Override
			public void onHideCustomView() {
				
				if (customView == null)
					return;
				
			}

			
			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
				// When a custom view is already shown, the new request is declined at once through
				// its callback.
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
			}

		});
		
		
		// The extension is non-null only when the SDK's own core is loaded; otherwise the system
		// web view is in use and only a log line is written.
		if(webView.getX5WebViewExtension()!=null){
			AppLog.info(InsideAdWebActivity.class.getSimpleName(), "CoreVersion_FromSDK::"+webView.getX5WebViewExtension().getQQBrowserVersion());
			
			webView.getX5WebViewExtension().setWebViewClientExtension(new ProxyWebViewClientExtension(){

				@Override
				public Object onMiscCallBack(String method, Bundle bundle) {
					 try {
				            if ("onSecurityLevelGot".equals(method)) {
				                final int level = bundle.getInt("level");
				                AppLog.info(InsideAdWebActivity.class.getSimpleName(),"Security Level Check: \nit's level is " + level);
				            }
				        } catch (Exception e) {
				            e.printStackTrace();
				        }
				        return null;
				}
			});
			
		}else{
		   AppLog.info(InsideAdWebActivity.class.getSimpleName(), "CoreVersion");	
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);//html中的viewport meta标签
		settings.setSupportMultipleWindows(false);
		settings.setLoadWithOverviewMode(true);

		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		// Each storage path is an app-private directory created by getDir, so the page's cache,
		// databases and geolocation data stay inside the app.
		settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
				.getPath());

		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images are held back until showWebContent re-enables them, so text can render before the
		// first reveal.
		settings.setBlockNetworkImage(true);

		// Triggers the first load; retryCount is reset only after it, so a count left by an
		// earlier error does not carry into this load.
		showLoadingPage();
		retryCount = 0;
		
		// Shows the close button half a second after setup, along with a dimmed background.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//显示关闭按钮
				showCloseButton();
			}
		}, 500);
		
		arrowLayout = (RelativeLayout) findViewById(R.id.arrow_buttom_layout);
		ImageView animationImage = (ImageView) findViewById(R.id.animation_image);
		animationImage.setBackgroundResource(R.drawable.inside_ad_click_animation);
		arrowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userInteracted = true;
				showFullScreen();
			}
		});
		// The animation can only be started after the drawable has been set as the background on
		// the line above, since it is read back from that background.
		AnimationDrawable drawable = (AnimationDrawable) animationImage.getBackground();
		drawable.start();
	}
	
	/**
	 * Hides the page, spins the loader once per second without end, and loads currentAd.label as
	 * the URL. Each call posts its own pair of delayed checks on a new Handler.
	 */
	private void showLoadingPage() {
		webContainer.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(1000);
		animation.setRepeatCount(RotateAnimation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		loadingView.startAnimation(animation);
		webView.loadUrl(currentAd.label);
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//10s后页面还没加载完成则关闭
				if(isPageLoading){
					InsideAdWebActivity.this.finish();
				}
			}
		}, 10000);
		
		// A non-positive flags value falls back to 10, so the idle timer fires after 10 * 1000 =
		// 10000 ms; flags of 5 would give 5000 ms.
		if(currentAd.flags<=0){
			currentAd.flags = 10;
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//用户没有任何交互时关闭
				if(!userInteracted){
				InsideAdWebActivity.this.finish();
				}
			}
		}, currentAd.flags*1000);
	}
	private void showCloseButton() {
		// The ARGB value is a semi-transparent black behind the dialog.
		mainLayout.setBackgroundColor(0x90000000);
		closeButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Stretches the web area to fill its parent and hides the top strip. The arrow is made
	 * INVISIBLE, so it keeps its layout space. The close button also gets a different background.
	 */
	private void showFullScreen() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewLayout.setLayoutParams(layoutParams);
		topView.setVisibility(View.GONE);
		arrowLayout.setVisibility(View.INVISIBLE);
		closeButton.setBackgroundResource(R.drawable.inside_click_close);
	}
	private void showWebContent() {
		webView.getSettings().setBlockNetworkImage(false);
		webContainer.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.GONE);
		loadingView.clearAnimation();
		// The loaded flag confines the one-time work to the first reveal, even though progress
		// callbacks call this repeatedly.
		if(!loaded){
			loaded = true;
			new Thread(){
				@Override
				public void run() {
				}
			}.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
		// The view is detached from the container before it is destroyed.
		webContainer.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Back first walks the page history. With no history left, ads are turned off and
				// the default handling runs, which normally finishes the activity.
				if (webView.canGoBack()) {// 返回键退回
					webView.goBack();

					return true;
				} else {
					MainTabActivity.adsEnabled = false;
				}

			}
		}
		return super.onKeyDown(keyCode, event);
	}


}
