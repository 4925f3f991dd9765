/*
 * Runs a Wi-Fi picker screen: it shows the current connection and lists nearby networks,
 * refreshing both about once a second while the screen is in the foreground. The polling loop runs
 * through handleMessage with message 0; onResume starts it, and onPause stops it by clearing
 * polling and dropping pending messages. Tapping a network switches to a password form prefilled
 * from shared preferences. A successful connect request saves that password under the network's
 * SSID and returns to the list. Parallel lists ssidList, signalList and securityList hold one
 * entry per distinct SSID, in the same order as the rows in networkListLayout.
 */
package com.mivinex.wifiplus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;
import unnamed.WifiHelper;

public class ManagerActivity extends MyActivity {

	private Button closeButton;
	private RelativeLayout selectLayout;
	private View connectView;
	private TextView connectText, connectPercentText;
	private LinearLayout networkListLayout;
	
	private Drawable wifiOnDrawable, wifiOffDrawable;
	private RelativeLayout connectLayout;
	private Button backButton;
	private TextView connectSsidText;
	private EditText passwordEdit;
	private Button cancelButton, connectButton;

	private WifiManager wifiManager;
	private WifiHelper wifiConnector;
	
	private List<String> ssidList;
	private List<Integer> signalList, securityList;
	
	private String connectedSsid;

	private boolean polling;
	
	
	/**
	 * Passwords are stored per SSID under the key "SSID_PASSWORD_" plus the raw SSID; an unknown
	 * SSID yields an empty string.
	 */
	public static String getSavedPassword(Context context, String ssid) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		return p.getString("SSID_PASSWORD_" + ssid, "");
	}
	
	/**
	 * Turns null into an empty string and removes one pair of surrounding double quotes, so
	 * "\"Home\"" becomes "Home" and Home is returned unchanged.
	 */
	public static String stripQuotes(String s) {
		if (s == null) {
			s = "";
		}
		return (s.startsWith("\"") && s.endsWith("\"")) ? s.substring(1,
				s.length() - 1) : s;
	}
	
	public static synchronized void savePassword(Context context, String ssid,
			String password) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes synchronously on the calling thread, here the UI thread.
		p.edit().putString("SSID_PASSWORD_" + ssid, password).commit();
	}
	
	
	
	/**
	 * Reads the connection each poll. When connected, it stores the SSID for refreshScanResults to
	 * hide and picks one of two signal helpers depending on whether the SSID is unknown. When
	 * disconnected, it sets connectedSsid to an empty string, which matches no listed network.
	 */
	private void updateConnectionStatus() {
		if (wifiConnector.isWifiConnected(context)) {
			connectedSsid = WifiActivity.getSsid(wifiManager);
			connectView.setBackgroundDrawable(wifiOnDrawable);
			connectText.setText("已连接" + stripQuotes(connectedSsid));
			if (WifiActivity.isSsidUnknown(context,connectedSsid)) {
				connectPercentText.setText(WifiActivity.getSignalLevel(wifiManager) + "%");
			} else {
				connectPercentText.setText(WifiActivity.calculateSignal(context,wifiManager, wifiConnector) + "%");
			}
		} else {
			connectedSsid = "";
			connectView.setBackgroundDrawable(wifiOffDrawable);
			connectText.setText("未连接");
		}
	}

	private void refreshScanResults() {
		if (wifiManager.isWifiEnabled()) {
			// startScan only requests a scan, so getScanResults returns the most recent results
			// the system has, which may come from an earlier scan.
			wifiManager.startScan();
			List<ScanResult> results = wifiManager.getScanResults();
			if (results != null) {
				// 去除重复的scan结果
				ssidList.clear();
				signalList.clear();
				securityList.clear();
				for (ScanResult result : results) {
					if (result != null) {
						String ssid = result.SSID;
						// Only the first result for each SSID is kept, so its level and security
						// type represent that network. Empty SSIDs are dropped.
						if (ssid != null && !ssid.equals("")
								&& !ssidList.contains(ssid)) {
							ssidList.add(ssid);
							// Maps the RSSI onto 80 levels, 0 to 79, which the row shows as a
							// percentage.
							signalList.add(WifiManager.calculateSignalLevel(
									result.level, 80));
							securityList.add(WifiHelper
									.getSecurityType(result.capabilities));
						}
					}
				}

				// 刷新界面
				int size = ssidList.size();
				int childSize = networkListLayout.getChildCount();
				for (int i = 0; i < size; i++) {
					final int position = i;
					final String ssid = ssidList.get(i);
					// Existing rows are reused by position and only updated. Rows beyond the
					// current count are inflated, and only those new rows get a click listener.
					if (i < childSize) {
						View itemView = networkListLayout.getChildAt(i);
						((TextView) itemView.findViewById(R.id.tv_ssid)).setText(stripQuotes(ssid));
						((TextView) itemView.findViewById(R.id.tv_percent)).setText(signalList.get(i)+ "%");
					} else {
						View itemView = getLayoutInflater().inflate(R.layout.item_manager, null);
						((TextView) itemView.findViewById(R.id.tv_ssid)).setText(stripQuotes(ssid));
						((TextView) itemView.findViewById(R.id.tv_percent)).setText(signalList.get(i) + "%");
						itemView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (!passwordMode) {
									// The SSID is read by position when the tap happens, so it
									// reflects the list from the latest refresh.
									selectedSsid = ssidList.get(position);
									selectedSecurity = securityList.get(position);
									passwordMode = true;
									connectSsidText.setText("连接 " + stripQuotes(selectedSsid));
									passwordEdit.setText(getSavedPassword(context, selectedSsid));
									connectLayout.setVisibility(View.VISIBLE);
									selectLayout.setVisibility(View.GONE);
								}
							}
						});
						networkListLayout.addView(itemView);
					}
					
					// 已连接的ssid不显示
					if (stripQuotes(ssid).equals(stripQuotes(connectedSsid))) {
						networkListLayout.getChildAt(i).setVisibility(View.GONE);
					} else {
						networkListLayout.getChildAt(i).setVisibility(View.VISIBLE);
					}
				}
				// 移除多余的列表项
				while (networkListLayout.getChildCount() > size) {
					networkListLayout.removeViewAt(size);
				}
			}
		} else {
			// With Wi-Fi off, every row is removed, but the lists keep their last contents until
			// the next scan.
			networkListLayout.removeAllViews();
		}
	}
	
	
	/**
	 * Selection state for the password form; set by a row tap and cleared by back, cancel or a
	 * successful connect.
	 */
	private boolean passwordMode;
	private String selectedSsid;
	private int selectedSecurity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_manager);
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiConnector = new WifiHelper(wifiManager);
		// Views must exist before updateConnectionStatus writes into them.
		initViews();
		updateConnectionStatus();
	}

	@Override
	protected void initViews() {
		Resources r = getResources();
		wifiOnDrawable = r.getDrawable(R.drawable.ic_wifi_switch_on);
		wifiOffDrawable = r.getDrawable(R.drawable.ic_wifi_switch_off);

		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManagerActivity.this.finish();
			}
		});
		selectLayout = (RelativeLayout) findViewById(R.id.rlyt_select);
		selectLayout.setVisibility(View.VISIBLE);
		connectView = findViewById(R.id.v_connect);
		connectText = (TextView) findViewById(R.id.tv_connect);
		connectPercentText = (TextView) findViewById(R.id.tv_connect_percent);
		networkListLayout = (LinearLayout) findViewById(R.id.llyt_list);
		ssidList = new ArrayList<String>();
		signalList = new ArrayList<Integer>();
		securityList = new ArrayList<Integer>();

		connectLayout = (RelativeLayout) findViewById(R.id.rlyt_connect);
		connectLayout.setVisibility(View.GONE);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordMode) {
					passwordMode = false;
					selectLayout.setVisibility(View.VISIBLE);
					connectLayout.setVisibility(View.GONE);
				}
			}
		});
		connectSsidText = (TextView) findViewById(R.id.tv_ssid);
		passwordEdit = (EditText) findViewById(R.id.edt_password);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordMode) {
					passwordMode = false;
					selectLayout.setVisibility(View.VISIBLE);
					connectLayout.setVisibility(View.GONE);
				}
			}
		});
		connectButton = (Button) findViewById(R.id.btn_connect);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordMode) {
					String password = passwordEdit.getText().toString();
					// On success it saves the password only after the connect request is accepted
					// and returns to the list. On failure the form stays open with the typed
					// password.
					if (wifiConnector.connect(selectedSsid, password,selectedSecurity)) {
						ToastUtil.show(context,"正在连接，请稍候");
						savePassword(context, selectedSsid, password);
						selectLayout.setVisibility(View.VISIBLE);
						connectLayout.setVisibility(View.GONE);
						passwordMode = false;
					} else {
						ToastUtil.show(context,"连接失败");
					}
				}
			}
		});
	}
	
	
	@Override
	protected void handleMessage(Message msg) {
		// Message 0 reschedules itself 1000 ms later for as long as polling is true.
		switch (msg.what) {//监控wifi列表,每1s刷新一次界面
		case 0:
			updateConnectionStatus();
			refreshScanResults();
			if (polling) {
				handler.sendEmptyMessageDelayed(msg.what, 1000);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			CommonUtils.releaseDrawable(wifiOnDrawable);
			CommonUtils.releaseDrawable(wifiOffDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		polling = false;
		// Clearing polling and removing pending messages stops the loop, so no refresh runs while
		// the screen is paused.
		handler.removeMessages(0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		polling = true;
		handler.sendEmptyMessage(0);
		StatisticsReporter.reportEvent(context, "SHOW_LINK");
	}
}
