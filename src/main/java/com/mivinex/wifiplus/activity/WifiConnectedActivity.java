/*
 * Shows a full-screen panel after a Wi-Fi connection, with one entry that opens LogoActivity and
 * two menu entries whose titles, URLs, icons, event names and connect types are read from public
 * static fields that other code fills before starting it. onCreate sets the layout and then calls
 * setupViews. setupViews wires the clicks, slides the panel up into view, reports the configured
 * show events and hands both connect types to WifiConnectReceiver. The static active flag is true
 * from the end of onCreate until onDestroy. onDestroy detaches and clears both static icons, so
 * they must be set again before each launch.
 */
package com.mivinex.wifiplus.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.wifiplus.LogoActivity;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiConnectReceiver;

import unnamed.StatisticsReporter;

public class WifiConnectedActivity extends MyActivity {

	/**
	 * An empty title or URL disables the matching entry's click, since each handler checks both
	 * for non-empty values.
	 */
	public static String menuTitle1 = "";
	public static String menuTitle2 = "";
	public static String menuUrl1 = "";
	public static String menuUrl2 = "";
	public static String menuStat1 = "";
	public static String menuStat2 = "";
	public static String menuClickStat1 = "";
	public static String menuClickStat2 = "";
	/**
	 * Held statically and nulled in onDestroy, so a later launch shows the layout's default
	 * background unless new icons are assigned first.
	 */
	public static Drawable menuIcon1;
	public static Drawable menuIcon2;
	public static int connectType1 = 0;
	public static int connectType2 = 0;

	/**
	 * Other code can read this to tell whether the screen is currently showing.
	 */
	public static boolean active = false;

	private View menuView;

	private View menuWifiView;
	private View menuView1;
	private View menuView2;
	private View menuIconView1;
	private View menuIconView2;
	private TextView menuTitleView1;
	private TextView menuTitleView2;

	private Button closeButton;

	@Override
	protected void setupViews() {
		try {
			menuView = findViewById(R.id.v_menu);

			menuWifiView = findViewById(R.id.v_menu_wifi);
			menuWifiView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatisticsReporter.reportEvent(context,"CLICK_WIFI_CONNECTED_1");
					Intent intent = new Intent(context, LogoActivity.class);
					startActivity(intent);
					finish();
				}

			});

			menuView1 = findViewById(R.id.v_menu_1);
			menuView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps on an entry without both a title and a URL do nothing at all, not even
					// the click event.
					if (!"".equals(menuTitle1) && !"".equals(menuUrl1)) {
						StatisticsReporter.reportEvent(context,"CLICK_WIFI_CONNECTED_2");

						new Thread() {
							@Override
							public void run() {
								
							}
						}.start();
						
						StatisticsReporter.reportEvent(context,menuClickStat1);

						// This screen is not finished here, unlike the Wi-Fi entry, so it is still
						// there when the web page is closed.
						Intent intent = new Intent(context, WebQQActivity.class);
						intent.putExtra("TYPE", 4);
						intent.putExtra("TITLE", menuTitle1);
						intent.putExtra("URL", menuUrl1);
						startActivity(intent);
					}
				}

			});
			menuIconView1 = findViewById(R.id.v_menu_icon_1);
			// Without an icon the view keeps whatever background the layout gives it.
			if (menuIcon1 != null) {
				menuIconView1.setBackgroundDrawable(menuIcon1);
			}
			menuTitleView1 = (TextView) findViewById(R.id.tv_menu_title_1);
			menuTitleView1.setText(menuTitle1);

			menuView2 = findViewById(R.id.v_menu_2);
			menuView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!"".equals(menuTitle2) && !"".equals(menuUrl2)) {
						StatisticsReporter.reportEvent(context,"CLICK_WIFI_CONNECTED_3");

						new Thread() {
							@Override
							public void run() {
								
							}
						}.start();

						StatisticsReporter.reportEvent(context,menuClickStat2);

						Intent intent = new Intent(context, WebQQActivity.class);
						intent.putExtra("TYPE", 4);
						intent.putExtra("TITLE", menuTitle2);
						intent.putExtra("URL", menuUrl2);
						startActivity(intent);
					}
				}

			});
			menuIconView2 = findViewById(R.id.v_menu_icon_2);
			if (menuIcon2 != null) {
				menuIconView2.setBackgroundDrawable(menuIcon2);
			}
			menuTitleView2 = (TextView) findViewById(R.id.tv_menu_title_2);
			menuTitleView2.setText(menuTitle2);
						
			closeButton=(Button)findViewById(R.id.btn_menu_close);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
			
			
			// The panel is hidden first and made visible only as the animation starts, so it does
			// not flash in its final place before sliding.
			menuView.setVisibility(View.GONE);

			// The Y offset runs from 1.0 to 0.0 of the panel's own height. The panel starts one
			// full height below its place and slides up over 500 ms. setFillAfter keeps it at the
			// end position.
			TranslateAnimation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(500);
			animation.setFillAfter(true);

			try {
				menuView.startAnimation(animation);
				menuView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			new Thread() {
				@Override
				public void run() {
					
					if (menuStat1 != "") {
						
					}

					if (menuStat2 != "") {
						
					}
					
				}
			}.start();

			// These show events fire once per creation, while SHOW_WIFI_CONNECTED in onResume
			// fires on every resume.
			if (!"".equals(menuStat1)) {
				StatisticsReporter.reportEvent(context,menuStat1);
			}
			
			if (!"".equals(menuStat2)) {
				StatisticsReporter.reportEvent(context,menuStat2);
			}

			WifiConnectReceiver.setConnectedLastPosition1(this, connectType1);
			WifiConnectReceiver.setConnectedLastPosition2(this, connectType2);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is stretched to fill the screen even though the layout is a dialog.
		setContentView(R.layout.dialog_wifi_connected);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		setupViews();

		active = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		active = false;
		
		try {
			// setCallback(null) releases the drawable's link to the view it was drawn in, so the
			// static field does not keep this activity's views alive.
			if (menuIcon1 != null) {
				menuIcon1.setCallback(null);
				menuIcon1 = null;
			}
			if (menuIcon2 != null) {
				menuIcon2.setCallback(null);
				menuIcon2 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatisticsReporter.reportEvent(context,"SHOW_WIFI_CONNECTED");
	}
}
