/*
 * Builds the X5 web view in code inside layout_webView, then reads the extras, reports the show,
 * optionally fetches a banner ad and loads the URL. The view switcher flips to its error child
 * when a load fails. Tapping the error text flips it back and reloads the same URL. Chrome-client
 * callbacks drive the progress bar and fill the title only when the intent gave none. The web view
 * is destroyed together with the activity.
 */
package com.mivinex.wifiplus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.squareup.picasso.Picasso;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

import unnamed.ApkDownloader;
import unnamed.AppEntry;
import unnamed.HotAdLoader;
import unnamed.StatisticsReporter;

/**
 * The app's general web page (layout activity_web_detail, WebActivity's shell): TITLE in the title
 * bar and URL in the X5 web view with a progress bar; back goes back in the page history, then
 * closes. TYPE tells which page it is (0 news or book, 1 splash ad, 2 daily recommendation, 4 menu
 * entry or promoted news, 5 special ad, 9 recommended picture, 13 banner or floating ad, 14
 * inside banner): the page reports STATS as an event, and an ADVID as an ad of that type shown at
 * ADVPOSITION. showAd puts the first hot-recommend ad (HotAdLoader) under the page.
 */
public class WebQQActivity extends MyActivity {

    private ViewSwitcher viewSwitcher;
    private ProgressBar progressBar;
    private TextView titleText;
    private RelativeLayout adBannerLayout;
    private WebView webView;
    private String url;
    /**
     * Read in onCreate before reportShow; used both in the show report and in the banner's
     * download call.
     */
    private int advPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        // Must run before the extras are applied: titleText and webView stay null until initViews
        // creates them.
        initViews();
        url = getIntent().getStringExtra("URL");
        advPosition = getIntent().getIntExtra("ADVPOSITION", 0);
        String title = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        // STATS and ADVID are checked separately, so neither, one or both reports can be sent.
        reportShow(getIntent().getIntExtra("TYPE", 0), getIntent().getIntExtra("ADVID", 0),
                getIntent().getStringExtra("STATS"));
        if (getIntent().getBooleanExtra("showAd", false)) {
            loadBannerAd();
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initViews() {
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherWebDetail);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        titleText = (TextView) findViewById(R.id.tv_title);
        adBannerLayout = (RelativeLayout) findViewById(R.id.layout_ad_banner);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        findViewById(R.id.tv_web_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child 0 is the page and child 1 the error view; switching back before reloading
                // hides the error while the retry loads.
                viewSwitcher.setDisplayedChild(0);
                webView.loadUrl(url);
            }
        });
        webView = new WebView(this);
        FrameLayout webViewLayout = (FrameLayout) findViewById(R.id.layout_webView);
        webViewLayout.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webViewLayout.setVisibility(View.VISIBLE);
        // JavaScript and DOM storage are switched on for the pages this screen opens.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view follow links itself, so navigation stays here
                // and builds the history that goBack walks.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                viewSwitcher.setDisplayedChild(1);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while loading and hides at 100; for example, 45 shows it and 100
                // hides it.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page title fills only an empty title bar, so a TITLE extra set in onCreate
                // keeps priority.
                if (TextUtils.isEmpty(titleText.getText()) && !TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }
            }
        });
    }

    private void reportShow(int type, int advId, String stats) {
        if (!TextUtils.isEmpty(stats)) {
            StatisticsReporter.reportEvent(this, stats);
        }
        // An ADVID of 0, the default, means the page is not an ad, and both ad reports are
        // skipped.
        if (advId != 0) {
            StatisticsReporter.reportAppAdv(advId, OptType.OP_TYPE_SHOW, type, advPosition);
            StatisticsReporter.reportFlowWithValues(this, advId, OptType.OP_TYPE_SHOW, type);
        }
    }

    private void loadBannerAd() {
        HotAdLoader.loadHotAds(this, new HotAdLoader.HotAdListener() {
            @Override
            public void onHotAdsLoaded(List<AppEntry> hotAds) {
                // Only the first ad is used; an empty list leaves the banner area hidden.
                if (hotAds.isEmpty()) {
                    return;
                }
                final AppEntry ad = hotAds.get(0);
                // Posted to MyActivity's main-looper handler so the views are touched on the UI
                // thread whatever thread the listener runs on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBannerAd(ad);
                    }
                });
            }
        });
    }

    /** HotAdLoader's fields: tag the picture, description the name, path the APK, url the package. */
    private void showBannerAd(final AppEntry ad) {
        // The ad can arrive after the user has left; then nothing is inflated.
        if (isFinishing()) {
            return;
        }
        // Inflated with attachToRoot false so the layout parameters come from adBannerLayout, then
        // added explicitly below.
        View banner = LayoutInflater.from(this).inflate(R.layout.layout_banner, adBannerLayout, false);
        ImageView image = (ImageView) banner.findViewById(R.id.img_banner);
        Picasso.with(this).load(ad.tag).placeholder(R.drawable.inside_default).into(image);
        image.setContentDescription(ad.description);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(activity, "WEB_BANNER_AD_CLICK");
                ApkDownloader.startDownload(activity, RecommendWebActivity.getDownloadNotifyId(activity, ad.path),
                        ad.path, ad.description, ad.url, ad.category, "", true, advPosition);
            }
        });
        adBannerLayout.addView(banner);
        adBannerLayout.setVisibility(View.VISIBLE);
    }

    private void goBack() {
        // Both the back button and the back key walk the page history first and close the screen
        // only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Consuming the key stops the default back handling from finishing the activity while
            // history remains.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the web view is torn down while the activity still
        // exists.
        webView.destroy();
        super.onDestroy();
    }
}
