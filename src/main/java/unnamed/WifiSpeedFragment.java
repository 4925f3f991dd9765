/*
 * Drives a Wi-Fi status screen that shows a score built from signal level and measured download
 * speed, along with ping delay, a Wi-Fi versus mobile traffic pie chart, the top apps by traffic,
 * and several promoted entries. onCreateView binds the views, builds uiHandler and then calls
 * setupSpeedData. setupSpeedData starts background jobs (ping, a three-run timed download, a
 * per-app traffic scan) that post their results back to uiHandler by message code. Two
 * self-rescheduling runnables on uiHandler refresh the score and signal text. Scores and speeds
 * are kept in static fields, so they outlive a single view, and broadcast receivers for Wi-Fi,
 * optimize and close-dialog events redraw the score circle through updateWifiState.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlara.customize.AdError;
import com.evlara.customize.AdListener;
import com.evlara.customize.Campaign;
import com.evlara.customize.ContentAd;
import com.evlara.customize.icon.IconAd;
import com.evlara.customize.icon.IconAdPreloadListener;
import com.evlara.customize.interstitial.InterstitialAd;
import com.evlara.customize.interstitial.InterstitialAdListener;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.MainTabActivity;
import com.mivinex.wifiplus.MyApplication;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;
import com.mivinex.wifiplus.WifiConnectReceiver;
import com.mivinex.wifiplus.activity.ContactActivity;
import com.mivinex.wifiplus.activity.NewInsideAdActivity;
import com.mivinex.wifiplus.activity.OptimizeDeepActivity;
import com.mivinex.wifiplus.activity.OptimizeFreeActivity;
import com.mivinex.wifiplus.activity.OptimizeMainActivity2;
import com.mivinex.wifiplus.activity.RecommendPictureActivity;
import com.mivinex.wifiplus.activity.WebQQActivity;
import com.mivinex.wifiplus.view.PowerImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiSpeedFragment extends Fragment {
    /**
     * Tag for AppLog lines; it is the simple name of the runtime class, so a subclass logs under
     * its own name.
     */
    protected final String logTag = getClass().getSimpleName();

    private final int modeNone = 0;
    public int pageIndex = 1;
    public static int signalIntensity; // 信号强度
    public static int addScore; // 优化后的积分
    /**
     * Start of the current 3-minute window tested by isScanDue. It is reset in setupSpeedData and
     * again when the optimize check animation in updateWifiState finishes.
     */
    private static long lastScanTime; // 上次扫描时间
    // 网速
    public static float peakDownloadSpeed; // 下载速度峰值
    /**
     * KB/s mean of the runs that finished in the last speed test. It is written on the test thread
     * and read on the UI thread, both by message 2 and by the 15 s refresh loop.
     */
    public static float averageDownloadSpeed; // 平均下载速度
    private final int modeNormal = 1;
    private final int modeSpecial = 2;
    private final int modeBanner = 3;
    private final int modeInside = 4;
    /**
     * Rotation counter for floating entries. It is advanced on each show or hide of the fragment
     * and on resume after a floating click, and it is always taken modulo floatingAds.size()
     * before use as an index.
     */
    private int adRotateIndex;
    private final int requestSpecialAdCode = 10001;
    private final int requestFloatAdCode = 10002;
    /**
     * Bonus handed to the notification, but only while the optimize state is set in preferences.
     */
    public static int extraScore; // 额外加分积分

    public static final int[] SCORE_LEVELS = new int[]{17, 13, 9, 5};
    public static final int[] SCORE_ALT_LEVELS = new int[]{27, 21, 15, 9};

    /**
     * Fallback pool for loadBannerAds. That method refetches while the list is empty and otherwise
     * may take item 0 when the app and web pools cannot be used.
     */
    public static List<AppEntry> bannerAds = new ArrayList<>(); // 底部广告
    public static AppEntry defaultAd = new AppEntry();
    /**
     * App and web pools that loadBannerAds alternates between, according to the stored daily ad
     * type.
     */
    public static List<AppEntry> appAds = new ArrayList<>();
    public static List<AppEntry> webAds = new ArrayList<>();
    public static List<AppEntry> shownAds = new ArrayList<>();
    public static List<AppEntry> clickedAds = new ArrayList<>();
    public static List<AppEntry> cachedAds = new ArrayList<>();
    public static AppEntry lastAd = new AppEntry();
    public static int previousLevelA = -1;
    public static int previousLevelB = -1;
    /**
     * Filled by requestSpecialAd on a worker thread, then sorted and rotated through by
     * loadSpecialAd.
     */
    public static List<AppEntry> specialAds = new ArrayList<>();
    public static List<AppEntry> popupAds = new ArrayList<>();
    /**
     * One-shot flag. showInterstitialAd clears it before showing anything and onStop clears it as
     * well, so each time it is set yields at most one interstitial attempt.
     */
    public static boolean interstitialReady = false;
    /**
     * Current Wi-Fi score. The start value of 1 and calculateScore, which never returns 0, keep
     * the percentage divisions by baseScore in this class from dividing by zero.
     */
    public static int baseScore = 1;
    /**
     * Intent extra keys and values handed to OptimizeFreeActivity by startOptimizeFree, which
     * sends the normal optimize type.
     */
    public static String optimizeTypeKey = "optimize_type";
    public static String optimizeNormalValue = "optimize_normal";
    public static String optimizeWithResetWifiValue = "optimize_with_reset_wifi";
    public static String optimizeWithSelectWifiValue = "optimize_with_select_wifi";
    public static String wifiAverageSpeedKey = "wifi_average_speed";
    public static String wifiSignalKey = "wifi_signal_intensity";
    public static String optimizeOriginalScoreKey = "optimize_orignal_score";
    public static float lastSpeed = 0;
    /**
     * Gate checked by loadBannerAds. The close-dialogs receiver clears it on every broadcast it
     * gets.
     */
    private static boolean bannerBusy = false;
    /**
     * Set when the deep-optimize button is clicked while Wi-Fi is connected.
     */
    public static boolean deepOptimizeStarted = false;

    // 进度条
    private TextView progressText; // 分数
    private TextView scoreUnitText; // 积分
    private TextView signalStateText; // 信号状态

    //加的积分文本
    private TextView addScoreText; // 优化积分
    private TextView wifiNameText; // wifi名称
    private TextView startButtonText; // 开始按钮文本

    private TextView wifiStrengthText; // wifi强度

    // 页头区域
    private RelativeLayout circleProgressLayout;
    private LinearLayout wifiInfoLayout;
    private TextView optimizeCountText;

    private RelativeLayout dailyAdLayout; // 推荐app
    private LinearLayout newsRecommendLayout; // 新闻推荐

    // 网络质量区域
    private TextView networkDelayText; // 网络延迟
    private TextView avgSpeedText; // 平均速度
    private TextView maxSpeedText; // 最大速度
    private TextView downloadSpeedText;

    private RelativeLayout trafficTitleLayout; // 流量标题布局
    private ScrollView scrollView; // 滚动布局

    private TextView optimizeNowButton; // 马上优化
    private RelativeLayout specialAdLayout; // 特别推荐 app入口
    private RelativeLayout feedbackLayout; // 错误反馈

    private ImageView safeFunctionIcon;

    // special ad
    private ImageView specialAdIcon;
    private TextView specialAdName;
    private TextView specialAdSlogan;
    /**
     * Entry currently shown in the special-ad row. loadSpecialAd replaces it and the row's click
     * listener reads it, so a click always acts on the last entry shown.
     */
    private AppEntry specialAd = new AppEntry();
    /**
     * Set by a special-ad click so the next onResume fetches special ads again, once, and then
     * clears the flag.
     */
    private boolean returnFromSpecialAd;

    // wifi
    private ImageView wifiStateImage; // wifi图标
    private ImageView wifiConnectImage; // wifi图标

    // traffic
    private LinearLayout trafficLayout;
    private TextView mobileTrafficPercentText; // 手机文本
    private TextView mobileTrafficNumberText; // 手机数据文本
    private TextView wifiTrafficPercentText; // wifi文本
    private TextView wifiTrafficNumberText; // wifi数据文本
    private RelativeLayout insideBannerLayout; // 内部推荐

    // download speed
    private boolean speedTestStarted;
    private boolean wifiRequestPending;
    // traffic data
    private PieChart pieChart;

    /**
     * Copy of the list posted by loadTrafficApps, refilled whenever message 3 arrives.
     */
    private List<InstalledAppInfo> trafficApps = new ArrayList<>();
    /**
     * SSID last shown, quotes included as the system returns them. It is empty while disconnected
     * and is compared against the live SSID in refreshWifiStatus.
     */
    private String currentSsid = "";

    // float
    private PowerImageView floatingGifView;
    private ImageView floatingImage;
    private Movie floatingMovie;
    /**
     * Set by onFloatingClick so that the next onResume advances to the next floating entry.
     */
    private boolean floatingClicked;
    private List<ScoredItem> trafficItems = new ArrayList<>();
    private List<Integer> scoreHistory = new ArrayList<>();
    // ad refresh
    private long lastHiddenTime;

    /**
     * Modes for refreshAds. Low loads floating entries only when none are held, while high always
     * reloads them.
     */
    private int refreshModeLow = 1;
    private int refreshModeHigh = 2;
    /**
     * Makes the delayed check animation in onResume run only on the first resume of this instance.
     */
    private boolean resumeAnimationDone;
    private boolean wifiRefreshAllowed = true;
    private boolean speedRefreshAllowed = true;

    /**
     * Built in onCreateView from wifiManager. Every Wi-Fi connected check in this class goes
     * through it, so it must exist before any listener or receiver fires.
     */
    private WifiHelper connectionChecker;
    private OptimizeChangeReceiver optimizeChangeReceiver;
    private WifiStateReceiver wifiStateReceiver;
    /**
     * Main-thread handler created in createMessageHandler. Background threads post results to it
     * by the codes in handleMessage, and the periodic runnables also live on it, so onDestroy can
     * clear them in one call.
     */
    private Handler uiHandler;
    private WifiManager wifiManager; // 系统wifi管理器

    /**
     * Tap state for the title image. Values 0 to 3 count accepted taps; 7 matches no branch in the
     * listener, so further taps do nothing for this instance.
     */
    private int secretTapCount;
    private long lastTapTime;
    /**
     * Set from outside through setTabSwitcher. A click on the traffic title asks it for tab 2, so
     * it must be set before that click happens.
     */
    private ProgressListener tabSwitcher;

    /**
     * Set in onCreateView to 42% of the screen width in pixels.
     */
    public int floatWidth = 302;
    /**
     * Entries with uid 61 or 62, refilled on a worker thread by loadFloatingAds and then shown and
     * opened by index on the UI thread.
     */
    private List<AppEntry> floatingAds = new ArrayList<>();
    /**
     * Last score produced by calculateScore. The optimize receiver also uses it to choose the
     * signal-state label.
     */
    private int currentScore;
    /**
     * RSSI in dBm at the last accepted redraw. The RSSI receiver redraws only when a new value
     * differs from it by more than 10.
     */
    private int lastRssi;
    /**
     * Level from 0 to 99 taken from getSignalLevel at the last score nudge. A value of 0 makes
     * scheduleSignalUpdate show only the percentage.
     */
    private int lastSignalLevel = 0;
    /**
     * Points gained by the last optimization, recorded in startOptimizeFree. showAddScoreText and
     * the optimize receiver show it only when it is positive.
     */
    private int extraScoreGain;
    private final float circleRadius = 30f;

    // 监听Home键,返回桌面时刷新广告
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        // The reason extra of ACTION_CLOSE_SYSTEM_DIALOGS tells which system key closed the
        // dialogs. Only the Home value leads to any work here.
        String reasonKey = "reason";
        String homeKey = "homekey";
        String recentAppsKey = "recentapps";

        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            // Cleared on every close-dialogs broadcast, before the reason is even checked, so the
            // next loadBannerAds call is not gated.
            bannerBusy = false;
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKey)) {
                    if (LogoAdManager.lockScreenEnabled) {
                        // When the lock-screen flag is on and the special platform in the
                        // adv_platform JSON is 1, pressing Home starts a fresh special-ad fetch.
                        if (1 == AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "special")) {
                            requestSpecialAd(context);
                        }
                    }
                    if (LogoAdManager.popupEnabled) {
                        // Float platforms 1 and 2 both request a high refresh here. refreshAds
                        // then loads floating entries for platform 1 and the icon ad for platform
                        // 2.
                        int platform = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "float");
                        if (platform == 1) {
                            refreshAds(refreshModeHigh);
                        }
                        if (platform == 2) {
                            refreshAds(refreshModeHigh);
                        }
                    }
                } else if (TextUtils.equals(reason, recentAppsKey)) {
                    // pass
                }
            }
        }
    };


    /**
     * 刷新网络状态
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateWifiState(boolean wifiConnected, boolean animateScore, boolean optimized, boolean force, int intensity, int strength) {
        // Disconnected case: hides the score, unit, signal state and bonus, and turns the start
        // button into an open-Wi-Fi prompt.
        if (!wifiConnected) { // 未连接wifi
            wifiStateImage.setImageResource(R.drawable.icon_signal01);
            wifiConnectImage.setVisibility(View.GONE);
            wifiNameText.setText(R.string.string_fragment_speed_wifi_name_unconnected); //请连接WIFI
            signalStateText.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            // Keeps the hidden score text numeric, because the connected branch parses it as the
            // start value of the count-up animation.
            progressText.setText("0");
            scoreUnitText.setVisibility(View.GONE);
            startButtonText.setText(R.string.string_fragment_speed_open_wifi);
            addScoreText.setVisibility(View.GONE);
        } else {
            progressText.setVisibility(View.VISIBLE);
            scoreUnitText.setVisibility(View.VISIBLE);
            signalStateText.setVisibility(View.VISIBLE);
            wifiConnectImage.setVisibility(View.VISIBLE);
            // Always called with evaluated false from here, so the bonus text is hidden and only
            // the signal-state label is set from intensity.
            updateAddScore(intensity, false, 0); // 更新加分文字
            // Shows the gain as a whole percentage of baseScore using integer division. For
            // example, addScore 60 and baseScore 50 give 10 * 100 / 50 = 20, shown as " + 20%".
            if (addScore - baseScore > 0) {
                startButtonText.setText(getString(R.string.string_fragment_speed_click_add) + " + " + (addScore - baseScore) * 100 / baseScore + "%");
            } else {
                // With no gain, the button shows the plain label, plus the last optimization's
                // bonus if that bonus is positive.
                showAddScoreText();
            }
            // optimized plays the check-mark frames for 5 s. At the end it resets the scan window,
            // picks the signal icon and counts the score up from the shown number to intensity.
            if (optimized) { // 优化后播放动画
                wifiStateImage.setImageResource(R.drawable.optimize_check);
                final AnimationDrawable checkDrawable = (AnimationDrawable) wifiStateImage.getDrawable();
                ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float v = (Float) animation.getAnimatedValue();
                        // Relies on the animator's first frame giving exactly 0 and its last frame
                        // exactly 1, so that start and stop each run once per animation.
                        if (v == 0f) {
                            checkDrawable.start();
                        } else if (v == 1f) {
                            checkDrawable.stop();
                            lastScanTime = System.currentTimeMillis();
                            updateSignalIcon(intensity);
                            // Parsing the shown text makes the count start from the number
                            // currently on screen. That text must therefore be an integer such as
                            // "0".
                            animateNumber(progressText, Float.parseFloat(progressText.getText().toString()), intensity);
                        }
                    }
                });
                va.setDuration(5000);
                va.start();
            } else {
                updateSignalIcon(intensity);
                if (animateScore) { // 下载动画
                    animateNumber(progressText, Float.parseFloat(progressText.getText().toString()), intensity);
                } else {
                    // Without animation, the number jumps straight to intensity.
                    progressText.setText(intensity + "");
                }
            }
        }
    }


    /**
     * 刷新网速信息
     */
    private void refreshSpeedInfo(int signalIntensity, String signalName, boolean evaluated) {
    }

    /**
     * @param addScore 优化时更新加分信息
     */
    private void updateAddScore(int signalIntensity, boolean evaluated, int addScore) {
        // The signalIntensity parameter hides the static field of the same name. The bonus text is
        // set even when it stays hidden.
        addScoreText.setText("+" + addScore);
        // evaluated only decides whether the bonus text shows. Both branches use the same label
        // bands: below 60 is bad, 60 to 74 is ok and 75 or more is good, so 72 gives the ok label.
        if (evaluated) {
            addScoreText.setVisibility(View.VISIBLE);
            if (signalIntensity < 60) {
                signalStateText.setText(R.string.string_fragment_speed_signal_bad);
                signalStateText.setBackgroundResource(R.drawable.bg_speed_signal_state_bad);
            } else if (signalIntensity >= 60 && signalIntensity < 75) {
                signalStateText.setText(R.string.string_fragment_speed_signal_ok);
                signalStateText.setBackgroundResource(R.drawable.bg_speed_signal_state);
            } else {
                signalStateText.setText(R.string.string_fragment_speed_signal_good);
                signalStateText.setBackgroundResource(R.drawable.bg_speed_signal_state_good);
            }
        } else {
            addScoreText.setVisibility(View.GONE);
            if (signalIntensity < 60) {
                signalStateText.setText(R.string.string_fragment_speed_signal_bad);
                signalStateText.setBackgroundResource(R.drawable.bg_speed_signal_state_bad);
            } else if (signalIntensity >= 60 && signalIntensity < 75) {
                signalStateText.setText(R.string.string_fragment_speed_signal_ok);
                signalStateText.setBackgroundResource(R.drawable.bg_speed_signal_state);
            } else {
                signalStateText.setText(R.string.string_fragment_speed_signal_good);
                signalStateText.setBackgroundResource(R.drawable.bg_speed_signal_state_good);
            }
        }
    }

    /**
     * Binds every view group before setupSpeedData runs. setupSpeedData writes to startButtonText
     * and the pie chart, so this call must come first.
     */
    private void initViews(View view) {
        initWifiViews(view);
        bindTopViews(view);
        bindNetworkDelayViews(view);
        bindAdViews(view);
        initFloatingViews(view);
        bindWifiViews(view);

        // feedback (底部反馈)
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.lay_feedback);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(getContext(), "MAIN_FEEDBACK_CLICK");
                startActivity(new Intent(getContext(), ContactActivity.class));
            }
        });

    }

    /**
     * 计算顶部内容的高度,超过250则取250
     */
    private void adjustContentHeight(View view, int extra) {
        // Works out the space left for the top block: screen height, minus the status bar from the
        // visible frame, minus the soft key bar (screen height less display height), minus extra
        // dp.
        Rect visibleFrame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int statusBarHeight = visibleFrame.top; // statusBarHeight是上面所求的状态栏的高度
        int screenHeight = DisplayUtils.getScreenHeight(getActivity()); // 获取屏幕的高度
        int softBarHight = screenHeight - DisplayUtils.getDisplayHeight(getContext());
        // Example: a 1920 px screen at 3x density with a 72 px status bar, no soft bar and extra
        // 451 gives 1920 − 72 − 1353 = 495 px, which is 165 dp. That is under 250 dp and over 160
        // dp, so the height stays 495 px.
        int circleHeight = DisplayUtils.getScreenHeight(getActivity()) - statusBarHeight - softBarHight - DisplayUtils.dipToPx(getActivity(), extra);
        int circleHeightDp = DisplayUtils.pxToDp(getContext(), circleHeight);
        int adjustedHeight = (circleHeightDp > 250) ? DisplayUtils.dpToPx(getContext(), 250.0F) : circleHeight;
        int adjustedHeightDp = DisplayUtils.pxToDp(getContext(), adjustedHeight);
        // Results under 160 dp are raised to 160 dp. The 250 dp cap above is applied first, so the
        // final range is 160 to 250 dp.
        if (adjustedHeightDp < 160) {
            adjustedHeight = DisplayUtils.dpToPx(getContext(), 160.0F);
        }
    }

    /**
     * Counts the view's text linearly from num to result over 2 s and shows the integer part on
     * each frame. For num 0 and result 80, the frame at the midpoint shows 40.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateNumber(TextView view, final float num, final long result) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                float value = num + (result - num) * fraction;
                view.setText(((int) value) + "");
            }
        });
        valueAnimator.start();
    }

    /**
     * Draws a full pie with no hole, rotatable and starting at 135 degrees, with legend and
     * description hidden. It animates both axes over 1 s, and the no-data text appears when
     * pieData has no entries.
     */
    private void setupPieChart(PieChart chart, PieData pieData) {
        chart.setHoleColorTransparent(true);
        chart.setHoleRadius(0f);
        chart.setDrawHoleEnabled(false);
        chart.setRotationAngle(135);
        chart.setRotationEnabled(true);
        chart.setNoDataText("暂无数据");
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        chart.setData(pieData);
        chart.animateXY(1000, 1000);
    }

    /**
     * Binds the traffic area, the banner layouts and the scroll view, and attaches the hidden tap
     * sequence to the title image. The daily-ad row starts hidden.
     */
    private void initWifiViews(View view) {
        ImageView speedtitleImg = (ImageView) view.findViewById(R.id.speed_title);
        speedtitleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //隐藏功能
                long currentTime = System.currentTimeMillis();
                // The first tap counts only when the SSID contains APtest. Any other SSID, or
                // none, sets the count to 7, which stops all later counting.
                if (secretTapCount == 0) {
                    String ssid = WifiActivity.getSsid(wifiManager);
                    if (ssid != null && ssid.contains("APtest")) {
                        secretTapCount += 1;
                        lastTapTime = currentTime;
                    } else {
                        secretTapCount = 7;
                    }
                } else if (secretTapCount < 3) {
                    // Each later tap must come 500 to 1500 ms after the previous one, and the
                    // third accepted tap shows the channel toast. For example, taps at 0, 800 and
                    // 1700 ms reach 3; a gap outside that window locks the count at 7.
                    long deltaTime = currentTime - lastTapTime;
                    if (deltaTime > 500 && deltaTime < 1500) {
                        secretTapCount += 1;
                        lastTapTime = currentTime;
                        if (secretTapCount == 3) {
                            ToastUtil.showText(getActivity(), LogoAdManager.channel);
                        }
                    } else {
                        secretTapCount = 7;
                    }
                } else if (secretTapCount == 3) {
                    ToastUtil.showText(getActivity(), LogoAdManager.channel);
                }
            }
        });
        insideBannerLayout = (RelativeLayout) view.findViewById(R.id.layout_inside_banner);
        dailyAdLayout = (RelativeLayout) view.findViewById(R.id.layout_daily_ad);
        dailyAdLayout.setVisibility(View.GONE);
        newsRecommendLayout = (LinearLayout) view.findViewById(R.id.layout_news_recommend);

        pieChart = (PieChart) view.findViewById(R.id.speed_traffic_piechart);
        trafficTitleLayout = (RelativeLayout) view.findViewById(R.id.layout_speed_traffic_title);
        trafficTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(getActivity(), "SPEED_TRAFFIC_CLICK");
                // Hands tab 2 to the host's listener, which must have been set through
                // setTabSwitcher.
                tabSwitcher.onProgress(2);
            }
        });
        trafficLayout = (LinearLayout) view
                .findViewById(R.id.layout_speed_traffic);
        wifiTrafficPercentText = (TextView) view
                .findViewById(R.id.speed_total_traffic_wifi_percent);
        wifiTrafficNumberText = (TextView) view
                .findViewById(R.id.speed_total_traffic_wifi_number);
        mobileTrafficPercentText = (TextView) view
                .findViewById(R.id.speed_total_traffic_mobile_percent);
        mobileTrafficNumberText = (TextView) view
                .findViewById(R.id.speed_total_traffic_mobile_number);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView_speedFragment);
    }

    /**
     * 更新进度条上部wifi图标
     */
    private void updateSignalIcon(int signalProgress) {
        // Maps the score to one of five icons: under 60, 60–68, 69–74, 75–99 and 100–149. A score
        // of 72 picks the fourth. Scores of 150 or more leave the current image unchanged.
        if (signalProgress < 60) {
            wifiStateImage.setImageResource(R.drawable.icon_signal02);
        } else if (signalProgress < 69) {
            wifiStateImage.setImageResource(R.drawable.icon_signal03);
        } else if (signalProgress < 75) {
            wifiStateImage.setImageResource(R.drawable.icon_signal04);
        } else if (signalProgress < 100) {
            wifiStateImage.setImageResource(R.drawable.icon_signal05);
        } else if (signalProgress < 150) {
            wifiStateImage.setImageResource(R.drawable.icon_signal06);
        }
    }

    private void bindNetworkDelayViews(View view) {
        networkDelayText = (TextView) view.findViewById(R.id.speed_network_delay);
        avgSpeedText = (TextView) view.findViewById(R.id.speed_network_avgspeed);
        maxSpeedText = (TextView) view.findViewById(R.id.speed_network_maxspeed);
    }

    private void bindTopViews(View view) {
        circleProgressLayout = (RelativeLayout) view.findViewById(R.id.layout_cirlceprogress);
        wifiInfoLayout = (LinearLayout) view.findViewById(R.id.wifi_info_layout);
        optimizeCountText = (TextView) view.findViewById(R.id.tv_speed_optimize_count);
    }

    /**
     * Binds the deep-optimize button and the special-ad row. The row stays hidden until
     * loadSpecialAd fills it.
     */
    private void bindAdViews(View view) {
        optimizeNowButton = (TextView) view.findViewById(R.id.optimized_rightnow); // 马上优化
        optimizeNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click in preferences before the Wi-Fi check, so it is stored even
                // when the user is not connected.
                saveHardwareClick();
                Log.d("click", "unable");
                StatisticsReporter.reportEvent(getActivity(), "SPEED_DEEP_OPTIMIZE_CLICK");
                if (connectionChecker.isWifiConnected(getActivity())) {
                    OptimizeStats.incrementCount(getContext(), OptimizeStats.hardwareKey);

                    deepOptimizeStarted = true; //需要深度优化
                    // Goes to OptimizeMainActivity2 only when checkHardwareAction is false and the
                    // splash flag is on; otherwise it goes straight to OptimizeDeepActivity.
                    // Either way, the transition animation is suppressed.
                    if(!HardwareActionHelper.checkHardwareAction(getActivity()) && LogoAdManager.splashEnabled) {
                        Intent intent = new Intent(getActivity(), OptimizeMainActivity2.class);
                        startActivity(intent);
                    }else{
                        startActivity(new Intent(getActivity(), OptimizeDeepActivity.class));
                    }
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    ToastUtil.showMessage(getActivity(), getString(R.string.string_fragment_speed_connected_wifi_first));
                    return;
                }

            }
        });
        // special ad
        specialAdLayout = (RelativeLayout) view.findViewById(R.id.layout_special_ad);
        specialAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(getActivity(), "WIFI_SPECIAL_RECOMMEND_CLICK");
                StatisticsReporter.reportAdvEventWithPosition(specialAd.versionCode, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_SPECIAL, 103);
                StatisticsReporter.reportFlowWithIntKey(getActivity(), specialAd.versionCode, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_SPECIAL);
                returnFromSpecialAd = true;
                // TYPE_NORMAL entries open their label URL in WebQQActivity with position 103. Any
                // other mode starts a download of the entry through HotDownloadHelper.
                if (specialAd.mode == AppEntry.TYPE_NORMAL) {
                    Intent intent = new Intent(getActivity(), WebQQActivity.class);
                    intent.putExtra("TITLE", specialAd != null ? specialAd.name : "推荐");
                    intent.putExtra("URL", specialAd.label);
                    intent.putExtra("TYPE", 5);
                    intent.putExtra("STATS", "WIFI_SPECIAL_RECOMMEND_SHOW");
                    intent.putExtra("ADVID", specialAd.versionCode);
                    intent.putExtra("ADVPOSITION", 103);
                    startActivity(intent);
                } else {
                    HotDownloadHelper.startHotDownload(getActivity(), specialAd, 7, 2);
                }
            }
        });
        specialAdLayout.setVisibility(View.GONE);

        specialAdIcon = (ImageView) view.findViewById(R.id.icon_special_ad);
        specialAdName = (TextView) view.findViewById(R.id.text_special_ad_name);
        specialAdSlogan = (TextView) view.findViewById(R.id.text_special_ad_slogn);
        safeFunctionIcon = (ImageView) view.findViewById(R.id.icon_speed_new_speed_safe_function);

    }

    /**
     * Sets HARDWARE_CLICK in the default shared preferences. commit writes synchronously, on the
     * UI thread here.
     */
    private void saveHardwareClick(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("HARDWARE_CLICK", true).commit();
    }

    /**
     * Binds the floating GIF and image views, and puts the GIF view on a software layer on API 11
     * and up.
     */
    private void initFloatingViews(View rootView) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 悬浮
        floatingGifView = (PowerImageView) rootView.findViewById(R.id.floating2_speed);
        floatingImage = (ImageView) rootView.findViewById(R.id.floating_img);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            floatingGifView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    /**
     * 开始优化
     */
    private void startOptimizeFree() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OptimizeFreeActivity.class);
        float speed = 100f;
        // "--" or an empty text keeps the default of 100. Otherwise the "k/s" suffix is stripped,
        // case-insensitively, and an "m/s" figure is turned back into KB/s.
        String speedText = (String) avgSpeedText.getText();
        speedText = speedText.toLowerCase().replace("k/s", "");
        if (speedText.endsWith("m/s"))
            speed = Float.valueOf(speedText.replace("m/s", "")) * 1024;
        else if (!speedText.equals("--") && !speedText.isEmpty())
            speed = Float.valueOf(speedText);
        // Sends the speed in KB/s, the static signal intensity and baseScore as the starting
        // score. For example, an average label of 1.5m/s becomes 1.5 * 1024 = 1536, and 0K/S
        // lowercases and strips to 0.
        intent.putExtra(wifiAverageSpeedKey, speed);
        intent.putExtra(wifiSignalKey, signalIntensity);
        intent.putExtra(optimizeOriginalScoreKey, baseScore);
        // Records the gain this optimization will add. When addScore equals baseScore the field is
        // left alone, so an earlier gain is kept.
        if (addScore != baseScore)
            extraScoreGain = addScore - baseScore;
        intent.putExtra(optimizeTypeKey, optimizeNormalValue);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Binds the score circle views. The start button optimizes when Wi-Fi is connected and
     * otherwise opens the system Wi-Fi settings.
     */
    private void bindWifiViews(View root) {
        wifiStrengthText = (TextView) root.findViewById(R.id.wifi_strength);
        addScoreText = (TextView) root.findViewById(R.id.add_score_circle);
        progressText = (TextView) root.findViewById(R.id.tv_speed_progress);
        scoreUnitText = (TextView) root.findViewById(R.id.wifi_score_unit);
        wifiStateImage = (ImageView) root.findViewById(R.id.wifi_state_img);
        wifiConnectImage = (ImageView) root.findViewById(R.id.wifi_connect_img);
        wifiNameText = (TextView) root.findViewById(R.id.speed_wifi_name);
        signalStateText = (TextView) root.findViewById(R.id.tv_signal_state);
        startButtonText = (TextView) root.findViewById(R.id.btn_speed_start);
        startButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionChecker.isWifiConnected(getActivity())) {
                    StatisticsReporter.reportEvent(getActivity(), "MAIN_ONE_KEY_OPTIMIZE_CLICK");
                    startOptimizeFree();
                } else { //未连接wifi
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiIntent);
                }
            }
        });
    }

    /**
     * initialized data
     */
    private void setupSpeedData() {
        // Registers the receiver that onDestroy unregisters, so this method must run exactly once
        // per instance.
        getActivity().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Starts the 3-minute scan window now, so calculateScore just below reads the stored score
        // instead of measuring a new one.
        lastScanTime = System.currentTimeMillis();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Kept as the reference for the RSSI receiver's change threshold of more than 10.
        lastRssi = wifiInfo.getRssi();
        baseScore = calculateScore();
        // addScore is a randomized target derived from baseScore, and the button shows the gain as
        // a truncated percentage. For example, base 50 and add 57 give 7 / 50.0 * 100 = 14%, with
        // no " + " here.
        addScore = OptimizeFreeActivity.randomizeScore(baseScore);
        startButtonText.setText(getString(R.string.string_fragment_speed_click_add) + (int) (((addScore - baseScore) / (baseScore * 1.0)) * 100) + "%");
        // Starts three background jobs that each post to uiHandler, which createMessageHandler
        // must already have built.
        measureDownloadSpeed();
        pingNetworkDelay();
        loadTrafficApps();
        // The pie is built synchronously from system-wide counters, unlike the per-app list, which
        // arrives later through message 3.
        PieData pieData = buildTrafficPieData();
        setupPieChart(pieChart, pieData);
        refreshAds(refreshModeHigh);
        // Starts the two self-rescheduling loops. lastSignalLevel is taken before the 3 s loop so
        // its first nudge has a base level.
        scheduleRssiRefresh();
        lastSignalLevel = getSignalLevel();
        scheduleSignalUpdate();
    }

    /**
     * Every 15 s: if the optimize state is set and the scan window has passed, it recomputes the
     * score and replays the check animation. It then refreshes the speed label if one is bound and
     * posts itself again. removeCallbacksAndMessages in onDestroy ends the loop.
     */
    private void scheduleRssiRefresh() {
        // 周期性刷新wifi
        uiHandler.postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                if (WifiOptimizeHelper.getOptimizeState(getContext())) {
                    if (isScanDue()) {
                        speedRefreshAllowed = true;
                        // isScanDue is still true inside calculateScore, so a new score is
                        // measured and saved. updateWifiState's animation then resets lastScanTime
                        // 5 s later.
                        baseScore = calculateScore();
                        updateWifiState(connectionChecker.isWifiConnected(getContext()), true, true, true, baseScore, getSignalLevel());
                    }
                }
                if (downloadSpeedText != null) {
                    // The .0 pattern prints one decimal and no leading zero below 1. For example,
                    // 0.46 shows as .5 and 1536 as 1536.0.
                    DecimalFormat format = new DecimalFormat(".0");
                    String val = format.format(averageDownloadSpeed);
                    downloadSpeedText.setText(val + "KB/S");
                }
                scheduleRssiRefresh();
            }
        }, 15000);
    }

    /**
     * Every 3 s, shows the signal level as a percentage. Once a base level exists and the shown
     * score is 45 to 99, it moves the score by the square root of the level change, clamped to
     * 44–99.
     */
    private void scheduleSignalUpdate() {
        uiHandler.postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                int currentSignalLevel, targetLevel;
                // With a base level of 0, only the percentage is updated. lastSignalLevel is not
                // updated in that branch, so the nudging branch is never reached.
                if (lastSignalLevel > 0) {
                    currentSignalLevel = getSignalLevel();
                    wifiStrengthText.setText(currentSignalLevel + "%");
                    int n = 0;
                    // The score text must be an integer. The disconnected text "00" parses as 0,
                    // which falls outside the nudging range.
                    if (progressText.getText() != null)
                        n = Integer.parseInt((String) progressText.getText());

                    // Example: shown score 70 and level falling from 80 to 71 gives 70 − sqrt(9) =
                    // 67. A rise from 80 to 82 gives 70 + 1.41, truncated to 71.
                    if ((n > 44) && n < 100) {
                        if (currentSignalLevel < lastSignalLevel) {
                            targetLevel = (int) (n - Math.sqrt(lastSignalLevel - currentSignalLevel));
                        } else {
                            targetLevel = (int) (n + Math.sqrt(currentSignalLevel - lastSignalLevel));
                        }
                        progressText.setText(targetLevel + "");
                        // The base level moves only while the shown score is in range, so while it
                        // is out of range the level change keeps accumulating against the older
                        // base.
                        lastSignalLevel = currentSignalLevel;
                        // A score of 44 fails the n > 44 test, so once clamped to 44 it stays
                        // there until another update raises it.
                        if (targetLevel > 99)
                            targetLevel = 99;
                        if (targetLevel < 44)
                            targetLevel = 44;
                        progressText.setText(targetLevel + "");
                        updateSignalIcon(targetLevel);
                    }
                } else {
                    currentSignalLevel = getSignalLevel();
                    wifiStrengthText.setText(currentSignalLevel + "%");
                }

                scheduleSignalUpdate();
            }
        }, 3000);
    }

    // 处理后台线程发来的界面更新消息
    private void createMessageHandler() {
        // The Handler binds to the looper of the thread that builds it, which is the main thread
        // in onCreateView. Codes: 0 ping delay, 2 speed results, 3 traffic list, 4 notification,
        // 101 special fetch, 1001 floating display, 2001 bitmap, 10001 GIF movie.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        requestSpecialAd(getContext());
                        break;
                    case 0:
                        // msg.obj is the integer part of the average ping in milliseconds, as cut
                        // out by pingNetworkDelay.
                        String delay = (String) msg.obj;
                        networkDelayText.setText(delay + "ms");
                        break;
                    case 2:
                        // Speeds of 1024 KB/s or more are shown in m/s; lower ones are shown as
                        // whole k/s.
                        if (peakDownloadSpeed >= 1024) {
                            float peakMb = (float) (peakDownloadSpeed / 1024.0);
                            // Truncates to one decimal place rather than rounding. For example,
                            // 1587 KB/s becomes 1587 / 1024 = 1.5498; (int)(15.498) % 10 = 5,
                            // giving 0.5 + 1 = 1.5. A value of 1.99 shows as 1.9. The shared
                            // static fields stay in KB/s.
                            peakMb = (float) (((int) (peakMb * 10) % 10 + 0.0) / 10.0 + (int) peakMb);
                            maxSpeedText.setText(peakMb + "m/s");
                        } else {
                            maxSpeedText.setText(((int) peakDownloadSpeed) + "k/s");
                        }
                        if (averageDownloadSpeed >= 1024) {
                            float averageMb = (float) (averageDownloadSpeed / 1024.0);
                            averageMb = (float) (((int) (averageMb * 10) % 10 + 0.0) / 10.0 + (int) averageMb);
                            avgSpeedText.setText(averageMb + "m/s");
                        } else {
                            // startOptimizeFree later parses these labels back into KB/s, so the
                            // m/s and k/s suffixes must stay in step with its parsing.
                            avgSpeedText.setText(((int) averageDownloadSpeed) + "k/s");
                        }
                        // 10秒后重新测速
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                measureDownloadSpeed();
                            }
                        };
                        // The retest is posted on a new Handler, not on uiHandler, so
                        // removeCallbacksAndMessages in onDestroy does not cancel it. The loop
                        // stops only when measureDownloadSpeed finds Wi-Fi disconnected, as it
                        // does once the fragment is detached and getActivity() is null.
                        handler.postDelayed(runnable, 10000);

                        break;
                    case 3:
                        // The list arrives in InstalledAppInfo's natural sort order. At most the
                        // first three rows are inflated, and the third row hides its divider.
                        List<InstalledAppInfo> list = (List<InstalledAppInfo>) msg.obj;
                        trafficApps.clear();
                        trafficApps.addAll(list);
                        // An empty list leaves whatever rows were already in the layout.
                        if (trafficApps.size() > 0) {
                            trafficLayout.removeAllViews();
                            for (int i = 0; i < list.size(); i++) {
                                if (i < 3) {
                                    InstalledAppInfo info = list.get(i);
                                    // Inflated without a parent, so the root layout parameters of
                                    // the item layout are not applied.
                                    View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_speed_traffic, null);
                                    ImageView icon = (ImageView) item
                                            .findViewById(R.id.item_speed_traffic_icon);
                                    TextView name = (TextView) item
                                            .findViewById(R.id.item_speed_traffic_name);
                                    TextView number = (TextView) item
                                            .findViewById(R.id.item_speed_traffic_number);
                                    View line = item
                                            .findViewById(R.id.item_speed_traffic_line);
                                    icon.setImageDrawable(info.getApplicationInfo().loadIcon(getActivity().getPackageManager()));
                                    name.setText(info.getApplicationInfo().loadLabel(getActivity().getPackageManager()));
                                    // The traffic figure is the app UID's sent plus received
                                    // bytes, formatted by TrafficFormatter.
                                    number.setText(getString(R.string.string_fragment_speed_usage_traffic) + " " + TrafficFormatter.format(info.getTraffic()));
                                    if (i == 2) {
                                        line.setVisibility(View.GONE);
                                    }
                                    trafficLayout.addView(item);
                                } else {
                                    break;
                                }
                            }
                        }
                        break;
                    case 1001:
                        showFloatingAd(0);
                        break;
                    case 2001:
                        floatingImage.setImageBitmap((Bitmap) msg.obj);
                        break;
                    case 4:
                        updateWifiNotification();
                        break;
                    case 10001:
                        floatingGifView.setMovie(floatingMovie);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 从ping www.baidu.com命令获取网络质量
     */
    private void pingNetworkDelay() {
        // Runs the command from the SPEED_TEST_PING setting on the shared executor and reads its
        // output line by line.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = Runtime.getRuntime().exec(
                            ServerApi.getSetting("SPEED_TEST_PING", "ping -c 4 www.baidu.com"));
                    BufferedReader buf = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));
                    String line = null;
                    while ((line = buf.readLine()) != null) {
                        // Only the summary line contains avg. A typical one is "rtt
                        // min/avg/max/mdev = 20.1/35.6/50.2/9.3 ms". The first slash at or after
                        // index 20 is the one after 20.1, and the text up to the next dot is 35.
                        if (line.contains("avg")) {
                            int index = line.indexOf("/", 20);
                            String delay = line.substring(index + 1,
                                    line.indexOf(".", index));
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = delay;
                            // Posted with a 1 s delay. Any exception is ignored, which leaves the
                            // delay label as it was.
                            uiHandler.sendMessageDelayed(msg,
                                    1000);
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * 用 HttpURLConnection（POST 请求）测试传输速率，单位：KB/S
     * The address is the speed test's setting SPEED_TEST_URL (manifest meta-data), by default
     * the value given here; the ping command is SPEED_TEST_PING.
     */
    @SuppressWarnings("deprecation")
    private void measureDownloadSpeed() {
        // Returns at once without Wi-Fi. Otherwise it marks the test as started and runs three
        // timed downloads on a new thread.
        if (connectionChecker.isWifiConnected(getActivity())) {
            speedTestStarted = true;
        } else {
            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {

                // 初始化总的下载速度数据
                float totalSpeed = 0;
                int runs = 0;

                // 重复三次，用以取平均下载速度值
                for (int i = 0; i < 3; i++) {

                    // 下载量
                    int downloadedBytes = 0;

                    // 定义起始下载时间
                    long startDownloadTime = 0;

                    // 定义结束下载时间
                    long endDownloadTime = 0;
                    InputStream bis = null;
                    // 初始化下载地址
                    URL url;

                    HttpURLConnection conn = null;

                    try {
                        url = new URL(ServerApi.getSetting("SPEED_TEST_URL", "http://cn.bing.com/"));

                        // 建立连接
                        conn = (HttpURLConnection)
                                url.openConnection();
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        // The request is a POST, and the whole response body is read and counted.
                        conn.setRequestMethod("POST");
                        // Connecting and each read time out after 5 s, which ends the run through
                        // IOException with no end time recorded.
                        conn.setConnectTimeout(5 * 1000);
                        conn.setReadTimeout(5 * 1000);

                        // 设置User-Agent
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:34.0) Gecko/20100101 Firefox/34.0");
                        // 获取系统当前时间
                        startDownloadTime = System.currentTimeMillis();

                        // 如果返回1XX-3XX的代码则下载数据,否则结束测速
                        if (conn.getResponseCode() < 400) {
                            byte[] buffer = new byte[1024];
                            bis = conn.getInputStream();
                            int length = 0;
                            // Reads 1 KB at a time until read returns -1, summing the byte count.
                            while (bis != null
                                    && (length = bis.read(buffer)) > 0) {
                                downloadedBytes += length;
                            }
                            // 获取下载完毕后的系统时间
                            endDownloadTime = System.currentTimeMillis();
                        } else {
                            // A status of 400 or above fails this run, as a failed connection
                            // does.
                            continue;
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // finally also runs on the continue above, so the connection is
                        // disconnected and the stream closed for every run.
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A run that failed before its end is left out of the average.
                    if (endDownloadTime == 0) {
                        continue;
                    }
                    // 获取单次下载速度，（KB/S）
                    float singleSpeed = (float) ((1000 * downloadedBytes / 1024) / (endDownloadTime - startDownloadTime));// KB/S

                    // 汇总三次下载速度，最后取平均值
                    totalSpeed += singleSpeed;
                    runs++;
                    // 对比大小，取最大值
                    peakDownloadSpeed = (singleSpeed > peakDownloadSpeed) ? singleSpeed : peakDownloadSpeed;

                }
                // The average is over the runs that finished, 0 when none did.
                averageDownloadSpeed = runs == 0 ? 0 : totalSpeed / runs;
                // Message 2 is sent even when every run failed, in which case the average label
                // shows 0k/s and a retest is still scheduled.
                uiHandler.sendEmptyMessage(2);
            }
        };
        thread.start();
    }

    /**
     * 加载应用流量使用排名
     */
    private void loadTrafficApps() {
        // Scans installed apps on a new thread, keeps non-system ones with their UID's sent plus
        // received bytes, sorts them and posts the list as message 3.
        Thread t = new Thread() {
            @Override
            public void run() {
                // getActivity() is read on the worker thread, so the fragment must still be
                // attached when the thread runs.
                List<ApplicationInfo> appInfoList = getActivity().getPackageManager().getInstalledApplications(0);
                List<InstalledAppInfo> installedAppInfoList = new ArrayList<>();
                InstalledAppInfo installedAppInfo;
                for (int i = 0; i < appInfoList.size(); i++) {
                    // Filters out system apps.
                    if ((appInfoList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        installedAppInfo = new InstalledAppInfo();
                        ApplicationInfo applicationInfo = appInfoList.get(i);
                        installedAppInfo.setApplicationInfo(applicationInfo);
                        // TrafficStats returns UNSUPPORTED (-1) for a counter it cannot read, so
                        // the sum for such an app can be negative.
                        long traffic = TrafficStats.getUidTxBytes(applicationInfo.uid)
                                + TrafficStats.getUidRxBytes(applicationInfo.uid);
                        installedAppInfo.setTraffic(traffic);
                        installedAppInfoList.add(installedAppInfo);
                    }
                }
                Collections.sort(installedAppInfoList);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = installedAppInfoList;
                uiHandler.sendMessage(msg);
            }
        };
        t.start();
    }

    /**
     * 饼状图数据设置
     *
     * @return PieData
     */
    private PieData buildTrafficPieData() {

        // 流量统计
        long mobileTxTraffic = TrafficStats.getMobileTxBytes();
        long mobileRxTraffic = TrafficStats.getMobileRxBytes();
        // The counters are device-wide and cover sent plus received bytes since boot. Mobile is a
        // part of the total, so the Wi-Fi figure is taken as total minus mobile.
        long mobileTraffic = mobileTxTraffic + mobileRxTraffic;
        long totalTxTraffic = TrafficStats.getTotalTxBytes();
        long totalRxTraffic = TrafficStats.getTotalRxBytes();
        long totalTraffic = totalTxTraffic + totalRxTraffic;
        int mobilePercent;
        int wifiPercent;
        // 是否支持流量统计
        if (mobileTraffic >= 0 && totalTraffic >= 0) {
            if (totalTraffic == 0) {
                mobilePercent = 0;
            } else {
                // Integer percentage, truncated. For example, 300 MB mobile out of 1200 MB total
                // gives 25, which leaves 75 for Wi-Fi.
                mobilePercent = (int) (mobileTraffic * 100 / totalTraffic);
            }
            wifiPercent = 100 - mobilePercent;
            wifiTrafficPercentText.setText("WiFi：" + wifiPercent + "%");
            wifiTrafficNumberText.setText(getString(R.string.string_fragment_speed_usage) + " " + TrafficFormatter.format(
                    totalTraffic - mobileTraffic));
            mobileTrafficPercentText.setText("3G/4G：" + mobilePercent + "%");
            mobileTrafficNumberText.setText(getString(R.string.string_fragment_speed_usage) + " " + TrafficFormatter.format(mobileTraffic));
        } else { // 不支持流量统计
            wifiPercent = 0;
            mobilePercent = 0;
        }

        // 饼状图数据
        ArrayList<String> xValues = new ArrayList<>();
        // Only non-zero shares get a label, an entry and a color. These are added in the same
        // order, and with both shares at 0 the chart receives no entries.
        if (mobilePercent > 0) {
            xValues.add("3G/4G");
        }
        if (wifiPercent > 0) {
            xValues.add("WiFi");
        }
        ArrayList<Entry> yValues = new ArrayList<>();
        float mobileYvalue = mobilePercent;
        float wifiYvalue = wifiPercent;
        if (mobilePercent > 0) {
            yValues.add(new Entry(mobileYvalue, 0));
        }
        if (wifiPercent > 0) {
            yValues.add(new Entry(wifiYvalue, 1));
        }

        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);

        // 饼状图颜色
        ArrayList<Integer> colors = new ArrayList<>();
        if (mobilePercent > 0) {
            colors.add(Color.rgb(249, 111, 111));
        }
        if (wifiPercent > 0) {
            colors.add(Color.rgb(45, 154, 255));
        }
        pieDataSet.setColors(colors);

        // 饼状图文本颜色
        pieDataSet.setValueTextColor(Color.WHITE);
        pieDataSet.setValueTextSize(12f);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 5 dp converted to pixels through densityDpi / 160. At 480 dpi, the selected slice moves
        // out by 15 px.
        float px = 5 * (metrics.densityDpi / 160f);
        pieDataSet.setSelectionShift(px);

        return new PieData(xValues, pieDataSet);

    }

    /**
     * 更新wifi信息
     */
    private void refreshWifiInfo() {
        // Connected: shows the SSID without quotes and starts a speed test if none has run on this
        // connection. Disconnected: resets the labels, allows the next test and clears the
        // optimize state in preferences.
        if (connectionChecker.isWifiConnected(getActivity())) {
            currentSsid = WifiActivity.getSsid(wifiManager);
            wifiNameText.setText(WifiPasswordDialog.stripQuotes(currentSsid));
            startButtonText.setVisibility(View.VISIBLE);
            if(!speedTestStarted){
                measureDownloadSpeed();
            }
        } else { //未连接wifi
            currentSsid = "";
            progressText.setText("00");
            wifiNameText.setText("WiFi");
            optimizeCountText.setText("");
            networkDelayText.setText("--");
            avgSpeedText.setText("0K/S");
            maxSpeedText.setText("0K/S");
            speedTestStarted = false;
            wifiRequestPending = false;
            WifiOptimizeHelper.setOptimizeState(MyApplication.getInstance(), false);
        }
    }

    /**
     * Acts only when Wi-Fi is switched on and connected. It then recomputes baseScore and posts
     * message 4, which rebuilds the notification 100 ms later.
     */
    private void scheduleNotifyUpdate() {
        boolean isWifiConnected = connectionChecker.isWifiConnected(getActivity());
        boolean isWifiEnable = wifiManager.isWifiEnabled();
        if (isWifiConnected && isWifiEnable) { //wifi开关已经打开并且已连接
            baseScore = calculateScore();
            uiHandler.sendEmptyMessageDelayed(4, 100);
        }
    }

    /**
     * Loads a content ad into the daily-ad row for banner platform 2. The row becomes visible only
     * in onAdLoaded; an error leaves it as it was.
     */
    private void loadContentAd() {
        ContentAd contentAd = new ContentAd(getContext(), 2801);
        contentAd.setAdListener(new AdListener() {  // adxmi广告
            @Override
            public void onError(AdError adError) {

            }

            @Override
            public void onAdClicked() {
                StatisticsReporter.reportEvent(getContext(), "MAIN_AD_RECOMMAND_YOUMI_CLICK");
            }

            @Override
            public void onAdLoaded() {
                if (contentAd != null && contentAd.isAdLoaded()) {
                    // unregisterView runs before the new campaign is bound and registerView after
                    // it, so the row is registered once per load.
                    contentAd.unregisterView();
                    Campaign campaign = contentAd.getCampaign();
                    dailyAdLayout.setVisibility(View.VISIBLE);
                    ((TextView) dailyAdLayout.findViewById(R.id.text_daily_ad_name)).setText(campaign.getTitle());
                    ((TextView) dailyAdLayout.findViewById(R.id.text_daily_ad_slogn)).setText(campaign.getSocialContext());
                    Campaign.Image icon = campaign.getIcon();
                    ImageView dailyAdIcon = (ImageView) dailyAdLayout.findViewById(R.id.icon_daily_ad);
                    ContentAd.displayImage(icon, dailyAdIcon);
                    contentAd.registerView(dailyAdLayout);
                    StatisticsReporter.reportEvent(getContext(), "MAIN_AD_RECOMMAND_YOUMI_SHOW");
                }
            }
        });
        contentAd.loadAd();
    }


    /**
     * 更新通知栏wifi信息
     */
    private void updateWifiNotification() {
        // 通知栏信息
        boolean isWifiConnected = connectionChecker.isWifiConnected(getActivity());
        // Only while connected. Connection time is now minus the receiver's recorded start,
        // floored at 0. The bonus passed along is extraScore only in the optimized state, and 0
        // otherwise.
        if (isWifiConnected) {
            String ssid = WifiActivity.getSsid(wifiManager);
            long useTime = System.currentTimeMillis() - WifiConnectReceiver.getReceiverStartTime(getActivity());
            useTime = (useTime > 0) ? useTime : 0;
            boolean isOptimize = WifiOptimizeHelper.getOptimizeState(MyApplication.getInstance());
            NotificationHelper.showNotification(getActivity(), true, ssid, baseScore, (isOptimize) ? extraScore : 0, useTime, WifiActivity.getAddHardwareState(getActivity()));
            AppLog.info(logTag, "updateWifiNotify：useTime " + useTime);
        }
    }

    /**
     * Used for float platform 2. The floating image appears only once the icon URL loads, and a
     * click on it then shows the icon ad.
     */
    private void loadIconAd() {
        final IconAd iconAd = new IconAd(getContext());
        iconAd.setIconAdListener(new IconAdPreloadListener() {
            @Override
            public void onLoadError(int i) {
            }

            @Override
            public void onLoadSuccess(String s) {
                floatingImage.setVisibility(View.VISIBLE);
                StatisticsReporter.reportEvent(getContext(), "MAIN_FLOAT_IMAGE_SHOW");
                Picasso.with(getContext()).load(s).into(floatingImage);
                floatingImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iconAd.show();
                        StatisticsReporter.reportEvent(getContext(), "MAIN_FLOAT_IMAGE_CLICK");
                    }
                });
            }

            @Override
            public void onIconAdLoading() {

            }
        });
        iconAd.loadIconAd();
    }

    /**
     * Opens the floating entry chosen by adRotateIndex modulo the list size, and marks
     * floatingClicked so that onResume moves on to the next entry.
     */
    private void onFloatingClick() {
        floatingClicked = true;
        int index = adRotateIndex % floatingAds.size();
        AppEntry appEntry = floatingAds.get(index);
        StatisticsReporter.reportEvent(getContext(), "FLOATING_BALL_CLICK");
        if (appEntry.uid == 61) {
            floatingGifView.setVisibility(View.GONE);
            floatingImage.setVisibility(View.GONE);
            // md5 holds the target. An http prefix opens it in WebQQActivity at position 101 and
            // hides both floating views first.
            if (floatingAds.get(index).md5.startsWith("http")) {
                Intent intent = new Intent(getActivity(), WebQQActivity.class);
                intent.putExtra("URL", floatingAds.get(index).md5);
                intent.putExtra("TITLE", floatingAds.get(index).name);
                intent.putExtra("TYPE", 13);
                intent.putExtra("ADVID",floatingAds.get(index).versionCode);
                intent.putExtra("ADVPOSITION",101);
                StatisticsReporter.reportAdvEventWithPosition(floatingAds.get(index).versionCode,OptType.OP_TYPE_CLICK,9,101);
                StatisticsReporter.reportFlowWithIntKey(getActivity(),floatingAds.get(index).versionCode, OptType.OP_TYPE_CLICK,9);
                startActivity(intent);
            } else if (floatingAds.get(index).md5.startsWith("com")) { //app
            }
        } else if (appEntry.uid == 62) {
            // uid 62 entries report the click by their url field and start a download at position
            // 62.
            StatisticsReporter.reportAppAdv(appEntry.url, OptType.OP_TYPE_CLICK, 9, 62);
            StatisticsReporter.reportFlowWithValues(getActivity(),appEntry.url,OptType.OP_TYPE_CLICK,9);
            HotDownloadHelper.startHotDownload(getActivity(), floatingAds.get(index), 1, 62);
        }
    }

    /**
     * 刷新wifi状态
     */
    private void refreshWifiStatus() {
        // Updates the static signalIntensity first. calculateScore runs on every path, so it may
        // measure and store a new score when the optimize state is set and the scan window has
        // passed.
        signalIntensity = getSignalLevel(); // wifi信号强度
        if (connectionChecker.isWifiConnected(getContext())) {
            if (!currentSsid.equals(WifiActivity.getSsid(wifiManager))) {
                refreshSpeedInfo(calculateScore(), currentSsid, true);
            } else {
                refreshSpeedInfo(calculateScore(), currentSsid, true);
            }
        } else {
            currentSsid = "";
            refreshSpeedInfo(calculateScore(), currentSsid, false);
        }
    }

    /**
     * 计算wifi评分
     */
    private int calculateScore() {
        // Measures only when the optimize state is set and the scan window has passed: it scores
        // average speed and signal level, draws a new randomized addScore and saves the score.
        // Otherwise it reads the saved score.
        if (WifiOptimizeHelper.getOptimizeState(getActivity())) { // 如果已优化
            if (isScanDue()) {
                currentScore = OptimizeFreeActivity.estimateScore(averageDownloadSpeed, getSignalLevel());
                addScore = OptimizeFreeActivity.randomizeScore(currentScore);
                OptimizeFreeActivity.saveCurrentScore(getActivity(), currentScore);
            } else {
                currentScore = OptimizeFreeActivity.getCurrentScore(getActivity());
            }
        } else {
            currentScore = OptimizeFreeActivity.getCurrentScore(getActivity());
        }
        // A stored 0 is replaced by 50, so the returned score is never 0.
        if (currentScore == 0) {
            currentScore = 50;
        }
        return currentScore;
    }

    /**
     * 判断扫描过期
     */
    private boolean isScanDue() {
        long now = System.currentTimeMillis();
        // Due once more than 180000 ms, which is 3 minutes, have passed since lastScanTime.
        // Exactly 3 minutes is not yet due.
        if (now - lastScanTime > 180000) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 显示加分
     */
    private void showAddScoreText() {
        startButtonText.setText(R.string.string_fragment_speed_click_add);
        // The bonus from the last optimization shows only when positive. Otherwise the bonus view
        // keeps its current visibility.
        if (extraScoreGain > 0) {
            addScoreText.setVisibility(View.VISIBLE);
            addScoreText.setText(" + " + extraScoreGain);
        }
    }

    public String readStoredString(Activity context) {
        // Reads STRING_KEY from the private VersionCode preferences file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("VersionCode", context.MODE_PRIVATE);
        return sharedPreferences.getString("STRING_KEY", "");
    }



    public void scrollToTop() {
        // Does nothing until the view has been bound in onCreateView.
        if (scrollView != null) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    // 刷新广告策略
    public void refreshAds(int mode) {
        // Float platform 1: low mode loads floating entries only when none are held, and high mode
        // always reloads them. Platform 2 loads the icon ad whatever the mode.
        if (LogoAdManager.popupEnabled) {
            int platform = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "float");
            if (platform == 1) { //默认广告
                if (mode == refreshModeLow && floatingAds.size() == 0) {
                    loadFloatingAds();
                } else if (mode == refreshModeHigh) {
                    loadFloatingAds();
                }
            }
            if (platform == 2) {
                loadIconAd();
            }
        }
    }

    /**
     * On a new thread, sorts specialAds by AppEntry's natural order and takes the first entry
     * whose sortWeight exceeds the stored order, falling back to the first entry. If that order is
     * ascending weight, weights 1, 3, 5 with stored 3 pick 5, and the next call wraps to 1.
     */
    public void loadSpecialAd(final Context context) {
        Thread t = new Thread() {
            public void run() {
                if (AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "special") == 1) {
                    try {
                        Collections.sort(specialAds);
                        AppEntry item = new AppEntry();
                        int order = AdPreferences.getSpecialAdOrder(context);
                        boolean iterated = false;
                        for (int index = 0; index < specialAds.size(); index++) {
                            item = specialAds.get(index);
                            if (item.sortWeight > order) {
                                // Stores the picked weight so the next call moves past it.
                                AdPreferences.setSpecialAdOrder(context, item.sortWeight);
                                iterated = true;
                                break;
                            }
                        }
                        if (!iterated && specialAds.size() > 0) {
                            item = specialAds.get(0);
                            AdPreferences.setSpecialAdOrder(context, item.sortWeight);
                        }
                        // An entry with versionCode 0 is not shown. This includes the empty
                        // placeholder used when the list is empty.
                        if (item.versionCode > 0) {
                            specialAd = item;
                            // Views are only touched on the UI thread. getActivity() must still be
                            // non-null when this thread reaches this line.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        specialAdLayout.setVisibility(View.VISIBLE);
                                        Picasso.with(getContext()).load(specialAd.packageName).transform(new CircleImageTransform()).into(specialAdIcon);
                                        specialAdName.setText(specialAd.name);
                                        specialAdSlogan.setText(specialAd.developer);
                                        // 统计
                                        StatisticsReporter.reportEvent(getActivity(), "WIFI_SPECIAL_RECOMMEND_EXTERNAL_SHOW");
                                        StatisticsReporter.reportAdvEventWithPosition(specialAd.versionCode, 0, OptType.ADV_TYPE_SPECIAL, 103);
                                        StatisticsReporter.reportFlowWithIntKey(getActivity(), specialAd.versionCode, 0, OptType.ADV_TYPE_SPECIAL);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                }
            }
        };
        t.start();
    }

    public void setTabSwitcher(ProgressListener listener) {
        tabSwitcher = listener;
    }

    /**
     * 获取版本号
     */
    public String getAppVersion(Activity context) {
        // Falls back to this literal when the package lookup throws or gives an empty name.
        String version = "3.1.1";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + "";
            if (version == null || version.length() <= 0) {
                version = "3.1.1";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    /**
     * 加载底部投放广告
     */
    public void loadBannerAds() {
        // For banner platform 1, fills the daily-ad row from the ad pools. For platform 2, loads a
        // content ad instead.
        if (LogoAdManager.bannerEnabled) {
            int platform = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "banner");
            if (platform == 1) {
                if (!bannerBusy) {
                    // The banner is filled only when neither the news nor the daily layout is
                    // already showing. It refetches when the list is empty or there is no
                    // network.
                    if (newsRecommendLayout.getVisibility() != View.VISIBLE && dailyAdLayout.getVisibility() != View.VISIBLE) {
                        if (bannerAds.size() == 0 || NetworkUtil.getNetworkType(getActivity()) == NetworkUtil.TYPE_NONE) {
                            new Thread() {
                                public void run() {
                                    try {
                                        // The flags are read again on the worker thread. For
                                        // banner platform 2, loadContentAd is posted to the UI
                                        // thread, and only while still attached.
                                        if (LogoAdManager.bannerEnabled) {
                                            int platform = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "banner");
                                            if (platform == 1) {
                                                LogoAdManager.collectBannerAds(getActivity());
                                            }
                                            if (AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "banner") == 2) {
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loadContentAd();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else {
                            AppEntry item = new AppEntry();
                            // Alternates pools by the stored daily type: after 21 an app entry is
                            // picked and the type becomes 22; after 22 a web entry is picked and
                            // the type becomes 21. Otherwise bannerAds item 0 is used and its uid
                            // becomes the stored type.
                            if (AdPreferences.getDailyAdType(getActivity()) == 21 && appAds.size() > 0) {
                                // selectByOrder picks from the pool using the stored order, and
                                // the picked sortWeight is stored for the next rotation.
                                item = AdSelector.selectByOrder(appAds, AdPreferences.getDailyAppAdOrder(getActivity()));
                                AdPreferences.setDailyAppAdOrder(getActivity(), item.sortWeight);
                                AdPreferences.setDailyAdType(getActivity(), 22);
                            } else if (AdPreferences.getDailyAdType(getActivity()) == 22 && webAds.size() > 0) {
                                item = AdSelector.selectByOrder(webAds, AdPreferences.getDailyWebAdOrder(getActivity()));
                                AdPreferences.setDailyWebAdOrder(getActivity(), item.sortWeight);
                                AdPreferences.setDailyAdType(getActivity(), 21);
                            } else {
                                item = bannerAds.get(0);
                                AdPreferences.setDailyAdType(getActivity(), item.uid);
                            }
                            // Icon, name and slogan are set for every pick, but the row is made
                            // visible only for uid 21 or 22.
                            ImageView dailyAdIcon = (ImageView) dailyAdLayout.findViewById(R.id.icon_daily_ad);
                            ImageView dailyAdTag = (ImageView) dailyAdLayout.findViewById(R.id.daily_ad_tag);
                            TextView dailyAdName = (TextView) dailyAdLayout.findViewById(R.id.text_daily_ad_name);
                            TextView dailyAdSlogn = (TextView) dailyAdLayout.findViewById(R.id.text_daily_ad_slogn);
                            dailyAdTag.setVisibility(View.GONE);
                            Picasso.with(getContext()).load(item.packageName).into(dailyAdIcon);
                            dailyAdName.setText(item.name);
                            dailyAdSlogn.setText(item.developer);
                            // uid 21 opens the label URL in WebQQActivity at position 102 when
                            // clicked. uid 22 starts a download and may show the download tag.
                            if (item.uid == 21) {
                                if (item != null) {
                                    dailyAdLayout.setVisibility(View.VISIBLE);
                                    // The entry is kept on the view's tag, so the listener acts on
                                    // the entry that was showing at click time.
                                    dailyAdLayout.setTag(item);
                                    dailyAdLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppEntry appEntry = (AppEntry) v.getTag();
                                            StatisticsReporter.reportAdvEventWithPosition(appEntry.versionCode,OptType.OP_TYPE_CLICK,9,102);
                                            StatisticsReporter.reportFlowWithIntKey(getActivity(), appEntry.versionCode, OptType.OP_TYPE_CLICK, 9);
                                            Intent intent = new Intent(getActivity(), WebQQActivity.class);
                                            intent.putExtra("TITLE", appEntry.name);
                                            intent.putExtra("URL", appEntry.label);
                                            intent.putExtra("TYPE", 13);
                                            intent.putExtra("ADVID",appEntry.versionCode);
                                            intent.putExtra("ADVPOSITION",102);
                                            startActivity(intent);
                                        }
                                    });
                                    StatisticsReporter.reportEvent(getActivity(), "SPEED_BOTTOM_BANNER_SHOW");
                                    RecommendPictureActivity.setDailyRecommendShown(getActivity(), true);
                                    // Stores today's day of the month as the date the ad was
                                    // opened.
                                    MainTabActivity.saveAdOpenDate(getActivity(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                                }
                            } else if (item.uid == 22) {
                                if (item != null) {
                                    dailyAdLayout.setVisibility(View.VISIBLE);
                                    dailyAdLayout.setTag(item);
                                    // The download tag shows only when the
                                    // INDEX_BANNER_DOWNLOAD_ICON_SHOW property is exactly "1".
                                    if ("1".equals(LogoAdManager.properties.getProperty("INDEX_BANNER_DOWNLOAD_ICON_SHOW"))) {
                                        dailyAdTag.setVisibility(View.VISIBLE);
                                    }
                                    dailyAdLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppEntry appEntry = (AppEntry) v.getTag();
                                            StatisticsReporter.reportAppAdv(appEntry.url, OptType.OP_TYPE_CLICK, 9, 22);
                                            StatisticsReporter.reportFlowWithValues(getActivity(),
                                                    appEntry.url, OptType.OP_TYPE_CLICK, 9);
                                            HotDownloadHelper.startHotDownload(getActivity(), appEntry, 9, 22);
                                        }
                                    });
                                    StatisticsReporter.reportAppAdv(item.url, OptType.OP_TYPE_SHOW, 9, 22);
                                    StatisticsReporter.reportFlowWithValues(getActivity(), item.url, OptType.OP_TYPE_SHOW, 9);
                                    RecommendPictureActivity.setDailyRecommendShown(getActivity(), true);
                                }
                            }
                        }
                    }
                }
            }
            if (platform == 2) {
                loadContentAd();
            }
        }
    }

    /**
     * Acts only after the free-optimize show count exceeds 1, and only when interstitialReady and
     * the startup flag are set. The flag is cleared first. Inner platform 1 opens
     * NewInsideAdActivity; platform 2 loads an SDK interstitial.
     */
    public void showInterstitialAd() {

        if(AdPreferences.getOptimizeFreeShowCount(getActivity()) > 1) {
            if (interstitialReady && LogoAdManager.startupEnabled) {
                interstitialReady = false;
                int platform = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "inner");
                if (getActivity() != null) {
                    if (platform == 1) {
                        Intent insideAd = new Intent(getActivity(), NewInsideAdActivity.class);
                        startActivity(insideAd);
                        getActivity().overridePendingTransition(0, 0);
                    }
                    if (platform == 2) {
                        final InterstitialAd interstitialAd = new InterstitialAd(getActivity());
                        interstitialAd.setLoadingBg(new ColorDrawable(Color.WHITE), Color.GRAY);
                        interstitialAd.setAnimationType(InterstitialAd.ANIM_NONE);
                        interstitialAd.setListener(new InterstitialAdListener() {
                            @Override
                            public void onError(AdError adError) {

                            }

                            @Override
                            public void onAdLoaded() {
                                // The SDK ad loads asynchronously, so it is shown only if the
                                // fragment is still marked visible, a mark that onPause and onStop
                                // clear.
                                if (getUserVisibleHint()) {
                                    interstitialAd.show(1);
                                }
                            }

                            @Override
                            public void onAdClicked() {

                            }

                            @Override
                            public void onDisplayed() {

                            }

                            @Override
                            public void onDismissed() {

                            }
                        });
                        interstitialAd.loadAd();
                    }
                }
            }
        }
    }

    /**
     * On a new thread, keeps entries with uid 61 or 62 from the banner list and posts message 1001
     * to show entry 0. A JSONException from the fetch skips both the clear and the post, leaving
     * the old entries in place.
     */
    public void loadFloatingAds() {
        Thread loadingThread = new Thread(new Runnable() {
            @SuppressWarnings("WrongConstant")
            @Override
            public void run() {
                try {
                    List<AppEntry> appList = AdConfigParser.getBannerAdsNoFallback(getContext());
                    floatingAds.clear();
                    if (appList.size() > 0) {
                        for (int i = 0; i < appList.size(); i++) {
                            AppEntry entry = appList.get(i);
                            if (entry.uid == 61 || entry.uid == 62) {
                                floatingAds.add(entry);
                            }
                        }
                    }
                    uiHandler.sendEmptyMessage(1001);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        loadingThread.start();
    }

    private void showFloatingAd(int index) {
        // Does nothing when index is out of range. With the popup flag off, it hides the GIF view.
        if (floatingAds.size() > index) {
            if (LogoAdManager.popupEnabled) {
                int platform = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "float");
                if (platform == 1) {
                    // Reports a show by versionCode for uid 61 and by url for uid 62, before the
                    // image is loaded.
                    StatisticsReporter.reportEvent(getContext(), "FLOATING_BALL_IAMGE_SHOW");
                    AppEntry entry = floatingAds.get(index);
                    if (entry != null) {
                        if (entry.uid == 61) {
                            StatisticsReporter.reportAdvEventWithPosition(entry.versionCode, OptType.OP_TYPE_SHOW, 9, 101);
                            StatisticsReporter.reportFlowWithIntKey(getActivity(), entry.versionCode, OptType.OP_TYPE_SHOW, 9);
                        } else if (entry.uid == 62) {
                            StatisticsReporter.reportAppAdv(entry.url, OptType.OP_TYPE_SHOW, 9, 62);
                            StatisticsReporter.reportFlowWithValues(getActivity(), entry.url, OptType.OP_TYPE_SHOW, 9);
                        }

                    }
                    // packageName holds the image URL, and its extension picks the view: .png or
                    // .jpg loads through Picasso into the image view, .gif goes to the GIF view.
                    // Other extensions show nothing new.
                    if (floatingAds.get(index).packageName.endsWith(".png") || floatingAds.get(index).packageName.endsWith(".jpg")) {
                        floatingImage.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(floatingAds.get(index).packageName).into(floatingImage);
                    } else if (floatingAds.get(index).packageName.endsWith(".gif")) {
                        floatingGifView.setVisibility(View.VISIBLE);
                        floatingGifView.setMovieUrl(floatingAds.get(index).packageName);
                    }

                    // Both views get the same listener, so whichever one is visible opens the
                    // current entry.
                    floatingGifView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFloatingClick();
                        }
                    });

                    floatingImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFloatingClick();
                        }
                    });
                }
                if (platform == 2) {
                    loadIconAd();
                }
            } else {
                floatingGifView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches special ads on a new thread, rebuilds specialAds from the response, then posts
     * loadSpecialAd to uiHandler.
     */
    private void requestSpecialAd(final Context context) {
        Thread t = new Thread() {
            public void run() {
                String result = ServerApi.fetchSpecialAdv();
                AppLog.info(logTag, "requestSpecialAd:" + result);
                if (ServerApi.isResponseOk(result)) {
                    // 加载成功之后发送消息
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj != null) {
                                // specialAds is cleared only once a data object is present, so a
                                // failed or malformed response keeps the previous list.
                                specialAds.clear();
                                JSONArray specialRecommends = null;
                                // A channel value from the manifest meta-data selects the array
                                // named by its lowercase form, falling back to specialRecommends
                                // when that array is absent. With no channel, specialRecommends is
                                // used directly.
                                String channel = CommonUtils.getMetaDataString(context, "UMENG_CHANNEL");
                                if (channel == null || channel.equals("")) {
                                    specialRecommends = dataObj.optJSONArray("specialRecommends");
                                } else {
                                    specialRecommends = dataObj.optJSONArray(channel.toLowerCase());
                                    if (specialRecommends == null) {
                                        specialRecommends = dataObj.optJSONArray("specialRecommends");
                                    }
                                }
                                if (specialRecommends != null && specialRecommends.length() > 0) {
                                    for (int i = 0; i < specialRecommends.length(); i++) {
                                        JSONObject info = specialRecommends.optJSONObject(i);
                                        AdTargeting adTargeting = new AdTargeting();
                                        adTargeting.gender = info.optInt("gender");
                                        adTargeting.interest = info.optInt("interest");
                                        adTargeting.netType = info.optInt("netType");
                                        adTargeting.device = info.optInt("device");
                                        adTargeting.osVer = info.optInt("osVer");
                                        adTargeting.resolution = info.optInt("resolution");
                                        adTargeting.operator = info.optInt("operator");
                                        adTargeting.area = info.optLong("area");
                                        // Only entries whose targeting fields pass
                                        // AdFilter.matches are kept. Missing numeric fields read
                                        // as 0 through optInt and optLong.
                                        if (AdFilter.matches(context, adTargeting)) {
                                            AppEntry appEntry = new AppEntry();
                                            // JSON fields map onto AppEntry as follows: picUrl
                                            // into packageName and category, advUrl into label and
                                            // path, pkgName into url, slogan into developer,
                                            // advOrder into sortWeight, and id into versionCode
                                            // and size.
                                            appEntry.mode = info.optInt("subType");
                                            appEntry.versionCode = info.optInt("id");
                                            appEntry.name = info.optString("advName");
                                            appEntry.packageName = info.optString("picUrl");
                                            appEntry.label = info.optString("advUrl");
                                            appEntry.size = info.optInt("id");
                                            appEntry.description = info.optString("advName");
                                            appEntry.category = info.optString("picUrl");
                                            appEntry.path = info.optString("advUrl");
                                            appEntry.url = info.optString("pkgName");
                                            appEntry.tag = info.optString("picture");
                                            appEntry.developer = info.optString("slogan");
                                            appEntry.sortWeight = info.optInt("advOrder");
                                            specialAds.add(appEntry);
                                        }
                                    }
                                }
                                // When no targeted entry matched, the defaultSpecial array is
                                // taken without any targeting check.
                                if (specialAds.size() == 0) {
                                    specialRecommends = dataObj.optJSONArray("defaultSpecial");
                                    if (specialRecommends != null && specialRecommends.length() > 0) {
                                        for (int i = 0; i < specialRecommends.length(); i++) {
                                            JSONObject info = specialRecommends.optJSONObject(i);
                                            AppEntry appEntry = new AppEntry();
                                            appEntry.mode = info.optInt("subType");
                                            appEntry.versionCode = info.optInt("id");
                                            appEntry.name = info.optString("advName");
                                            appEntry.packageName = info.optString("picUrl");
                                            appEntry.label = info.optString("advUrl");
                                            appEntry.size = info.optInt("id");
                                            appEntry.description = info.optString("advName");
                                            appEntry.category = info.optString("picUrl");
                                            appEntry.path = info.optString("advUrl");
                                            appEntry.url = info.optString("pkgName");
                                            appEntry.tag = info.optString("picture");
                                            appEntry.developer = info.optString("slogan");
                                            appEntry.sortWeight = info.optInt("advOrder");
                                            specialAds.add(appEntry);
                                        }
                                    }
                                }
                                // Posted through uiHandler onto the main thread, and loadSpecialAd
                                // then starts its own thread.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadSpecialAd(context);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Maps the current RSSI to a level from 0 to 99 with calculateSignalLevel over 100 levels. An
     * attached activity is required.
     */
    public int getSignalLevel() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int rssi = wifiInfo.getRssi();
        return WifiManager.calculateSignalLevel(rssi, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the two ad flags that onSaveInstanceState stored into the shared static
        // manager.
        if (savedInstanceState != null) {
            LogoAdManager.popupEnabled = savedInstanceState.getBoolean("isShowFloat");
            LogoAdManager.infoflowEnabled = savedInstanceState.getBoolean("isDailyRecommend");
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For example, a screen 1080 px wide gives 453.
        floatWidth = (int) (displayMetrics.widthPixels * 0.42);
        String manufacturer = DeviceInfo.manufacturer;
        View fragmentView = inflater.inflate(R.layout.fragment_speed, container, false);
        adjustContentHeight(fragmentView, 451);
        // 获取wifi管理器
        if (getActivity() != null) {
            // wifiManager and connectionChecker are needed by setupSpeedData and by every later
            // check, so they are set before it runs.
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            connectionChecker = new WifiHelper(wifiManager);
        }
        // Fragment arguments must be set. The signal intensity defaults to 60 when the key is
        // absent.
        signalIntensity = getArguments().getInt(MainTabActivity.signalIntensity, 60); // wifi信号强度，默认为60
        initViews(fragmentView); // 初始化视图组件
        // Order matters: views first, then the handler, then data loading, whose threads and
        // runnables all post to uiHandler.
        createMessageHandler(); // 初始化handler
        setupSpeedData(); // 页面数据设置
        if (LogoAdManager.lockScreenEnabled) {
            if (1 == AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "special")) {
                requestSpecialAd(getActivity());
            }
        }
        try {
            if (wifiStateReceiver == null) {
                wifiStateReceiver = new WifiStateReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION); // 信号强度变化广播
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // 开关wifi广播
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络状态变化广播
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            // Any failure while registering receivers is printed, and the view is still returned.
            getActivity().registerReceiver(wifiStateReceiver, filter);

            if (optimizeChangeReceiver == null) {
                optimizeChangeReceiver = new OptimizeChangeReceiver(getActivity());
            }
            // registerAction registers the same receiver once per action against the activity
            // passed to its constructor.
            optimizeChangeReceiver.registerAction("action_optimize_change");
            optimizeChangeReceiver.registerAction("action_special_ad_change");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        try {
            if (wifiStateReceiver != null) {
                getActivity().unregisterReceiver(wifiStateReceiver);
            }
            if (optimizeChangeReceiver != null) {
                getActivity().unregisterReceiver(optimizeChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops pending messages along with the 15 s and 3 s loops, all of which live on
        // uiHandler.
        uiHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration made in setupSpeedData.
        getActivity().unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastHiddenTime > 10 * 60 * 1000) {
            refreshAds(refreshModeHigh);
        }
        lastHiddenTime = currentTime;
        refreshAds(refreshModeLow);
        if (!hidden && floatingAds.size() > 0) {
            adRotateIndex++;
            int adIndex = adRotateIndex % floatingAds.size();
            showFloatingAd(adIndex);
        }
    }

    @Override
    public void onPause() {
        setUserVisibleHint(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The visibility hint follows resume and pause so that the interstitial callback can check
        // it.
        setUserVisibleHint(true);
        super.onResume();
        Calendar calendar = Calendar.getInstance();
        int dayNum = calendar.get(Calendar.DAY_OF_YEAR);
        // Rotates only after a floating click, so returning from a floating ad shows the next
        // entry.
        if (floatingAds.size() > 0) {
            if (floatingClicked) {
                adRotateIndex++;
                int adIndex = adRotateIndex % floatingAds.size();
                showFloatingAd(adIndex);
                floatingClicked = false;
            }
        }
        Log.d("click", "enable");
        // Refetches special ads once after returning from a special-ad click.
        if (returnFromSpecialAd) {
            requestSpecialAd(getContext());
            returnFromSpecialAd = false;
        }
        refreshWifiStatus();

        showInterstitialAd();

        if (averageDownloadSpeed > 0) {
        }

        scrollView.fullScroll(ScrollView.FOCUS_UP);
        // 500 ms after the first resume, replays the check animation with baseScore.
        // resumeAnimationDone stops later resumes from repeating it.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resumeAnimationDone) {
                    updateWifiState(connectionChecker.isWifiConnected(getContext()), true, true, true, baseScore, getSignalLevel());
                    resumeAnimationDone = true;
                }
            }
        }, 500);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the static popup and info-flow flags so onCreateView can restore them after the
        // fragment is recreated.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isShowFloat", LogoAdManager.popupEnabled);
        outState.putBoolean("isDailyRecommend", LogoAdManager.infoflowEnabled);
    }

    @Override
    public void onStop() {
        super.onStop();
        setUserVisibleHint(false);
        // Cancels any pending interstitial chance; it takes a new setting of interstitialReady to
        // allow another.
        interstitialReady = false;
    }

    /**
     * Handles the Wi-Fi and connectivity actions registered in onCreateView, and redraws the score
     * circle and the notification.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        private WifiStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // WIFI开关变化
                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                }
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // A connectivity change replays the check animation with baseScore.
                    updateWifiState(connectionChecker.isWifiConnected(getContext()), true, true, true, baseScore, getSignalLevel());
                }
                if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                    int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
                    // RSSI changes of 10 dB or less are ignored, and lastRssi keeps its older
                    // value, so slow drift is measured against it. For example, last −60 and new
                    // −72 differ by 12, which redraws with addScore.
                    if (Math.abs(lastRssi - rssi) > 10) {
                        updateWifiState(connectionChecker.isWifiConnected(getContext()), true, false, false, addScore, getSignalLevel());
                        lastRssi = rssi;
                    }
                    AppLog.info(logTag, "WifiStateReceiver：WIFI RSSI CAHNGED");
                }// WIFI连接变化
                else {
                    if (connectionChecker.isWifiConnected(getActivity())) {
                        AppLog.info(logTag, "WifiStateReceiver：WIFI CONNECTED");
                        refreshWifiStatus();
                        refreshWifiInfo();
                    } else { // WIFI已经断开
                        AppLog.info(logTag, "WifiStateReceiver：WIFI UNCONNECTED");
                    }

                }
                // Every broadcast ends with a notification refresh, done directly and again
                // through message 4 when Wi-Fi is on and connected.
                scheduleNotifyUpdate();
                updateWifiNotification(); //wifi状态变化，更新通知信息
            }
        }
    }

    /**
     * Receives the optimize-change action. It shows addScore as the score, redraws the circle
     * without the check animation, and shows the gain when it is positive.
     */
    class OptimizeChangeReceiver extends BroadcastReceiver {
        private Context appContext;

        public OptimizeChangeReceiver(Context context) {
            appContext = context;
        }

        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // Registers this receiver against the context given to the constructor, which
            // onCreateView passes as the activity.
            appContext.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_optimize_change")) {
                scheduleNotifyUpdate();
                // The score is set directly, and updateWifiState then counts from that same value
                // to addScore, so the number stays at addScore.
                progressText.setText(addScore + "");
                startButtonText.setText(R.string.string_fragment_speed_click_add);
                updateSignalIcon(addScore);
                updateWifiState(connectionChecker.isWifiConnected(getContext()), true, false, false, addScore, getSignalLevel());
                if (extraScoreGain > 0) {
                    // currentScore, not addScore, chooses the signal-state label here.
                    updateAddScore(currentScore, true, extraScoreGain);
                }
            }
            if (intent.getAction().equals("action_special_ad_change")) {
            }
        }
    }
}
