/*
 * Shows the feedback history layout with the status bar tinted to the main background color, and
 * adds no behavior beyond that.
 */
package com.mivinex.wifiplus.activity;

import android.os.Bundle;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import unnamed.StatusBarTinter;

public class FeedBackHistoryActivity extends MyActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_history);
		StatusBarTinter tinter = new StatusBarTinter(this);
		tinter.setStatusBarTintEnabled(true);
		tinter.setStatusBarTintResource(R.color.bg_main_color);
	}
}
