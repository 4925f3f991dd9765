/*
 * Fetches a daily recommendation from the server, picks one app to promote, and shows it with a
 * rotating banner and a download button whose labels track download state. requestRecommendData
 * parses the response into the static apps list and RecommendWebActivity.recommendAds.
 * selectTopApp then copies the chosen entry into the static fields and banners and sets loaded.
 * openRecommend reads those statics: once loaded it opens either RecommendWebActivity or this
 * activity, and otherwise it first runs the request on a new thread. DownloadReceiver switches the
 * visible views on progress broadcasts, and SharedPreferences hold the rotation order, marked
 * packages and per-key notification ids.
 */
package com.mivinex.wifiplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdFilter;
import unnamed.AdTargeting;
import unnamed.ApkDownloader;
import unnamed.AppEntry;
import unnamed.AppLog;
import unnamed.BadgeHelper;
import unnamed.BannerPager;
import unnamed.CommonUtils;
import unnamed.StatisticsReporter;
import unnamed.ServerApi;
import unnamed.ToastUtil;

public class RecommendActivity extends MyActivity
{
  public static final String tag = RecommendActivity.class
    .getSimpleName();
  /**
   * Static fields for the chosen app, filled by selectTopApp and read by this screen,
   * openRecommend and the download button, so they outlive any single activity instance.
   */
  public static int appId;
  public static String picUrl;
  public static String advName;
  public static String pkgName;
  public static float score;
  public static String slogan;
  public static String description;
  public static long pkgSize;
  public static String advUrl;
  /**
   * Candidates parsed by requestRecommendData, cleared and refilled on each response that contains
   * a data object.
   */
  public static List<AppEntry> apps = new ArrayList();

  /**
   * Up to five banner drawables, indexed by position in the picture list; the array is allocated
   * once and reused, so a slot whose image fails to load keeps its earlier drawable.
   */
  public static Drawable[] banners = null;

  private BannerPager bannerPager;
  private List<View> bannerViews;
  private RelativeLayout bannerLayout;
  private View[] pointViews;
  private Drawable pointNormal;
  private Drawable pointSelected;
  private TextView nameText;
  private TextView sloganText;
  private TextView infoText;
  private TextView dateText;
  private Button downloadButton;
  private LinearLayout downloadLayout;
  private LinearLayout percentLayout;
  private TextView downloadSizeText;
  private TextView percentText;
  private TextView continueText;
  private TextView installText;
  private TextView openText;
  private DownloadReceiver receiver;
  /**
   * Becomes true only after selectTopApp accepts an entry with a positive versionCode, and nothing
   * here resets it.
   */
  public static boolean loaded;

  public static void openRecommend(final Context context)
  {
    // With data already loaded, the web ad wins when both its URL and title are set; otherwise the
    // chosen package is saved as the shown one and this activity opens.
    if (loaded)
    {
      if ((RecommendWebActivity.adUrl == null) || (RecommendWebActivity.adTitle == null))
      {
        setShowPkg(context, pkgName);
        context.startActivity(new Intent(context, RecommendActivity.class));
        return;
      }

      RecommendWebActivity.saveRecommendWebUrl(context, RecommendWebActivity.adUrl);
      context.startActivity(new Intent(context, RecommendWebActivity.class));
      return;
    }

    // No data yet: an empty network type means no connection, so only a toast is shown; otherwise
    // the request runs off the calling thread and makes the same web-or-native choice on success.
    if (CommonUtils.getNetworkType(context).equals(""))
    {
      ToastUtil.showToast(context, "请打开网络后重试");
    }
    else
    {
      ToastUtil.showToast(context, "正在获取数据，请稍候");

      new Thread()
      {
        public void run() {
          StatisticsReporter.reportEvent(context, "CLICK_DAILYRECOMMEND");
          if (RecommendActivity.requestRecommendData(context))
          {
            if ((RecommendWebActivity.adUrl != null) && (RecommendWebActivity.adTitle != null))
            {
              RecommendWebActivity.saveRecommendWebUrl(context, RecommendWebActivity.adUrl);
              context.startActivity(new Intent(context, RecommendWebActivity.class));
            }
            else
            {
              RecommendActivity.setShowPkg(context, pkgName);
              context.startActivity(new Intent(context, RecommendActivity.class));
            }
          }
          else
          {
            ToastUtil.showToast(context, "获取数据失败，请稍候重试");
            StatisticsReporter.reportEvent(context, "CLICK_DAILYRECOMMEND_FAIL");
          }
        }
      }
      .start();
    }
  }

  /**
   * Stores the sortWeight of the app last shown, so the next selectTopApp call moves on to a later
   * one.
   */
  private static synchronized void saveAppOrder(Context context, int order)
  {
    PreferenceManager.getDefaultSharedPreferences(context)
      .edit().putInt("RECOMMEND_APP_ORDER", order).commit();
  }

  private static int getAppOrder(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getInt("RECOMMEND_APP_ORDER", 0);
  }

  public static String getShowPkg(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getString("RECOMMEND_SHOW_PKG", "");
  }

  public static synchronized void setShowPkg(Context context, String pkg)
  {
    PreferenceManager.getDefaultSharedPreferences(context)
      .edit().putString("RECOMMEND_SHOW_PKG", pkg).commit();
  }

  /**
   * Marks are keyed per package and never cleared here; they are set by the download button or
   * when a finished file is found for an unmarked package.
   */
  public static boolean isPkgMarked(Context context, String pkg)
  {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getBoolean("RECOMMEND_PKG_" + pkg, false);
  }

  public static void markPkg(Context context, String pkg)
  {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
      .putBoolean("RECOMMEND_PKG_" + pkg, true).commit();
  }

  /**
   * Returns a notification id that stays fixed per key. A stored 0 counts as unassigned, so the
   * first call takes a new id from BadgeHelper and saves it, and later calls return the saved
   * value.
   */
  public static int getNotifyId(Context context, String pkg)
  {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    int id = sp.getInt("RECOMMEND_NOTIFY_ID_" + pkg, 0);
    if (id == 0)
    {
      id = BadgeHelper.nextNotifyId(context);
      sp.edit().putInt("RECOMMEND_NOTIFY_ID_" + pkg, id).commit();
    }
    return id;
  }

  /**
   * Rotates through apps by sortWeight: after sorting, the first entry whose weight exceeds the
   * saved order is chosen, and if none does, the first entry wraps around. Example with weights 1,
   * 3, 5 in list order: a saved 3 picks 5 and saves 5, and the next call finds nothing above 5, so
   * it picks 1.
   */
  public static void selectTopApp(Context context)
  {
    // An exception ends selection without rethrowing; fields copied before it stay set, and loaded
    // stays as it was.
    try
    {
      Collections.sort(apps);

      // Placeholder kept when apps is empty; the versionCode check below then decides whether
      // anything is published.
      AppEntry entry = new AppEntry();
      boolean isHit = false;
      for (int i = 0; i < apps.size(); i++)
      {
        entry = apps.get(i);
        if (entry.sortWeight.intValue() > getAppOrder(context))
        {
          saveAppOrder(context, entry.sortWeight.intValue());
          isHit = true;
          break;
        }
      }

      if ((!isHit) && (apps.size() > 0))
      {
        entry = apps.get(0);
        saveAppOrder(context, entry.sortWeight.intValue());
      }

      // AppEntry fields carry recommendation data as requestRecommendData fills them: versionCode
      // holds the id, category the picture URL, url the package name, developer the slogan,
      // installTime the package size in bytes, path the download URL and tag the banner list.
      if (entry.versionCode > 0)
      {
        appId = entry.versionCode;
        picUrl = entry.category;
        advName = entry.name;
        pkgName = entry.url;
        score = entry.rating;
        slogan = entry.developer;
        description = entry.description;
        pkgSize = entry.installTime;
        advUrl = entry.path;

        if (banners == null) {
          banners = new BitmapDrawable[5];
        }

        // The picture field is a '|'-separated URL list; only the first five entries are used and
        // empty ones are skipped, so "a||c" fills slots 0 and 2.
        String[] arr = entry.tag.split("\\|");
        String url = null;
        // Runs on requestRecommendData's worker thread, so each banner is fetched here
        Bitmap bmp = null;
        for (int i = 0; (i < arr.length) && (i < 5); i++)
        {
          url = arr[i];
          if ((url == null) || (url.equals("")))
            continue;
          try {
            bmp = Picasso.with(context).load(url).get();
          } catch (Exception e) {
            bmp = null;
          }
          if (bmp == null)
            continue;
          banners[i] = new BitmapDrawable(context.getResources(), bmp);
        }

        loaded = true;
      }
    } catch (Exception e) {
    }
  }

  private void showDownloadSize()
  {
    // Converts bytes to MB, with the integer cast dropping the leftover KB before the second
    // division, then rounds half-up to one decimal: 5,347,737 bytes gives 5222 KB, then 5.0996 MB,
    // shown as "(5.1MB)".
    double size = (int)(pkgSize / 1024L) / 1024.0D;
    this.downloadSizeText.setText("(" + new BigDecimal(size).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB)");
    this.downloadLayout.setVisibility(View.VISIBLE);
  }

  @Override
  protected void initViews()
  {
    try
    {
      Button button = (Button)findViewById(R.id.btn_close);
      button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          finish();
        }
      });
      this.pointNormal = getResources().getDrawable(R.drawable.recommend_point_n);
      this.pointSelected = getResources().getDrawable(R.drawable.recommend_point_s);
      // Five indicator dots and five banner pages match the five banner slots; a null slot leaves
      // its page without a background.
      this.pointViews = new View[5];
      this.pointViews[0] = findViewById(R.id.v_banner_p1);
      this.pointViews[1] = findViewById(R.id.v_banner_p2);
      this.pointViews[2] = findViewById(R.id.v_banner_p3);
      this.pointViews[3] = findViewById(R.id.v_banner_p4);
      this.pointViews[4] = findViewById(R.id.v_banner_p5);
      this.bannerViews = new ArrayList();
      for (int i = 0; i < 5; i++)
      {
        View view = new View(this);
        // If banners was never allocated, this throws and the catch below closes the activity.
        view.setBackgroundDrawable(banners[i]);
        this.bannerViews.add(view);
      }
      this.bannerPager = new BannerPager(this, this.bannerViews, this.pointViews, this.pointNormal, this.pointSelected, this.handler);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      this.bannerPager.setLayoutParams(params);
      this.bannerLayout = ((RelativeLayout)findViewById(R.id.rlyt_banner));
      this.bannerLayout.addView(this.bannerPager);
      // Starts the auto-advance loop in handleMessage, which re-posts itself.
      this.handler.sendEmptyMessageDelayed(0, 3000L);

      this.dateText = ((TextView)findViewById(R.id.tv_date));
      int month = CommonUtils.getCurrentMonth();
      int day = CommonUtils.getCurrentDay();
      this.dateText.setText(month + " 月 " + day + " 日");

      this.nameText = ((TextView)findViewById(R.id.tv_name));
      this.nameText.setText(advName);
      this.sloganText = ((TextView)findViewById(R.id.tv_slogan));
      this.sloganText.setText(slogan);
      this.infoText = ((TextView)findViewById(R.id.tv_info));
      this.infoText.setText(CommonUtils.toHalfWidth(description));

      // The click picks an action from saved state. A marked package is launched if installed,
      // installed from the file if already downloaded, or else downloaded. An unmarked package is
      // marked first and then downloaded. The notification id is keyed by advUrl in both download
      // paths.
      this.downloadButton = ((Button)findViewById(R.id.btn_download));
      this.downloadButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) {
          if (RecommendActivity.isPkgMarked(context, RecommendActivity.pkgName))
          {
            if (ApkDownloader.isInstalled(context, RecommendActivity.pkgName))
            {
              ApkDownloader.launch(context, RecommendActivity.pkgName);
            }
            else if (ApkDownloader.isDownloaded(context, RecommendActivity.advName))
            {
              ApkDownloader.install(context, RecommendActivity.advName);
            }
            else
            {
              int notifyId = RecommendActivity.getNotifyId(context, RecommendActivity.advUrl);
              ApkDownloader.download(context, notifyId, RecommendActivity.advUrl, RecommendActivity.advName, RecommendActivity.pkgName, picUrl, "", true, -1);
              AppLog.info(RecommendActivity.tag, "btnDownload notify id = " + notifyId);
            }
          }
          else
          {
            AppLog.info(RecommendActivity.tag, "宝箱游戏下载：" + RecommendActivity.pkgName);
            RecommendActivity.markPkg(context, RecommendActivity.pkgName);
            int notifyId = RecommendActivity.getNotifyId(context, RecommendActivity.advUrl);
            ApkDownloader.download(context, notifyId, RecommendActivity.advUrl, RecommendActivity.advName, RecommendActivity.pkgName, picUrl, "", true, -1);
          }
        }
      });
      // Disabled while the initial state is worked out; each branch below enables it again.
      this.downloadButton.setEnabled(false);
      this.downloadLayout = ((LinearLayout)findViewById(R.id.llyt_download));
      this.downloadLayout.setVisibility(View.GONE);
      this.percentLayout = ((LinearLayout)findViewById(R.id.llyt_percent));
      this.percentLayout.setVisibility(View.GONE);
      this.continueText = ((TextView)findViewById(R.id.tv_continue));
      this.continueText.setVisibility(View.GONE);
      this.installText = ((TextView)findViewById(R.id.tv_install));
      this.installText.setVisibility(View.GONE);
      this.openText = ((TextView)findViewById(R.id.tv_open));
      this.downloadSizeText = ((TextView)findViewById(R.id.llyt_download_size));
      this.percentText = ((TextView)findViewById(R.id.llyt_percent_size));
      // Chooses the starting label: open, install, continue, or the download size. A finished
      // download for an unmarked package also marks it, so later clicks take the marked path.
      if (isPkgMarked(this, pkgName))
      {
        if (ApkDownloader.isInstalled(this, pkgName))
        {
          this.openText.setVisibility(View.VISIBLE);
          this.downloadButton.setEnabled(true);
        }
        else
        {
          if (ApkDownloader.isDownloaded(this, advName))
            this.installText.setVisibility(View.VISIBLE);
          else if (ApkDownloader.hasPartialDownload(this, advName))
            this.continueText.setVisibility(View.VISIBLE);
          else
            showDownloadSize();
          this.downloadButton.setEnabled(true);
        }

      }
      else if (ApkDownloader.isDownloaded(this, advName))
      {
        this.installText.setVisibility(View.VISIBLE);
        this.downloadButton.setEnabled(true);

        markPkg(this.context, pkgName);
      }
      else
      {
        showDownloadSize();
        this.downloadButton.setEnabled(true);
      }

      // Registered at most once per instance; onDestroy unregisters it and clears the field.
      if (this.receiver == null)
      {
        this.receiver = new DownloadReceiver();
        registerReceiver(this.receiver, new IntentFilter("com.mivinex.lab.gamenavigation.A_D"));
      }  } catch (Exception e) {
      e.printStackTrace();
      finish();
    }
  }

  @Override
  protected void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0:
      // Auto-advance the banner every 3 seconds unless paused
      if ((this.bannerPager != null) && (!this.bannerPager.paused))
      {
        // skipNext suppresses exactly one advance and then clears itself.
        if (this.bannerPager.skipNext)
          this.bannerPager.skipNext = false;
        else {
          this.bannerPager.setCurrentItem(this.bannerPager.getCurrentItem() + 1);
        }
      }
      // Re-posted on every tick, even while paused, so the check repeats every 3 seconds.
      this.handler.sendEmptyMessageDelayed(0, 3000L);
      break;
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_recommend_new);
    initViews();
  }

  protected void onDestroy()
  {
    super.onDestroy();
    try {
      if (this.receiver != null)
      {
        unregisterReceiver(this.receiver);
        this.receiver = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void onResume()
  {
    super.onResume();
    // Only the installed case is refreshed here, so returning to this screen after an install
    // shows the open label; other state changes come through DownloadReceiver.
    if (isPkgMarked(this, pkgName))
    {
      if (ApkDownloader.isInstalled(this, pkgName))
      {
        this.downloadLayout.setVisibility(View.GONE);
        this.percentLayout.setVisibility(View.GONE);
        this.installText.setVisibility(View.GONE);
        this.continueText.setVisibility(View.GONE);
        this.openText.setVisibility(View.VISIBLE);
        this.downloadButton.setEnabled(true);
      }
    }
    // Reported on every resume, with the shown package as the label.
    StatisticsReporter.reportEventWithLabel(this.context, "SHOW_SALE", pkgName);
  }

  /**
   * fetchRecommendAdv returns the response directly, so this work runs on the caller's thread,
   * which openRecommend provides as a worker thread. Returns true when the response passes
   * isResponseOk and parsing throws nothing, even if there is no data object or no entries.
   */
  public static boolean requestRecommendData(final Context context)
  {
    boolean result = false;

    String response = ServerApi.fetchRecommendAdv();
    AppLog.info(tag, "requestGetRecommendGame : " + response);
    if (ServerApi.isResponseOk(response))
    {
      try {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject object = jsonObject.optJSONObject("data");
        if (object != null) {
          // apps is cleared only when data is present, so a response without data leaves the
          // previous list.
          apps.clear();
          JSONArray array = object.optJSONArray("appData");
          if ((array != null) && (array.length() > 0))
          {
            for (int i = 0; i < array.length(); i++)
            {
              // optJSONObject returns null for a non-object element; the reads that follow then
              // throw, which stops parsing and makes the method return false.
              JSONObject data = array.optJSONObject(i);
              AdTargeting adTargeting = new AdTargeting();
              adTargeting.gender = data.optInt("gender");
              adTargeting.interest = data.optInt("interest");
              adTargeting.netType = data.optInt("netType");
              adTargeting.device = data.optInt("device");
              adTargeting.osVer = data.optInt("osVer");
              adTargeting.resolution = data.optInt("resolution");
              adTargeting.operator = data.optInt("operator");
              adTargeting.area = data.optLong("area");
              // Only entries whose targeting fields match this device through AdFilter are kept.
              if (AdFilter.matches(context, adTargeting))
              {
                AppEntry entry = new AppEntry();
                entry.versionCode = data.optInt("id");
                entry.category = data.optString("picUrl");
                entry.name = data.optString("advName");
                entry.url = data.optString("pkgName");
                entry.rating = data.optInt("score");
                entry.developer = data.optString("slogan");
                entry.description = data.optString("description");
                entry.installTime = data.optLong("pkgSize");
                entry.path = data.optString("advUrl");
                entry.tag = data.optString("picture");
                entry.sortWeight = data.optInt("advOrder");
                apps.add(entry);
              }
            }

          }

          // defaultAppData is used unfiltered, and only when no appData entry was kept; for
          // example, three appData entries that all fail the filter leave apps empty, so the
          // defaults load.
          if (apps.size() == 0)
          {
            array = object.optJSONArray("defaultAppData");
            if ((array != null) && (array.length() > 0))
            {
              for (int i = 0; i < array.length(); i++)
              {
                JSONObject data = array.optJSONObject(i);
                AppEntry entry = new AppEntry();
                entry.versionCode = data.optInt("id");
                entry.category = data.optString("picUrl");
                entry.name = data.optString("advName");
                entry.url = data.optString("pkgName");
                entry.rating = data.optInt("score");
                entry.developer = data.optString("slogan");
                entry.description = data.optString("description");
                entry.installTime = data.optLong("pkgSize");
                entry.path = data.optString("advUrl");
                entry.tag = data.optString("picture");
                entry.sortWeight = data.optInt("advOrder");
                apps.add(entry);
              }

            }

          }

          // Runs before the web data is parsed, so the chosen app and banners are published even
          // if the web section later throws.
          selectTopApp(context);
          RecommendWebActivity.recommendAds.clear();
          // Web ads go through the same filter-then-default steps, keeping only id, name, order
          // and url, where url holds the page address.
          array = object.optJSONArray("webData");
          if ((array != null) && (array.length() > 0))
          {
            for (int i = 0; i < array.length(); i++)
            {
              JSONObject data = array.optJSONObject(i);
              AdTargeting adTargeting = new AdTargeting();
              adTargeting.gender = data.optInt("gender");
              adTargeting.interest = data.optInt("interest");
              adTargeting.netType = data.optInt("netType");
              adTargeting.device = data.optInt("device");
              adTargeting.osVer = data.optInt("osVer");
              adTargeting.resolution = data.optInt("resolution");
              adTargeting.operator = data.optInt("operator");
              adTargeting.area = data.optLong("area");
              if (AdFilter.matches(context, adTargeting))
              {
                AppEntry entry = new AppEntry();
                entry.versionCode = data.optInt("id");
                entry.name = data.optString("advName");
                entry.url = data.optString("advUrl");
                entry.sortWeight = data.optInt("advOrder");
                RecommendWebActivity.recommendAds.add(entry);
              }
            }
          }

          if (RecommendWebActivity.recommendAds.size() == 0)
          {
            array = object.optJSONArray("defaultWebData");
            if ((array != null) && (array.length() > 0))
            {
              for (int i = 0; i < array.length(); i++)
              {
                JSONObject data = array.optJSONObject(i);
                AppEntry entry = new AppEntry();
                entry.versionCode = data.optInt("id");
                entry.name = data.optString("advName");
                entry.url = data.optString("advUrl");
                entry.sortWeight = data.optInt("advOrder");
                RecommendWebActivity.recommendAds.add(entry);
              }
            }

          }
          // openRecommend later reads RecommendWebActivity.adUrl and adTitle to choose between the
          // web ad and this screen.
          RecommendWebActivity.selectRecommendAd(context);
        }
        result = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  /**
   * Updates the download views only for broadcasts whose NAME equals the app currently shown; all
   * others are ignored.
   */
  class DownloadReceiver extends BroadcastReceiver
  {
    private DownloadReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (action != null)
        try {
          if (action.equals("com.mivinex.lab.gamenavigation.A_D"))
          {
            String name = intent.getStringExtra("NAME");
            if ((name != null) && (RecommendActivity.advName != null) && 
              (name.equals(RecommendActivity.advName)) && (RecommendActivity.this.downloadButton != null)) 
            {
            // A missing STATE defaults to -1 and takes the reset branch.
            int state = intent.getIntExtra("STATE", -1);
            switch (state)
            {
            case 0:
              RecommendActivity.this.downloadButton.setEnabled(false);
              break;
            case 1:
              RecommendActivity.this.downloadLayout.setVisibility(View.GONE);
              RecommendActivity.this.installText.setVisibility(View.GONE);
              RecommendActivity.this.openText.setVisibility(View.GONE);
              RecommendActivity.this.continueText.setVisibility(View.GONE);

              int percent = intent.getIntExtra("PERCENT", -1);
              // Progress text appears only for 0 to 99; 100 or a missing PERCENT leaves the
              // percent view as it was, while the other labels are hidden.
              if ((percent >= 0) && (percent < 100))
              {
                RecommendActivity.this.percentText.setText(percent + "%");
                RecommendActivity.this.percentLayout.setVisibility(View.VISIBLE);
              }
              RecommendActivity.this.downloadButton.setEnabled(false);
              break;
            // Shows the continue label and re-enables the button.
            case 4:
              RecommendActivity.this.downloadLayout.setVisibility(View.GONE);
              RecommendActivity.this.percentLayout.setVisibility(View.GONE);
              RecommendActivity.this.openText.setVisibility(View.GONE);
              RecommendActivity.this.installText.setVisibility(View.GONE);
              RecommendActivity.this.continueText.setVisibility(View.VISIBLE);
              RecommendActivity.this.downloadButton.setEnabled(true);
              break;
            // Shows the install label and re-enables the button.
            case 2:
              RecommendActivity.this.downloadLayout.setVisibility(View.GONE);
              RecommendActivity.this.percentLayout.setVisibility(View.GONE);
              RecommendActivity.this.openText.setVisibility(View.GONE);
              RecommendActivity.this.continueText.setVisibility(View.GONE);
              RecommendActivity.this.installText.setVisibility(View.VISIBLE);
              RecommendActivity.this.downloadButton.setEnabled(true);
              break;
            // Resets the labels: continue when a partial file exists, otherwise the download size.
            case -1:
              RecommendActivity.this.percentLayout.setVisibility(View.GONE);
              RecommendActivity.this.installText.setVisibility(View.GONE);
              RecommendActivity.this.openText.setVisibility(View.GONE);
              if (ApkDownloader.hasPartialDownload(RecommendActivity.this.context, RecommendActivity.advName))
              {
                RecommendActivity.this.downloadLayout.setVisibility(View.GONE);
                RecommendActivity.this.continueText.setVisibility(View.VISIBLE);
              }
              else
              {
                RecommendActivity.this.continueText.setVisibility(View.GONE);
                RecommendActivity.this.showDownloadSize();
              }
              RecommendActivity.this.downloadButton.setEnabled(true);
              break;
            default:
              break;
            }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
  }
}
