/*
 * Shows an exit-time web ad in an overlay. onCreate picks an entry from the shared adInfos list,
 * stores it in currentAd and loads its label as a URL into an X5 WebView; when there is no usable
 * entry, it flags the app to exit and finishes at once. A spinner covers the page until the chrome
 * client reports progress. The web view client clears the waiting flag when a page finishes and
 * retries failed loads up to three times, while a 10 s timer per load attempt closes the screen if
 * no page has finished. Tapping the top strip or the arrow expands the page to full screen, which
 * changes whether close and back also request app exit. Downloads started by the page go through
 * ApkDownloadListener, which drops repeats of one URL within 2 s.
 */
package com.mivinex.wifiplus.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import java.util.List;

import unnamed.AdPreferences;
import unnamed.AdSelector;
import unnamed.ApkDownloader;
import unnamed.AppEntry;
import unnamed.AppLog;
import unnamed.StatisticsReporter;

public class ExitActivity extends MyActivity 
	{
	/**
	 * Candidate ads, filled elsewhere; onCreate hands them with the saved exit-ad order to
	 * AdSelector, and a null pick ends the screen before any view is built.
	 */
	public static List<AppEntry> adInfos=new ArrayList<AppEntry>();
	/**
	 * Static, so the entry chosen by the latest onCreate stays readable after this screen ends;
	 * onResume reads its versionCode for reporting.
	 */
	public static AppEntry currentAd=new AppEntry();
	private RelativeLayout mainLayout;
	private Button closeButton;
	private View topView;
	private RelativeLayout loadLayout;
	private RelativeLayout webViewLayout;
	private ViewGroup webContainer;
	private ExitWebView webView;
	private View loadImage;
	private RelativeLayout arrowButtomLayout;
	private boolean webShown = false;
	//下载链接
	private static String lastDownloadUrl;
	//下载链接的时间
	private static long lastDownloadTime;
	/**
	 * Cleared only by onPageFinished; every 10 s timer posted by startLoading finishes the
	 * activity if it still sees true, so a page that never finishes loading closes the ad.
	 */
	private boolean waitingForPage = true;
	/**
	 * Counts reloads after load errors, from 0 to 3; it is reset to 0 in setupViews and again when
	 * the fourth failure gives up.
	 */
	private int retryCount;
	/**
	 * True after expandWebView; while true, close and back only finish this screen instead of also
	 * setting MainTabActivity.exitRequested.
	 */
	private boolean arrowExpanded=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		// The chosen entry's sortWeight is saved back as the exit-ad order, which the next call to
		// selectAd receives.
		AppEntry ad= AdSelector.selectAd(adInfos,AdPreferences.getOrderExitAd(this));
		// A missing ad or an empty URL leaves nothing to show, so the user's exit goes ahead: the
		// flag is set for MainTabActivity and the screen ends before setupViews runs.
		if(ad==null || TextUtils.isEmpty(ad.label)){
			MainTabActivity.exitRequested=true;
			finish();
			return;
		}else {
			AdPreferences.setOrderExitAd(ExitActivity.this, ad.sortWeight);
			currentAd=ad;
		}
		webShown = false;
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		mainLayout=(RelativeLayout)findViewById(R.id.layout_main);
				
		closeButton=(Button) findViewById(R.id.btn_close);
		// Before expansion, the close button both ends this screen and requests app exit; after
		// expansion it only closes the ad.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (!arrowExpanded) {
					//需要退出
		    		 MainTabActivity.exitRequested=true;
		         }
				finish();
			}
		});
		
		topView=findViewById(R.id.view_top);
		topView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandWebView();
			}
		});
		
		webViewLayout=(RelativeLayout) findViewById(R.id.layout_webView);
		
		loadLayout=(RelativeLayout) findViewById(R.id.rlyt_load);
		loadLayout.setVisibility(View.VISIBLE);
		loadImage=findViewById(R.id.v_load);
		
		webContainer=(ViewGroup) findViewById(R.id.web);
		// Built in code and added to the container so the ExitWebView subclass, with its touch,
		// long-click and core-logging hooks, is the view that loads the ad.
		webView = new ExitWebView(this);
		webContainer.addView(webView, new FrameLayout.LayoutParams(
		        FrameLayout.LayoutParams.MATCH_PARENT,
		        FrameLayout.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new ExitWebViewClient());
		webView.setDownloadListener(new ApkDownloadListener(this));
		
		// Progress of 3 or more is treated as the page having started, so the spinner is swapped
		// for the page; the empty overrides ignore titles and custom views.
		webView.setWebChromeClient(new WebChromeClient(){
			   @Override
			   public void onProgressChanged(WebView webView, int progress)
			   {
				   super.onProgressChanged(webView, progress);
				   if(progress>=3)
					   showWebView();
			   }
			   @Override
			   public void onReceivedTitle(WebView view, String title) {
			   }
			   @Override
			   public void onShowCustomView(View view,
	                   IX5WebChromeClient.CustomViewCallback callback) {
	           }

	           @Override
	           public void onHideCustomView() {
	           }

		});
		
		// The code treats a non-null extension as the X5 core being active: it logs the browser
		// version and installs a client extension that logs the security level delivered through
		// onMiscCallBack.
		if (webView.getX5WebViewExtension() != null) {
            AppLog.info("ExitActivity", "CoreVersion_FromSDK::" + webView.getX5WebViewExtension().getQQBrowserVersion());

            webView.getX5WebViewExtension().setWebViewClientExtension(new ProxyWebViewClientExtension() {
                @Override
                public Object onMiscCallBack(String s, Bundle bundle) {
                    try {
                        if ("onSecurityLevelGot".equals(s)) {
                            AppLog.info("ExitActivity", "Security Level Check: " + "\n" + "it's level is " + bundle.getInt("level"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // null is returned for every callback name, including the security-level one,
                    // after any logging.
                    return null;
                }
            });

        } else {
            AppLog.info("ExitActivity", "CoreVersion");
        }
		

		// Caches, databases and geolocation data go to app directories created by getDir with mode
		// 0 (private).
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
		webSettings.setDatabasePath(this.getDir("databases", 0).getPath());
		webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());

		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked while the spinner shows; showWebView lifts the block once
		// progress reaches 3.
		webSettings.setBlockNetworkImage(true);
		
		// retryCount is reset on each setupViews, so every view build gets its full three retries.
		startLoading();
		retryCount=0;
		// The close button and dimmed background appear 500 ms after setup, whether or not the
		// page has loaded.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showCloseButton();
			}
		}, 500);
		
		arrowButtomLayout = (RelativeLayout) findViewById(R.id.arrow_buttom_layout);
		ImageView image = (ImageView) findViewById(R.id.animation_image);
		image.setBackgroundResource(R.drawable.inside_ad_click_animation);
		arrowButtomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandWebView();
			}
		});
		
		// The arrow's frame animation is started from the background drawable set just above; the
		// cast assumes that resource is an animation-list.
		AnimationDrawable animationDrawable = (AnimationDrawable) image.getBackground();
		animationDrawable.start();
	}
	
	//开始加载，
	private void startLoading(){
		// Runs for the first load and for every retry: it hides the page, restarts the spinner and
		// reloads currentAd.label, so each retry shows the spinner again.
		webContainer.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		loadImage.startAnimation(animation);
		webView.loadUrl(currentAd.label);
		//加载最大长度10S
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(waitingForPage){
					finish();
				}
			}
		}, 10*1000);
	}
	
	//显示关闭按钮
	private void showCloseButton(){
		// 0x90000000 is black at alpha 0x90 (144 of 255), dimming whatever lies behind the layout.
		mainLayout.setBackgroundColor(0x90000000);
		closeButton.setVisibility(View.VISIBLE);
	}
	
	//显示网页
	private void showWebView(){
		// Runs on every progress update at 3 or above, so these steps repeat for each one;
		// webShown only changes the first time.
		webView.getSettings().setBlockNetworkImage(false);
		webContainer.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.GONE);
		loadImage.clearAnimation();
		if(!webShown){
			webShown=true;
		}
	}
	
	//展开webView
	private void expandWebView(){
		// New MATCH_PARENT params in both directions replace whatever rules the layout file gave
		// webViewLayout, so it fills its parent; the top strip and the arrow are hidden because
		// they only trigger this expansion.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewLayout.setLayoutParams(param);
        topView.setVisibility(View.GONE);
        arrowExpanded=true;
        arrowButtomLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is detached from its container before destroy; any exception is only
		// logged, so onDestroy still completes.
		try {
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; only when there is no history does it reach the exit
		// flag and the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			if (!arrowExpanded) {
				//需要退出
	    		 MainTabActivity.exitRequested=true;
	         }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so returning to this screen counts and reports
		// another show.
		super.onResume();
		//退出广告加1
		AdPreferences.setExitAdShowCount(ExitActivity.this, AdPreferences.getExitAdShowCount(ExitActivity.this)+1);
		//退出广告统计
		StatisticsReporter.reportEvent(ExitActivity.this, "WIFI_EXIT_WEB_SHOW");
		StatisticsReporter.reportAppAdv(currentAd.versionCode,1, 9,0x47);
		StatisticsReporter.reportFlowWithValues(this,
				currentAd.versionCode, OptType.OP_TYPE_SHOW,9);
	}
	
	//加载等待页面
	class ExitWebViewClient extends WebViewClient {

		/**
		 * Returning false lets the web view itself load every navigation inside this screen.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This is the only place the flag changes and it is never set back to true, so once
			// any page has finished, later timers no longer close the screen.
			waitingForPage =false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			try {
				// Cancelling stops the load of a page with a certificate error instead of
				// proceeding.
				handler.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Trace: the first three errors raise retryCount to 1, 2 and 3 and reload each time;
			// the fourth error resets it to 0, sets MainTabActivity.adsEnabled to false and closes
			// the screen, so at most four loads are tried.
			if(retryCount<3){
				retryCount++;
				startLoading();
			}else {
				retryCount=0;
				MainTabActivity.adsEnabled=false;
				finish();
			}
		}
	}
	
	/**
	 * The constructor registers this view as its own touch listener and adds a long-click
	 * listener; both return false, so touches and long presses still reach the web view's normal
	 * handling.
	 */
	class ExitWebView extends WebView implements View.OnTouchListener {
		public ExitWebView(Context context) {
            super(context);
            try {
                setOnTouchListener(this);
                setOnLongClickListener(longClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppLog.info("ExitActivity", "DemoWebView-onLongClick()");
                return false;
            }
        };

		/**
		 * Logs which core is drawing on every child draw, then returns the superclass result
		 * unchanged.
		 */
		@Override
		protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
			// 侦测x5 内核的widget 的状态
			boolean ret = super.drawChild(canvas, child, drawingTime);
			try {
                if (getX5WebViewExtension() != null) {
                    AppLog.info("ExitActivity", "X5 Core:" + WebView.getQQBrowserVersion());
                } else {
                    AppLog.info("ExitActivity", "Sys Core");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
			return ret;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(event!=null){
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;

				default:
					break;
				}
			}
			return false;
		}
	}
	
	//监听下载器点击
		class ApkDownloadListener implements DownloadListener{
			private Context context;
			
			public ApkDownloadListener(Context context){
				this.context = context;
			}

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			
				AppLog.info("ExitActivity", "userAgent: " + userAgent);
				AppLog.info("ExitActivity", "contentDisposition: " + contentDisposition);
				AppLog.info("ExitActivity", "mimetype: " + mimetype);
				AppLog.info("ExitActivity", "contentLength: " + contentLength);

				// The repeat guard uses the static lastDownloadUrl and lastDownloadTime, shared by
				// all instances. The same URL within 2000 ms of the last accepted one is ignored;
				// a different URL, or the same one later, is accepted and becomes the new
				// reference.
				if(url != null && !url.equals("")){
					//不能太快下载2次
					if(lastDownloadUrl!=null && lastDownloadUrl.equals(url)
							&& System.currentTimeMillis()-lastDownloadTime<2000){
						return ;
					}else {
						lastDownloadUrl = url;
						lastDownloadTime = System.currentTimeMillis();
					}
					AppLog.info("ExitActivity", "url: " + url);
					// The name is the text after the last slash, cut at the last ".apk" if there
					// is one: ".../dl/tool.apk" gives "tool" and ".../dl/app.apk?v=2" gives "app".
					// A URL ending in "/" gives an empty name.
					String apkName = url.substring(url.lastIndexOf("/") + 1);
					if(apkName.contains(".apk")){
						apkName = apkName.substring(0, apkName.lastIndexOf(".apk")); 
					}
					AppLog.info("ExitActivity", "apkName: " + apkName);
					// The notification id comes from RecommendWebActivity.getDownloadNotifyId for
					// this URL and is passed to ApkDownloader.startDownload together with the URL
					// and the name.
					int downloadId =RecommendWebActivity.getDownloadNotifyId(context, url);
					ApkDownloader.startDownload(context, downloadId, url, apkName, "", "", "", true, 11);
				}
			}
			
		}
}
