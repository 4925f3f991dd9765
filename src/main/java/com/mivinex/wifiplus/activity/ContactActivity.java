/*
 * Shows the app version and links to the feedback form and the feedback history. The history entry
 * is visible only once FeedBackActivity reports that feedback has been sent. onCreate sets the
 * layout and the status-bar tint and then calls initViews, so the views exist before listeners are
 * attached. onResume checks visibility again each time the screen returns to the front.
 */
package com.mivinex.wifiplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import unnamed.DeviceInfo;
import unnamed.StatisticsReporter;
import unnamed.StatusBarTinter;

public class ContactActivity extends MyActivity implements View.OnClickListener {
	private LinearLayout feedbackLayout;
	private LinearLayout feedbackHistoryLayout;
	private TextView versionNameView;

	@Override
	protected void initViews() {
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactActivity.this.finish();
			}
		});
		
		feedbackLayout = (LinearLayout) findViewById(R.id.layout_feedback) ;
		feedbackLayout.setOnClickListener(this);
		feedbackHistoryLayout = (LinearLayout) findViewById(R.id.layout_feedback_history);
		feedbackHistoryLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The feedback entry opens the form and reports a click event. The history entry only
		// opens UserFeedBackActivity.
		switch (v.getId()) {
		case R.id.layout_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			StatisticsReporter.reportEvent(this, "FEEDBACK_FEEDBACK_CLICK");
			break;
		case R.id.layout_feedback_history:
			startActivity(new Intent(this, UserFeedBackActivity.class));
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		versionNameView = (TextView) findViewById(R.id.tv_version_name);
		versionNameView.setText(DeviceInfo.versionName);

		StatusBarTinter tinter = new StatusBarTinter(this);
		tinter.setTintEnabled(true);
		tinter.setTintResource(R.color.bg_main_color);

		// This must follow setContentView, because initViews looks up views in that layout.
		initViews();
		StatisticsReporter.reportEvent(context, "FEEDBACK_ENTRANCE_PAGE");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so returning after sending feedback shows the history entry
		// without recreating the activity.
		if(FeedBackActivity.hasSentFeedback(context)){
			feedbackHistoryLayout.setVisibility(View.VISIBLE);
		} else {
			feedbackHistoryLayout.setVisibility(View.GONE);
		}
	}
}
