package com.mivinex.wifiplus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivinex.wifiplus.MyFragmentActivity;
import com.mivinex.wifiplus.R;

import unnamed.WifiListFragment;

public class WifiScanerActivity extends MyFragmentActivity {
	private RelativeLayout surfingTab;

	private WifiListFragment wifiListFragment;

	private FragmentManager fragmentManager;

	/**
	 * Hides the tab bar and puts the list fragment into R.id.content. On the first call the
	 * fragment is created with "showback" = 1. Later calls, and a recreated activity, only show
	 * the existing fragment.
	 */
	private void showWifiListFragment() {
		surfingTab = (RelativeLayout) findViewById(R.id.surfing_tab);
		surfingTab.setVisibility(View.GONE);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		wifiListFragment = (WifiListFragment) fragmentManager.findFragmentById(R.id.content);
		if (wifiListFragment == null) {
			wifiListFragment = new WifiListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("showback", 1);
			wifiListFragment.setArguments(bundle);
			transaction.add(R.id.content, wifiListFragment);
		} else {
			transaction.show(wifiListFragment);
		}
		// Allowing state loss avoids an exception when the state has already been saved.
		transaction.commitAllowingStateLoss();
		wifiListFragment.showBackButton();
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_surfing);
		fragmentManager = getSupportFragmentManager();
		showWifiListFragment();

	}
}
