/*
 * Displays a game catalog. onCreate builds the views with a spinning placeholder, creates the
 * main-thread handler, then starts a thread that fetches and parses the game list into loadedInfos
 * and posts loadDataMessage. The handler hides the placeholder and splits the list by numeric
 * category, starting at 0. Category 0 fills the banner ViewPager and starts its 3 s auto-scroll,
 * category 1 adds a horizontal row backed by ConsoleGameAdapter, and each higher category adds a
 * row backed by GameRecycleAdapter with a title border. onDestroy cancels the handler's pending
 * work.
 */
package com.mivinex.wifiplus.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.info.GameInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.ConsoleGameAdapter;
import unnamed.FixedDurationScroller;
import unnamed.GameParser;
import unnamed.GamePageTransformer;
import unnamed.GamePagerAdapter;
import unnamed.GameRecycleAdapter;
import unnamed.ServerApi;

public class GameActivity extends Activity {

	private ImageView backImage;
	private RelativeLayout gameLayout;
	private ViewPager viewPager;
	private GamePagerAdapter adapter;
	private ScrollView scrollView;
	private LinearLayout scrollLinear;
	private RelativeLayout bgAnimationLayout;
	private View bgAnimationImage;

	/**
	 * The what code that the loader thread posts once loadedInfos has been filled.
	 */
	public final int loadDataMessage = 101;

	private List<GameInfo> bannerInfos = new ArrayList<GameInfo>();
	private List<GameInfo> topInfos = new ArrayList<GameInfo>();
	private List<GameInfo> middleInfos = new ArrayList<GameInfo>();
	/**
	 * Written by the loader thread, then consumed item by item by groupByCategory on the main
	 * thread.
	 */
	private List<GameInfo> loadedInfos = new LinkedList<GameInfo>();
	private int currentIndex = 0;
	/**
	 * Counts auto-scroll ticks; its remainder by the banner count gives the target page.
	 */
	private int autoScrollPage = 0;

	private List<GameInfo> singleCategoryInfos = new ArrayList<GameInfo>();
	private List<GameInfo> categoryInfos = new ArrayList<GameInfo>();
	private List<GameInfo> listInfos = new ArrayList<GameInfo>();

	private Handler handler;

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case loadDataMessage:
					stopBgAnimation();
					gameLayout.setVisibility(View.VISIBLE);
					// groupByCategory removes items as it groups them, so loadedInfos is empty
					// afterward.
					groupByCategory(loadedInfos);
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * 按照不同的类别分类
	 * 
	 * @param list
	 */
	private void groupByCategory(List<GameInfo> list) {

		// Each outer pass scans for the current category and moves every match into group. After
		// each removal the scan restarts with a fresh iterator, since the old one is no longer
		// valid after the list changes. The category number then rises by one, and the loop ends
		// when the list is empty. Example: categories [2, 0, 2] give a row for 0, an empty pass
		// for 1, then one row holding both 2s, so rows follow category order, not list order.
		int category = 0;
		Iterator<GameInfo> iterator1 = list.iterator();
		while (iterator1.hasNext()) {
			List<GameInfo> group = new ArrayList<GameInfo>();
			Iterator<GameInfo> iterator2 = iterator1;
			while (iterator2.hasNext()) {
				GameInfo g = iterator2.next();
				if (category == g.category) {
					group.add(g);
					list.remove(g);
					iterator2 = list.iterator();
				}
			}
			if (group.size() > 0) {
				addCategory(group);
			}
			iterator1 = list.iterator();
			// Clearing does not touch the shown rows, because addCategory copies the items into
			// bannerInfos or into a new list.
			group.clear();
			category++;
		}
	}

	private void initViews() {
		backImage = (ImageView) this.findViewById(R.id.game_back);
		gameLayout = (RelativeLayout) this.findViewById(R.id.game_layout);

		viewPager = (ViewPager) this.findViewById(R.id.game_viewpager);
		adapter = new GamePagerAdapter(this, bannerInfos);
		viewPager.setAdapter(adapter);

		// Page transformers need API 11 or later; older devices keep the default slide.
		if (Build.VERSION.SDK_INT >= 11) {
			viewPager.setPageTransformer(false, new GamePageTransformer());
		}

		// Reflection swaps ViewPager's private mScroller for a FixedDurationScroller so that page
		// changes take 300 ms; if the field is missing or inaccessible, the exception is ignored
		// and the default scroller stays.
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedDurationScroller scroller = new FixedDurationScroller(
					viewPager.getContext(), new AccelerateInterpolator());
			mScroller.set(viewPager, scroller);
			scroller.setDuration(300);
		} catch (Exception e) {
		}

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});

		scrollView = (ScrollView) this.findViewById(R.id.game_scroll);
		scrollLinear = (LinearLayout) this
				.findViewById(R.id.game_scroll_linear);
		bgAnimationLayout = (RelativeLayout) findViewById(R.id.bg_animation);
		bgAnimationImage = findViewById(R.id.bg_animation_image);
		startBgAnimation();

	}

	private void addCategory(List<GameInfo> listInfo) {
		// The first item's category decides the row type; groupByCategory only passes non-empty
		// lists holding a single category.
		if (listInfo.get(0).category == 0) {
			bannerInfos.addAll(listInfo);
			adapter.notifyDataSetChanged();
			// Reached once per grouping, and the timer only starts when there are two or more
			// banners.
			startBannerAutoScroll();
		} else if (listInfo.get(0).category == 1) {

			List<GameInfo> tmpList = new ArrayList<GameInfo>();
			tmpList.addAll(listInfo);

			addSingleCategoryView(tmpList);
		} else {

			List<GameInfo> tmpList = new ArrayList<GameInfo>();
			tmpList.addAll(listInfo);
			addCategoryView(tmpList);
		}
	}

	private void loadGameData() {
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread; the parsed items are added to loadedInfos before the
				// message is sent, so the handler sees the full list.
				String result = ServerApi.fetchGameList();
				List<GameInfo> list = GameParser.parseGameList(result);
				loadedInfos.addAll(list);
				handler.sendEmptyMessage(loadDataMessage);
			}
		}.start();

	}

	private void addSingleCategoryView(List<GameInfo> listInfo) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater
				.from(GameActivity.this).inflate(
						R.layout.single_game_category, scrollLinear, false);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.game_category_title);
		RecyclerView recycleView = (RecyclerView) linearLayout
				.findViewById(R.id.game_category_recycle);
		ConsoleGameAdapter consoleGameAdapter = new ConsoleGameAdapter(
				GameActivity.this, listInfo);
		recycleView.setAdapter(consoleGameAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				GameActivity.this, LinearLayoutManager.HORIZONTAL, false);
		recycleView.setLayoutManager(linearLayoutManager);
		textView.setText(listInfo.get(0).categoryName);
		scrollLinear.addView(linearLayout);
	}

	private void startBannerAutoScroll() {

		if (bannerInfos.size() > 1) {
			// Trace with 3 banners: ticks use autoScrollPage 0, 1, 2, 3 and so reach pages 0, 1,
			// 2, 0. When the current page is the last one, the jump to the wrapped page is made
			// without animation.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (viewPager.getCurrentItem() == bannerInfos.size() - 1) {
						viewPager.setCurrentItem(autoScrollPage
								% bannerInfos.size(), false);
					} else {
						viewPager.setCurrentItem(autoScrollPage
								% bannerInfos.size());
					}
					autoScrollPage++;
					// A list that loads after the screen was left starts no endless scroll.
					if (!isFinishing())
						handler.postDelayed(this, 3000);
				}
			}, 3000);

		}
	}

	private void addCategoryView(List<GameInfo> listInfo) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater
				.from(GameActivity.this).inflate(
						R.layout.single_game_category, scrollLinear, false);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.game_category_title);
		RecyclerView recycleView = (RecyclerView) linearLayout
				.findViewById(R.id.game_category_recycle);
		GameRecycleAdapter gameItemAdapter = new GameRecycleAdapter(
				GameActivity.this, listInfo);
		recycleView.setAdapter(gameItemAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				GameActivity.this, LinearLayoutManager.HORIZONTAL, false);
		recycleView.setLayoutManager(linearLayoutManager);
		ImageView titleBorder = (ImageView) linearLayout
				.findViewById(R.id.game_title_border);
		titleBorder.setImageDrawable(getResources().getDrawable(
				randomTitleBorder()));
		textView.setText(listInfo.get(0).categoryName);
		scrollLinear.addView(linearLayout);
	}

	private int randomTitleBorder() {
		// Math.random() is below 1, so index is 0 to 4 and always falls inside the five-entry
		// array.
		int index = (int) (Math.random() * 5);
		int[] drawableIds = { R.drawable.img_news_default,R.drawable.img_news_default,R.drawable.img_news_default,R.drawable.img_news_default,R.drawable.img_news_default};
		return drawableIds[index];
	}

	private void startBgAnimation() {
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		bgAnimationImage.startAnimation(animation);
	}

	private void stopBgAnimation() {
		// Called when data arrives; it stops the spinner and removes its layout.
		bgAnimationImage.clearAnimation();
		bgAnimationLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_main);
		// initViews runs first because the handler touches gameLayout and the placeholder, and
		// initHandler runs before loadGameData so the thread never posts to a null handler.
		initViews();
		initHandler();
		loadGameData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the banner's self-reposting auto scroll.
		handler.removeCallbacksAndMessages(null);
	}
}
