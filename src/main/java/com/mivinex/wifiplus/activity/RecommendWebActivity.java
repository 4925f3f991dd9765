/*
 * Shows a recommended web page in a panel over the lower half of the screen, using the X5 WebView
 * SDK, and chooses which recommendation to show next. Views are held in static fields so that the
 * static restoreContentLayout can enlarge the panel. onCreate calls initViews, which builds and
 * configures the web view and then loads the static adUrl behind a spinner. Once the page reports
 * progress, the page is revealed and selectRecommendAd runs once on a background thread, rotating
 * the static adId, adTitle and adUrl by stored sort weight. Download links go to ApkDownloader,
 * and an "actionfinish" broadcast closes the activity.
 */
package com.mivinex.wifiplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import unnamed.ApkDownloader;
import unnamed.AppEntry;
import unnamed.AppLog;
import unnamed.BadgeHelper;
import unnamed.DeviceInfo;
import unnamed.DisplayUtils;
import unnamed.StatisticsReporter;

public class RecommendWebActivity extends MyActivity {
    private static RecommendWebView webView;
    private static LinearLayout surfaceLayout;
    public static List<AppEntry> recommendAds = new ArrayList<AppEntry>();
    private static View customView;
    /**
     * Static values that initViews and loadRecommendPage read; selectRecommendAd overwrites them.
     */
    public static String adUrl, adTitle;
    private static TextView titleView;
    private static RelativeLayout contentLayout;
    public static RelativeLayout loadingLayout;
    public static int adId;
    private static ViewGroup webContainer;
    public static View loadingView;

    /**
     * Static, so a repeated download of the same URL is caught across DownloadStarter instances.
     */
    private static String lastDownloadUrl;
    private static long lastDownloadTime;

    private static boolean initialized = false;

    /**
     * Gives each download URL a stable notification id, so repeated downloads of one URL share a
     * notification. A stored 0 means none was assigned yet: a new id is generated and persisted
     * under a key built from the URL.
     */
    public static int getDownloadNotifyId(Context context, String url) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int notifyId = sp.getInt("DOWNLOAD_NOTIFY_ID_" + url,
                0);
        if (notifyId == 0) {
            notifyId = BadgeHelper.generateNotifyId(context);
            sp.edit().putInt("DOWNLOAD_NOTIFY_ID_" + url, notifyId).commit();
        }
        return notifyId;
    }

    /**
     * 根据条件选择推广位
     */
    public static void selectRecommendAd(Context context) {
        // Sort order comes from AppEntry's compareTo. The loop takes the first entry whose
        // sortWeight exceeds the stored order, and otherwise wraps to the first entry. Example:
        // stored 2 and weights 1, 3, 5 in sorted order pick 3; the next call picks 5; the call
        // after finds nothing above 5 and picks 1.
        Collections.sort(recommendAds);
        AppEntry selectedAd = new AppEntry();
        boolean found = false;
        for (int i = 0; i < recommendAds.size(); i++) {
            AppEntry ad = recommendAds.get(i);
            // 检查是否已经显示过，从最低权重至选择最高的未显示的推广
            if (ad.sortWeight > getRecommendWebOrder(context)) {
                saveRecommendOrder(context, ad.sortWeight);
                selectedAd = ad;
                found = true;
                break;
            }
        }
        if (!found && recommendAds.size() > 0) {
            selectedAd = recommendAds.get(0);
            saveRecommendOrder(context, selectedAd.sortWeight);
        }
        // selectedAd starts as a fresh AppEntry, so the statics and RecommendActivity.loaded
        // change only when an entry with a positive versionCode was chosen.
        if (selectedAd.versionCode > 0) {
            adId = selectedAd.versionCode;
            adTitle = selectedAd.name;
            adUrl = selectedAd.url;
            RecommendActivity.loaded = true;
        }
    }

    private synchronized static void saveRecommendOrder(Context context,
                                                        int order) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("RECOMMEND_WEB_ORDER", order).commit();
    }

    public static String getRecommendWebUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "RECOMMEND_SHOW_WEBURL", "");
    }

    public synchronized static void saveRecommendWebUrl(Context context,
                                                        String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("RECOMMEND_SHOW_WEBURL", url).commit();
    }

    private static int getRecommendWebOrder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "RECOMMEND_WEB_ORDER", 0);
    }

    /**
     * Removes the half-screen top margin that initViews set, so the content panel fills the
     * window, then hides the touch surface that triggers this.
     */
    public static void restoreContentLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
                .getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        contentLayout.setLayoutParams(lp);

        if (surfaceLayout != null) {
            surfaceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The container stays hidden and the spinner turns once per second without end until
     * onProgressChanged reports progress of at least 3.
     */
    private void loadRecommendPage() {
        webContainer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        RotateAnimation rateAnim = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rateAnim.setDuration(1000);
        rateAnim.setRepeatCount(Animation.INFINITE);
        rateAnim.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(rateAnim);
        webView.loadUrl(adUrl);
    }

    @Override
    protected void initViews() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout = (RelativeLayout) findViewById(R.id.layout_top);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                restoreContentLayout();
            }
        });
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // The content panel starts below the middle of the screen; restoreContentLayout later
        // removes this margin.
        lp.setMargins(0, DeviceInfo.screenHeight / 2, 0, 0);
        contentLayout.setLayoutParams(lp);

        titleView = (TextView) findViewById(R.id.title);
        if (adTitle != null) {
            titleView.setText(adTitle);
        }
        LinearLayout closeLayout = (LinearLayout) findViewById(R.id.close);
        closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = (RelativeLayout) findViewById(R.id.recommend_load);
        lp = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
        // The spinner area is sized to the lower half of the screen less 40dp.
        lp.height = DeviceInfo.screenHeight / 2
                - DisplayUtils.dpToPx(this, 40);
        loadingLayout.setLayoutParams(lp);
        loadingLayout.setVisibility(View.GONE);
        loadingView = findViewById(R.id.v_load);
        webContainer = (ViewGroup) findViewById(R.id.recommend_webview);

        surfaceLayout = (LinearLayout) findViewById(R.id.surface);
        // An empty click listener makes the surface clickable, so taps on it are consumed rather
        // than reaching the views beneath.
        surfaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        surfaceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press in the upper half of the screen expands the panel. Returning false lets
                // the click listener still receive the event.
                if (event != null) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            float y = event.getY();
                            if (y < DeviceInfo.screenHeight / 2) {
                                restoreContentLayout();
                            }
                            break;
                    }
                }
                return false;
            }
        });
        webView = new RecommendWebView(this);

        webContainer.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        webView.setWebViewClient(new RecommendWebViewClient());
        webView.setDownloadListener(new DownloadStarter(this));
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleView != null && !titleView.equals("") || title == null || !title.equals("")) {
                }
            }

            @Override
            public void onShowCustomView(View view,
                                         IX5WebChromeClient.CustomViewCallback callback) {
                if (customView != null) {
                    callback.onCustomViewHidden();
                }
            }

            @Override
            public void onHideCustomView() {
                if (customView == null) {

                    return;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 3) {
                    webView.getSettings().setBlockNetworkImage(false);
                    webContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    loadingView.clearAnimation();

                    // loadStarted makes the selection run once per activity instance, even though
                    // progress is reported many times.
                    if (!loadStarted) {
                        loadStarted = true;
                        new Thread() {
                            @Override
                            public void run() {
                                selectRecommendAd(activity);
                            }
                        }.start();
                    }
                }
            }
        });

        // A null extension means the X5 core is unavailable and the system core is in use; the
        // misc callback then only logs security levels.
        if (webView.getX5WebViewExtension() != null) {
            AppLog.info("RecommendWebActivity", "CoreVersion_FromSDK::"
                    + webView.getX5WebViewExtension().getQQBrowserVersion());
            webView.getX5WebViewExtension().setWebViewClientExtension(
                    new ProxyWebViewClientExtension() {
                        @Override
                        public Object onMiscCallBack(String method, Bundle bundle) {
                            try {

                                if ("onSecurityLevelGot".equals(method)) {
                                    AppLog.info(
                                            "RecommendWebActivity",
                                            "Security Level Check: \nit's level is "
                                                    + bundle.getInt("level"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    });
        } else {
            AppLog.info("RecommendWebActivity", "CoreVersion");
        }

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
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0)
                .getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images are held back during the first load and are released in onProgressChanged.
        webSettings.setBlockNetworkImage(true);
        loadRecommendPage();

    }

    private boolean loadStarted = false;
    private StatusReceiver statusReceiver;

    static class DownloadStarter implements DownloadListener {
        private Context context;

        public DownloadStarter(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadStart(final String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            AppLog.info("RecommendWebActivity", "userAgent: " + userAgent);
            AppLog.info("RecommendWebActivity", "contentDisposition: " + contentDisposition);
            AppLog.info("RecommendWebActivity", "mimetype: " + mimetype);
            AppLog.info("RecommendWebActivity", "contentLength: " + contentLength);

            // The same URL within 2000 ms is ignored, so one download request cannot start two
            // downloads.
            if (url != null && !url.equals("")) {
                if (lastDownloadUrl != null && lastDownloadUrl.equals(url)) {
                    if (System.currentTimeMillis() - lastDownloadTime < 2000L) {
                        return; // 2s内不响应同一个下载请求
                    }
                }

                lastDownloadUrl = url;
                lastDownloadTime = System.currentTimeMillis();

                AppLog.info("RecommendWebActivity", "url: " + url);
                // The name is the last path segment, cut at the last ".apk". Example:
                // ".../dl/app-1.2.apk?x=1" gives "app-1.2". A URL without "/" uses the whole
                // string.
                String apkName = url.substring(url.lastIndexOf("/") + 1);
                if (apkName.contains(".apk")) {
                    apkName = apkName
                            .substring(0, apkName.lastIndexOf(".apk"));
                }
                AppLog.info("RecommendWebActivity", "apkName: " + apkName);
                int notificationId = RecommendWebActivity.getDownloadNotifyId(
                        context, url);
                ApkDownloader.startDownload(context, notificationId, url, apkName, "", "", "", true, -1);
            }
        }
    }

    static class RecommendWebView extends WebView implements View.OnTouchListener {

        public RecommendWebView(Context context) {
            super(context);
            try {
                // Both listeners return false, so touches and long presses keep the web view's
                // default handling.
                setOnTouchListener(this);
                setOnLongClickListener(longClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event != null) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
            }
            return false;
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            // Logs which core is rendering each time a child is drawn, while still returning the
            // superclass result.
            boolean ret = super.drawChild(canvas, child, drawingTime);
            try {
                if (this.getX5WebViewExtension() != null) {
                    AppLog.info("RecommendWebActivity", "X5 Core:"
                            + WebView.getQQBrowserVersion());
                } else {
                    AppLog.info("RecommendWebActivity", "Sys Core");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    class RecommendWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int code, String description,
                                    String url) {
            super.onReceivedError(webView, code, description, url);

        }

        @Override
        public void onReceivedSslError(WebView webView,
                                       SslErrorHandler sslErrorHandler,
                                       SslError sslError) {
            try {
                // Cancelling aborts loading of any page whose certificate fails.
                sslErrorHandler.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // Returning false keeps link navigation inside this web view, which gives onKeyDown a
            // history to go back through.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend_web);
        // Reset before initViews, because the progress callback set up there checks it.
        loadStarted = false;
        initViews();
        statusReceiver = new StatusReceiver();
        // The receiver finishes through this reference, so it is set before registering.
        statusReceiver.activity = this;
        registerReceiver(statusReceiver, new IntentFilter("actionfinish"));

        StatisticsReporter.reportEventWithLabel(this, "SHOW_RECOMMEND_WEB",
                adTitle != null ? adTitle : "");
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(statusReceiver);
        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            String url = webView.getUrl();
            // Back closes the activity on the starting URL, or when no URL is loaded; otherwise it
            // steps back through web history, and it always consumes the key.
            if (url == null || url.equals(adUrl)) {
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public class StatusReceiver extends BroadcastReceiver {

        RecommendWebActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with action "actionfinish" closes this activity.
            if (intent.getAction().equals("actionfinish")) {
                activity.finish();
            }
        }

    }
}
