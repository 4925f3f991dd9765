/*
 * Shows the entries of the static ads list as swipeable image pages, opening a web page or
 * starting a download when a page is tapped. onCreate runs initViews first, then populateAds, so
 * the pager and arrow views exist before pages are built from them. populateAds builds pageViews
 * once, and PictureAdapter then serves those views by position. Arrow visibility is kept in step
 * by the page-change listener. The activity finishes when the list is empty, when the first entry
 * has no icon, when populating throws, when Close is tapped, or when the Home key is pressed.
 */
package com.mivinex.wifiplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppEntry;
import unnamed.DeviceInfo;
import unnamed.DisplayUtils;
import unnamed.HotDownloadHelper;
import unnamed.StatisticsReporter;

public class RecommendPictureActivity extends MyActivity implements View.OnClickListener
{

	private ViewPager adPager;
	private PictureAdapter pagerAdapter;
	private Button closeButton;

	/**
	 * Page views in the same order as ads, indexed by PictureAdapter's position argument.
	 */
	public List<ImageView> pageViews = new ArrayList<ImageView>();
	/**
	 * Static so it can be filled before the activity starts; it is read only in populateAds and
	 * getCount.
	 */
	public static List<AppEntry> ads = new ArrayList<AppEntry>();
	private ImageView leftArrow;
	private ImageView rightArrow;
	public static AppEntry placeholderAd = new AppEntry();

	public static synchronized void setDailyRecommendShown(Context context,
														   boolean shown)
	{
		// commit() writes synchronously, so the flag is on disk once this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
						 .putBoolean("DAILY_RECOMMEND_SHOW_FLAG", shown)
						 .commit();
	}

	/**
	 * 根据推荐列表生成图片页
	 */
	private void populateAds()
	{
		try {
			// 更新界面
			if (ads.size() > 0) {
				// Cleared first so a second call does not append duplicate pages to those already
				// built.
				pageViews.clear();
				for (int i = 0; i < ads.size(); i ++) {
					final AppEntry ad = ads.get(i);

					// 广告项目显示
					ImageView pageView = new ImageView(activity);
					if (ad.icon != null) {
						pageView.setImageDrawable(ad.icon);
						// Only the first icon sizes the pager, keeping its aspect ratio across
						// screen width less 35dp. Example: a 600x300 icon, screenWidth 1080 and
						// 35dp = 105px give imageWidth 975 and height 300*975/600 = 487.
						if (i == 0) {
							int intrinsicWidth = ad.icon.getIntrinsicWidth();
							int intrinsicHeight = ad.icon.getIntrinsicHeight();
							int imageWidth = DeviceInfo.screenWidth - DisplayUtils.dpToPx(activity, 35.0F);
							int newImageHeight = intrinsicHeight * imageWidth / intrinsicWidth;
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT, newImageHeight);
							lp.setMargins(0, DisplayUtils.dpToPx(activity, 5), 0, 0);
							adPager.setLayoutParams(lp);
						}
					} else {
						// The first entry must have a loaded icon, because it sets the pager
						// height; without one the activity closes and no further pages are built.
						if(i == 0){
							finish();
							break;
						}
						// Later entries without an icon load their image asynchronously from
						// ad.tag into the page view.
						Picasso.with(activity).load(ad.tag).into(pageView);
					}
					pageView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							StatisticsReporter.reportAdEvent(ad.versionCode, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_RECOMMEND_WEB);
							StatisticsReporter.reportAdOperation(activity, ad.versionCode, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_RECOMMEND_WEB);
							// Normal entries open a WebQQActivity with the entry's title, URL,
							// type 9 and ad id; every other mode starts a direct download.
							if (ad.mode == AppEntry.TYPE_NORMAL) {
								Intent intent = new Intent(activity,
														   WebQQActivity.class);
								intent.putExtra("TITLE",
												ad.name);
								intent.putExtra("URL",
												ad.url);
								intent.putExtra("TYPE",
												9);
								intent.putExtra("ADVID",
												ad.versionCode);
								startActivity(intent);
							} else {
								HotDownloadHelper.startHotDownload(activity, ad,
																   OptType.ADV_TYPE_RECOMMEND_WEB,
																   9);
							}
						}
					});
					pageViews.add(pageView);

					// A show event is reported here only for special-mode entries.
					if (ad.mode == AppEntry.TYPE_SPECIAL) {
						StatisticsReporter.reportAdEvent(ad.versionCode, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_RECOMMEND_WEB);
						StatisticsReporter.reportAdOperation(activity, ad.versionCode, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_RECOMMEND_WEB);
					}
				}
				// The first page is shown initially, so the left arrow stays hidden and the right
				// one appears only when there is a second page.
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.GONE);
				if (pageViews.size() > 1) {
					rightArrow.setVisibility(View.VISIBLE);
				}
				pagerAdapter = new PictureAdapter();
				adPager.setAdapter(pagerAdapter);

				setDailyRecommendShown(activity, true);
			} else {
				finish();
			}
		} catch (Exception e) {
			activity.finish();
		}
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		adPager = (ViewPager) findViewById(R.id.viewpager_ad);
		adPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Arrows are hidden at either end so the user cannot step past the first or last
				// page; with one page only position 0 is reached, so both stay hidden.
				if (position == 0) {
					// 第一页隐藏左箭头
					leftArrow.setVisibility(View.GONE);
					if (pageViews.size() > 1) {
						rightArrow.setVisibility(View.VISIBLE);
					}
				} else if (position == pageViews.size() - 1) {
					// 最后一页隐藏右箭头
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.GONE);
				} else {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
		});
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.finish();
			}
		});

		leftArrow = (ImageView) findViewById(R.id.img_arrow_left);
		leftArrow.setOnClickListener(this);
		rightArrow = (ImageView) findViewById(R.id.img_arrow_right);
		rightArrow.setOnClickListener(this);
	}

	/**
	 * Finishes the activity when the system closes dialogs because Home was pressed. Recent-apps
	 * presses are recognised but ignored.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver()
	{
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (SYSTEM_HOME_KEY.equals(reason)) {
					// home key pressed
					activity.finish();
				} else if (SYSTEM_RECENT_APPS.equals(reason)) {
					// long press home key or activity switch

				}
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.img_arrow_left:
				// ViewPager clamps the index to the valid page range, so stepping past an end just
				// stays put.
				int index = adPager.getCurrentItem() - 1;
				adPager.setCurrentItem(index, true);
				break;
			case R.id.img_arrow_right:
				index = adPager.getCurrentItem() + 1;
				adPager.setCurrentItem(index, true);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recommend_picture);
		initViews();
		populateAds();
		// Registered after the pages are built; onDestroy unregisters it and swallows any failure.
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		StatisticsReporter.reportEvent(activity, "WIFI_DAILY_RECOMMEND_SHOW");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try {
			unregisterReceiver(homeKeyReceiver);
		} catch (Exception e) {

		}
	}

	class PictureAdapter extends PagerAdapter
	{

		/**
		 * 返回页卡的数量
		 */
		@Override
		public int getCount()
		{
			return ads.size();
		}

		/**
		 * 判断view和object的对应关系
		 */
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key, so identity comparison
			// suffices.
			return view == object;
		}

		/**
		 * 从position位置移除一个view
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the cached view only; the view stays in pageViews and is added again when
			// the page comes back.
			container.removeView(pageViews.get(position));
		}

		/**
		 * position返回一个view
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			try {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			} catch (Exception e) {
				return super.instantiateItem(container, position);
			}
		}
	}

}
