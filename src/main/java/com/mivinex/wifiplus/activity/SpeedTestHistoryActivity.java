/*
 * Loads the speed test history off the main thread and shows it in a list, with loading and error
 * states. loadHistory posts TaggedValue events on the default EventBus: 3 when loading starts, 1
 * with the list, and 2 when the list is empty or the JSON fails. updateView receives them on the
 * main thread and flips two ViewSwitchers. The list and the adapter share one list that updateView
 * refills in place.
 */
package com.mivinex.wifiplus.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivinex.wifiplus.MyAppCompatActivity;
import com.mivinex.wifiplus.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import unnamed.BackgroundExecutor;
import unnamed.DeviceInfo;
import unnamed.ProductInfo;
import unnamed.AdConfigParser;
import unnamed.SpeedTestHistoryAdapter;
import unnamed.StatisticsReporter;
import unnamed.StatusBarTinter;
import unnamed.TaggedValue;

public class SpeedTestHistoryActivity extends MyAppCompatActivity implements View.OnClickListener{
	private ViewSwitcher errorSwitcher;
	private ViewSwitcher loadingSwitcher;
	private LinearLayout backLayout;
	private RecyclerView historyList;//适配器不是继承Adapter而是RecycleviewAdapter
	private SpeedTestHistoryAdapter historyAdapter;
	/**
	 * The same list object is handed to the adapter in setupList, so updateView must clear and
	 * refill it rather than replace it.
	 */
	private List<ProductInfo> historyItems;
	private TextView reloadText;

	/**
	 * Needs historyList from initViews, and starts the first load once the adapter is attached.
	 */
	private void setupList() {
		historyItems = new ArrayList<ProductInfo>();
		historyAdapter = new SpeedTestHistoryAdapter(this, historyItems);
		historyList.setAdapter(historyAdapter);

		loadHistory();
	}

	@Override
	protected void initViews() {
		reloadText = (TextView) findViewById(R.id.tvReload);
		errorSwitcher = (ViewSwitcher) findViewById(R.id.vsError);
		loadingSwitcher = (ViewSwitcher) findViewById(R.id.vsLoading);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLayout.setOnClickListener(this);
		historyList = (RecyclerView) findViewById(R.id.rvHistoryList);
		historyList.setLayoutManager(new LinearLayoutManager(this));
		reloadText.setOnClickListener(this);
	}

	public void loadHistory() {
		// Every run posts 3 first, then exactly one of 1 or 2. The only exception caught here is
		// JSONException.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					EventBus.getDefault().post(new TaggedValue(3, null));
					List<ProductInfo> productHistory = AdConfigParser
							.getSpeedTestHistory(DeviceInfo.imei);
					// A null or empty result is treated the same as a failure, which shows the
					// error view with its reload text.
					if (productHistory != null && productHistory.size() > 0) {
						EventBus.getDefault().post(
								new TaggedValue(1, productHistory));
					} else {
						EventBus.getDefault().post(new TaggedValue(2, null));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new TaggedValue(2, null));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tvReload:
			loadHistory();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before setupList starts the first load ensures the subscriber is in place
		// for the first event.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_speed_test_histoty);

		StatusBarTinter tinter = new StatusBarTinter(this);
		tinter.setTintEnabled(true);
		tinter.setTintResource(R.color.bg_main_color);

		initViews();
		setupList();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsReporter.reportEvent(this, "SPEED_TEST_HISTORY_PAGE_SHOW");
	}
	
	/**
	 * Child 0 of each switcher is the normal view. Child 1 is the error view in errorSwitcher and
	 * the loading view in loadingSwitcher, so code 3 shows loading, code 2 shows the error and
	 * code 1 shows the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateView(TaggedValue tag) {
		if (tag.getCode() == 1) {
			errorSwitcher.setDisplayedChild(0);
			loadingSwitcher.setDisplayedChild(0);
			RecyclerView.Adapter adapter = historyList.getAdapter();
			// With no adapter, the list is left unchanged after the switchers reset.
			if (adapter == null)
				return;
			try{
				if (historyItems != null) {
					historyItems.clear();
					// Code 1 is only posted with a non-empty list, so the cast and addAll get real
					// data. Any exception here is ignored.
					List<ProductInfo> productList = (List<ProductInfo>) tag.getValue();
					historyItems.addAll(productList);
				}
				adapter.notifyDataSetChanged();
			}catch(Exception e){
				
			}
		}
		
		if(tag.getCode() == 2){
			errorSwitcher.setDisplayedChild(1);
			loadingSwitcher.setDisplayedChild(0);
		}
		
		if(tag.getCode() == 3){
			errorSwitcher.setDisplayedChild(0);
			loadingSwitcher.setDisplayedChild(1);
		}
	}
}
