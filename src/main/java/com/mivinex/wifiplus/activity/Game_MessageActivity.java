/*
 * Shows a game's detail page from a GameInfo parcel passed in the launching intent, fills the
 * views with its text, images, star rating and tags, and lets the user install or download its
 * APK. onCreate runs initViews, then bindGameInfo, then registers a receiver for download
 * broadcasts, and binding needs the view fields that initViews looks up. Both the progress image
 * and the text button call startDownload, and the receiver updates that same progress image while
 * a download runs. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.mivinex.wifiplus.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.info.GameInfo;
import com.mivinex.wifiplus.view.ProgressImageView;

import java.io.File;

import unnamed.ApkDownloader;
import unnamed.BadgeHelper;
import unnamed.CommonUtils;
import unnamed.ServerApi;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

public class Game_MessageActivity extends Activity {
	private ImageView backButton;
	private TextView contentText;
	private ImageView gameIcon;
	private TextView nameText;
	private TextView downloadNumText;
	private ProgressImageView downloadProgress;
	private ImageView introduceImage1, introduceImage2, introduceImage3;
	private TextView simpleIntroText;
	private TextView detailText;
	private TextView downloadButton;
	private GameInfo gameInfo;
	private GameDownloadReceive downloadReceiver;
	private LinearLayout tagLayout;
	private LinearLayout starLayout;
	private LinearLayout imagesLayout;
	
	/**
	 * These two hold the last accepted download click, which startDownload uses to drop repeats.
	 */
	private String lastDownloadUrl;
	private long lastDownloadClickTime;

    /**
     * Returns a notification id that stays fixed for each download URL. A stored 0 counts as
     * absent, so a new id is generated once and saved under a key built from the URL, and later
     * calls for the same URL reuse it.
     */
    private int getNotifyId(String url) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int notifyId = preferences.getInt("DOWNLOAD_NOTIFY_ID_" + url, 0);
        if (notifyId == 0) {
            notifyId = BadgeHelper.generateNotifyId(this);
            // commit writes synchronously, so the id is stored before it is returned.
            preferences.edit().putInt("DOWNLOAD_NOTIFY_ID_" + url, notifyId).commit();            
        }
        return notifyId;
    }
	
	/**
	 * Receives download broadcasts and mirrors their progress onto downloadProgress, a field of
	 * the enclosing activity.
	 */
	public class GameDownloadReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int percent = intent.getIntExtra("PERCENT", 0);
			// A PERCENT of 0, or a missing extra, leaves the current progress unchanged.
			if (percent != 0) {
				downloadProgress.setProgress(percent);
			}
			int state = intent.getIntExtra("STATE", -1);
			// STATE 2 forces the bar to 100 and reports a success event, whatever PERCENT said.
			if (state == 2) {
				downloadProgress.setProgress(100);
				StatisticsReporter.onEvent(Game_MessageActivity.this, "game_download_success");
			}
		}
	}

	private void registerDownloadReceiver() {
		downloadReceiver = new GameDownloadReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivinex.lab.gamenavigation.A_D");
		registerReceiver(downloadReceiver, filter);
	}

	private void bindGameInfo() {
		contentText.setText(gameInfo.content);
		Picasso.with(this).load(gameInfo.iconUrl).placeholder(R.drawable.img_news_default).into(gameIcon);
		nameText.setText(gameInfo.name);
		// A count that already contains the 万 unit is shown as is; otherwise the unit is added
		// before the suffix.
		if (gameInfo.downloadCount.contains("万")) {
			downloadNumText.setText(gameInfo.downloadCount + "次下载");
		} else {
			downloadNumText.setText(gameInfo.downloadCount + "万次下载");
		}

		Picasso.with(this).load(gameInfo.imageUrl1).placeholder(R.drawable.img_news_default).into(introduceImage1);
		Picasso.with(this).load(gameInfo.imageUrl2).placeholder(R.drawable.img_news_default).into(introduceImage2);
		Picasso.with(this).load(gameInfo.imageUrl3).placeholder(R.drawable.img_news_default).into(introduceImage3);

		detailText.setText(gameInfo.detail);
		// Builds five stars from the score, subtracting one per star. With 3.5, stars one to three
		// see 3.5, 2.5 and 1.5 and are full, star four sees 0.5 and is partial, and star five sees
		// -0.5 and is empty.
		float score = Float.parseFloat(gameInfo.score);
		for (int i = 0; i < 5; i++) {
			float density = getResources().getDisplayMetrics().density;
			ImageView star = new ImageView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) (density * 15), (int) (density * 15));
			star.setLayoutParams(lp);
			if (score >= 1) {
				star.setImageDrawable(getResources().getDrawable(R.drawable.rating_progress));
				starLayout.addView(star);
			} else if (score > 0) {
				star.setImageDrawable(getResources().getDrawable(R.drawable.rating_secondary_progress));
				starLayout.addView(star);
			} else if (score <= 0) {
				star.setImageDrawable(getResources().getDrawable(R.drawable.rating_bg));
				starLayout.addView(star);
			}
			score--;
		}
		String html = "<font color='white'>免费下载</font>";
		// A size without M gets one added, so "25" shows as "(25M)". The label and the size are
		// colored separately through HTML.
		String fileSize = gameInfo.size.contains("M") ? gameInfo.size : gameInfo.size + "M";
		html += "<font color= 'yellow'>(" + fileSize + ")" + "</font>";
		downloadButton.setText(Html.fromHtml(html));
		addTagViews();
	}

	/**
	 * setBackground exists only from API 16, hence the target annotation.
	 */
	@TargetApi(16)
	private void addTagViews() {
		// tags are separated by '|'
		String[] tagArray = gameInfo.tags.split("\\|");
		// Each piece becomes one tag view, in order, with a 10px right margin, so "a|b" gives two
		// tags.
		for (int i = 0; i < tagArray.length; i++) {
			TextView tagView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 10, 0);
			tagView.setLayoutParams(params);
			tagView.setTextSize(12);
			tagView.setText(tagArray[i]);
			tagView.setBackground(getResources().getDrawable(R.drawable.bg_text_game_tips));
			tagView.setTextColor(getResources().getColor(R.color.black));
			tagLayout.addView(tagView);
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contentText = (TextView) findViewById(R.id.game_content);
		gameIcon = (ImageView) findViewById(R.id.game_icon);
		nameText = (TextView) findViewById(R.id.game_message_name);
		downloadNumText = (TextView) findViewById(R.id.game_message_downloadnum);
		downloadProgress = (ProgressImageView) findViewById(R.id.game_download);
		introduceImage1 = (ImageView) findViewById(R.id.game_message_introduce1);
		introduceImage2 = (ImageView) findViewById(R.id.game_message_introduce2);
		introduceImage3 = (ImageView) findViewById(R.id.game_message_introduce3);
		simpleIntroText = (TextView) findViewById(R.id.game_simple_introduce);
		detailText = (TextView) findViewById(R.id.game_detail);
		
		downloadButton = (TextView) findViewById(R.id.game_message_download_button);
		tagLayout = (LinearLayout) findViewById(R.id.game_tagLayout);
		starLayout = (LinearLayout) findViewById(R.id.game_star_layout);
		imagesLayout = (LinearLayout) findViewById(R.id.game_images_layout);
		
		// keep the screenshots at a 633:389 aspect ratio
		float width = getResources().getDisplayMetrics().widthPixels - 26 * getResources().getDisplayMetrics().density;
		// Example: a 1080px-wide screen at density 3 gives 1080 − 78 = 1002px of width, and 1002 ×
		// 389 / 633 truncates to a height of 615px.
		int height = (int) (width * 389 / 633);
		ViewGroup.LayoutParams layoutParams = imagesLayout.getLayoutParams();
		layoutParams.height = height;
		imagesLayout.setLayoutParams(layoutParams);

		downloadProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});
		
	}

	/**
	 * Rejects a null or empty URL with a toast. Otherwise it logs the click and then either
	 * reports that the app is installed, opens the system installer for an APK that is already
	 * downloaded, or starts a new download.
	 */
	private void startDownload() {
		if (gameInfo.downloadUrl == null || gameInfo.downloadUrl.equals("")) {
			CommonUtils.showToast(this, "下载地址为空");
			return;
		}
		
		// The event and server report run before the repeat check, so every click with a URL is
		// counted, even those ignored below.
		StatisticsReporter.onEvent(this, "GAME_DOWNLOAD_" + gameInfo.id);
		// The last argument is 2 here and 1 in onCreate, which separates download clicks from page
		// views.
		ServerApi.reportGameAsync(gameInfo.id, gameInfo.packageName, 2);

		// ignore repeated clicks on the same url within 5 seconds
		if (lastDownloadUrl != null && lastDownloadUrl.equals(gameInfo.downloadUrl) && System.currentTimeMillis() - lastDownloadClickTime < 5000) {
			return;
		}
		// Only accepted clicks are recorded, so the five-second window counts from the last
		// accepted click, not from the last click.
		lastDownloadUrl = gameInfo.downloadUrl;
		lastDownloadClickTime = System.currentTimeMillis();
				
		ApkDownloader.getApkPath(gameInfo.packageName);
		if (ApkDownloader.isInstalled(this, gameInfo.packageName)) {
			ToastUtil.show(this, "应用已安装");
		} else if (ApkDownloader.isDownloaded(this, gameInfo.packageName)) {
			File apkFile = new File(ApkDownloader.getApkPath(gameInfo.packageName));
			if (apkFile.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				startActivity(intent);
			}
		} else {
			// The id from getNotifyId keeps a single notification id for each URL across repeated
			// downloads.
			ApkDownloader.startDownload(this, getNotifyId(gameInfo.downloadUrl), gameInfo.downloadUrl, gameInfo.packageName, gameInfo.packageName, gameInfo.iconUrl,
					Long.toString(gameInfo.id), true, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game__message);
		// gameInfo comes from the "game" parcelable extra, and every step below reads it.
		gameInfo = getIntent().getParcelableExtra("game");
		initViews();
		bindGameInfo();
		registerDownloadReceiver();
		
		StatisticsReporter.onEvent(this, "GAME_DETAIL_DISPLAY_TOTAL");
		StatisticsReporter.onEvent(this, "GAME_DETAIL_DISPLAY_" + gameInfo.id);
		ServerApi.reportGameAsync(gameInfo.id, gameInfo.packageName, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerDownloadReceiver in onCreate.
		unregisterReceiver(downloadReceiver);
	}

}
