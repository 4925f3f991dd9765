/*
 * Hosts a titled screen with a web content container and an ad banner. onCreate inflates
 * activity_web_detail, and initViews caches the views. handleMessage reveals the container when
 * message 0 arrives, while the other lifecycle and key overrides only defer to MyActivity.
 */
package com.mivinex.wifiplus.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

public class WebActivity extends MyActivity {
	private ViewSwitcher viewSwitcher;
	private RelativeLayout titleLayout;
	private Button backButton;
	private TextView titleText;
	private FrameLayout webViewContainer;
	private RelativeLayout adBannerLayout;

	/**
	 * Only caches view references; no listeners or content are attached, so the back button and
	 * title show whatever the layout defines.
	 */
	private void findViews() {
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherWebDetail);
		titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
		backButton = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		webViewContainer = (FrameLayout) findViewById(R.id.layout_webView);
		adBannerLayout = (RelativeLayout) findViewById(R.id.layout_ad_banner);
	}

	@Override
	protected void initViews() {
		findViews();
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The check makes repeated 0 messages harmless; once the container is visible, nothing
			// changes.
			if (webViewContainer.getVisibility() != View.VISIBLE) {
				webViewContainer.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_detail);
		// initViews must follow setContentView, since findViews looks up its views in that layout.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
