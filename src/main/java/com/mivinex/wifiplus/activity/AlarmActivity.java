/*
 * Lists news titles that a worker thread fetches and then posts back to the main thread, under the
 * label of the AlarmClock parceled in the launching intent. A tap hands the chosen record's title
 * and url to WebQQActivity with TYPE 0. The snooze button schedules a broadcast carrying the same
 * alarm and a nap count one higher than the one received.
 */
package com.mivinex.wifiplus.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.alarm.AlarmClock;
import com.mivinex.wifiplus.alarm.AlarmClockBroadcast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfigParser;
import unnamed.ProfileRecord;

/**
 * The timed info popup that the info-flow alarm opens: the server's recommended news under the
 * alarm's label; a tap opens the story, "later" rings again in NAP_MINUTES (nap_ran_times counts
 * the naps), close ends it.
 */
public class AlarmActivity extends Activity {

	private static final int NAP_MINUTES = 10;

	/**
	 * Bound to the main looper so the worker thread's results touch the lists and views only on
	 * the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * news and titles are appended together in the posted runnable, so a tapped list position is
	 * also the index of its record in news.
	 */
	private final List<ProfileRecord> news = new ArrayList<ProfileRecord>();
	private final List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private AlarmClock alarmClock;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		// When the extra is missing this is null: the title keeps the layout's text and a snooze
		// carries a null alarm.
		alarmClock = getIntent().getParcelableExtra("alarm_clock");
		// 0 when the extra is absent, as on the first ring; after two snoozes this popup gets 2
		// and its next snooze sends 3.
		final int napRanTimes = getIntent().getIntExtra("nap_ran_times", 0);
		TextView titleText = (TextView) findViewById(R.id.tv_alarm_title);
		if (alarmClock != null && alarmClock.getLabel() != null) {
			titleText.setText(alarmClock.getLabel());
		}
		emptyText = (TextView) findViewById(R.id.tv_alarm_empty);
		ListView listView = (ListView) findViewById(R.id.lv_alarm_news);
		// The adapter reads titles directly, so appending to titles and calling
		// notifyDataSetChanged is enough to refresh the list.
		adapter = new ArrayAdapter<String>(this, R.layout.item_wifi_news_simple_text, R.id.item_news_content, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlarmActivity.this, WebQQActivity.class);
				intent.putExtra("TYPE", 0);
				intent.putExtra("TITLE", news.get(position).title);
				intent.putExtra("URL", news.get(position).url);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.btn_alarm_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_alarm_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nap(napRanTimes + 1);
				finish();
			}
		});
		loadNews();
	}

	private void loadNews() {
		new Thread() {
			@Override
			public void run() {
				List<ProfileRecord> loaded;
				try {
					// Any exception from the fetch becomes an empty list, so the popup still shows
					// its empty text instead of staying blank.
					loaded = AdConfigParser.getRecommendNews(false, false);
				} catch (Exception e) {
					loaded = new ArrayList<ProfileRecord>();
				}
				final List<ProfileRecord> result = loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						news.addAll(result);
						for (ProfileRecord record : result) {
							titles.add(record.title);
						}
						adapter.notifyDataSetChanged();
						emptyText.setText("暂无资讯");
						// The empty text is visible only when the load produced no titles at all.
						emptyText.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		}.start();
	}

	/** Rings this alarm again in NAP_MINUTES through AlarmClockBroadcast, as its napTimes-th nap. */
	private void nap(int napTimes) {
		Intent intent = new Intent(this, AlarmClockBroadcast.class);
		intent.putExtra("nap_ran_times", napTimes);
		intent.putExtra("alarm_clock", alarmClock);
		// Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time with
		// updated extras, so AlarmManager.set replaces a pending nap instead of adding a second
		// one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// 10 minutes is 600000 ms from now in wall-clock time; RTC_WAKEUP wakes the device to
		// deliver it.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NAP_MINUTES * 60000L, pendingIntent);
	}
}
