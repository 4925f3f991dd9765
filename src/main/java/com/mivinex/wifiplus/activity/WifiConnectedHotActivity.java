/*
 * Runs the screen shown once Wi-Fi is connected. It plays a timer-driven 0–100% connect progress
 * with four staged loading rows, and it fills cards with news, a live item, hot apps, banners,
 * wallpapers, a video and ad slots. onCreate binds the views, starts every content load, shows the
 * network name and then starts the animation chain: startConnectAnimation, then the progress ticks
 * in handleActivityMessage, then hideLoadingLayout, showAdLayout and slideContentBack. Content
 * arrives off the main thread. loadServerContent writes the list fields and posts messages 1 and 5
 * to contentHandler, which draws the cards on the main thread. The wallpaper and video loaders
 * post their own view work with runOnUiThread. isConnecting is true only while the progress ticks
 * run, and the back key is refused during that time.
 */
package com.mivinex.wifiplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlara.customize.AdManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.LogoActivity;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.MyApplication;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;
import com.mivinex.wifiplus.view.InfiniteLoopViewPager;
import com.mivinex.wifiplus.view.MyScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LogoAdManager;
import unnamed.DeviceInfo;
import unnamed.StatisticsReporter;
import unnamed.CommonUtils;
import unnamed.WifiHelper;
import unnamed.BannerPagerAdapter;
import unnamed.BookPagerAdapter;
import unnamed.BackgroundExecutor;
import unnamed.WifiSpeedFragment;
import unnamed.AppEntry;
import unnamed.AccountInfo;
import unnamed.SortableRecord;
import unnamed.ProfileRecord;
import unnamed.ContactInfo;
import unnamed.DataLoadCallback;
import unnamed.CompletionListener;
import unnamed.HotDownloadHelper;
import unnamed.HotRecommendBanner;
import unnamed.HotRecommendAdView;
import unnamed.WifiOptimizeHelper;
import unnamed.BeautyListLoader;
import unnamed.VideoListLoader;
import unnamed.AdConfigParser;
import unnamed.HotAdLoader;
import unnamed.DisplayUtils;
import unnamed.StatusBarTinter;
import unnamed.ToastUtil;
import unnamed.CenteredImageSpan;

/**
 * Implements CompletionListener so that the banner built in loadHotAdList can call onComplete.
 * activity, handler and handleActivityMessage are not declared here, so they come from MyActivity.
 */
public class WifiConnectedHotActivity extends MyActivity implements CompletionListener
{
	public static final String TAG = WifiConnectedHotActivity.class.getSimpleName();

	/**
	 * Per-stage bounds for the pause points. Stage i pauses when the counter reaches a value that
	 * CommonUtils.randomInt draws from progressMinPoints[i] and progressMaxPoints[i]. Each range
	 * keeps the counter before the increment inside band i+1 (band = counter / 20), and that band
	 * picks which loading row advances. Moving a bound across a multiple of 20 changes which row,
	 * if any, switches at that pause.
	 */
	private static final int[] progressMinPoints = { 22, 58, 76, 96 };
	private static final int[] progressMaxPoints = { 25, 59, 80, 97 };
	/**
	 * Static, so every instance shares one array. startProgress overwrites every entry before it
	 * posts the first tick.
	 */
	private static int[]       progressStopPoints = { 22, 59, 79, 97 };

	private WifiManager                wifiManager;
	/**
	 * Wraps wifiManager. onCreate builds it before updateWifiInfo, which asks it whether Wi-Fi is
	 * connected.
	 */
	private WifiHelper                 wifiStateChecker;
	private String                     currentWifiSsid;

	private InfiniteLoopViewPager bannerPager;
	private View                  contentView;
	private ProgressBar           connectProgressBar;
	private TextView              connectPercentText;
	private Button                optimizeButton;
	private View                  stateLight;
	private View                  stateLightAlt;
	private RelativeLayout        closeLayout;
	private LinearLayout          youmiAdLayout;
	private LinearLayout          hotAdLayout;

	private LinearLayout                      loadingLayout;
	private LinearLayout                      loadingStep1;
	private LinearLayout                      loadingStep2;
	private LinearLayout                      loadingStep3;
	private LinearLayout                      loadingStep4;
	private ImageView                         loadingBar1;
	private ImageView                         loadingBar2;
	private ImageView                         loadingBar3;
	private ImageView                         loadingBar4;

	private LinearLayout                      newsLayout;
	private LinearLayout                      newsContainer;
	private TextView                          newsMoreButton;
	private LinearLayout                      newsChangeLayout;
	private TextView                          newsChangeButton;
	private TextView                          newsFooterMoreButton;
	/**
	 * Written once by the worker thread in loadServerContent, with promoted entries already
	 * inserted and marked viewType Integer.MAX_VALUE. rotateNewsItems reorders it in place, and
	 * showNewsList reads it on the main thread.
	 */
	private List<ProfileRecord> newsItems;
	private List<ProfileRecord> girlItems;

	private LinearLayout              liveLayout;
	private TextView                  liveTitleText;
	private TextView liveMoreButton;
	/**
	 * Holds at most one entry, the first promoted item that has imageUrls. liveTargetUrl is that
	 * same item's url, and the more button and onComplete both open it.
	 */
	private List<ProfileRecord> liveItems;
	private String                    liveTargetUrl;

	private LinearLayout              adLayout;
	private LinearLayout              bookLayout;
	private LinearLayout              bookIndicatorLayout;
	private InfiniteLoopViewPager               bookPager;
	private List<SortableRecord> bookItems;
	private TextView                  bookMoreButton;
	private String                    bookMoreUrl;
	private LinearLayout              appLayout;
	private LinearLayout              appItemsContainer;
	/**
	 * Set from the hot ad callback in loadServerContent. showAppList shows at most seven of these
	 * entries.
	 */
	private List<AppEntry>   appItems;
	private TextView                  appMoreButton;
	private String                    appMoreUrl;
	private TextView                  wifiNameText;
	private TextView                  wifiPercentText;
	/**
	 * Only entries whose uid is 31 or 32 are kept here; showBanner reports each of them
	 * differently.
	 */
	private List<AppEntry>   bannerItems;
	private int                       connectType;
	/**
	 * Percent shown by the progress bar. startProgress resets it to 0, and each msgProgress tick
	 * shows it and then adds one, until it shows 100.
	 */
	private int progressCounter;
	/**
	 * One indicator per page of four books, rebuilt by showBookList and recoloured as the book
	 * pager scrolls.
	 */
	ImageView[]                       bookIndicators;

	/**
	 * what code for the progress ticks that go through handler. contentHandler's message 1 uses
	 * the same number, but the two handlers never share messages.
	 */
	private final int         msgProgress     = 1;
	/**
	 * True from startProgress until the tick that shows 100%; onKeyDown uses it to refuse the back
	 * key.
	 */
	private boolean           isConnecting    = false;
	private int               adPosition      = 0;

	/**
	 * Created with no Looper while the activity is constructed, so it runs messages on the main
	 * thread. The worker thread in loadServerContent therefore draws cards by posting to it and
	 * never touches views itself. Code 1 draws every list card, 3 redraws the news list only, and
	 * 5 draws the banner.
	 */
	private Handler contentHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			switch (message.what)
			{
				// Each show method checks its own list and leaves its card hidden when the list is
				// null or empty, so one message can safely draw whatever did load.
				case 1:
					showNewsList(connectType);
					showLiveItem(connectType);
					showAppList();
					showBookList();
					break;
				case 3:
					showNewsList(connectType);
					break;
				case 5:
					showBanner();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * onCreate calls this after setContentView, so every findViewById here resolves against
	 * activity_wifi_hot_recommend. It also runs before loadContent, which matters for the hide
	 * calls at the end.
	 */
	@Override
	protected void initViews()
	{
		super.initViews();

		// Assigned before the binders run, because the change button bound in bindNewsViews
		// scrolls this view back to the top.
		scrollView = (MyScrollView) findViewById(R.id.wifi_hot_scrollview);

		bindMainViews();
		bindLoadingViews();
		bindNewsViews();
		bindLiveViews();
		bindAppViews();
		bindBookViews();
		// The girl and video sections start hidden, and only loadGirlWallpapers and loadVideo show
		// them. onCreate runs loadContent after initViews, so a load that finishes cannot be
		// hidden again by these two calls.
		hideGirlViews();
		hideVideoViews();
	}

	private MyScrollView scrollView;

	/**
	 * 显示女生视频,视频使用一个图片,视频url是图片的点击跳转链接
	 */
	private void loadVideo(final int type)
	{
		// The loader runs on the shared background executor, and its callback may arrive off the
		// main thread. All view work therefore goes through runOnUiThread. onError does nothing,
		// so a failed load leaves the video section hidden.
		BackgroundExecutor.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				VideoListLoader.getInstance().loadVideos(11, new DataLoadCallback()
						{
							@Override
							public void onDataLoaded(int code, final List list)
							{
								// A null or empty list leaves the section as hideVideoViews left
								// it.
								if (list != null && list.size() > 0)
								{
									activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												int size = list.size();
												// Type 1, from a change click, picks a random start
												// from 0 to 9, and type 0 always takes the first
												// video. The modulo keeps the index in range: with 4
												// videos and position 7 it selects index 7 % 4 = 3.
												int position = type == 1 ? new Random().nextInt(10) : 0;
												findViewById(R.id.layout_connect_video).setVisibility(View.VISIBLE);

												final ContactInfo video = (ContactInfo) list.get((position + 0) % size);
												ImageView videoIcon = (ImageView) findViewById(R.id.img_video_icon);
												// The cover image is loaded from getEmail(), and the
												// click opens VideoActivity with getPhone() as its
												// url extra. Both come from the same ContactInfo.
												Picasso.with(activity).load(video.getEmail()).placeholder(R.drawable.img_news_default).into(videoIcon);

												videoIcon.setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															StatisticsReporter.reportEvent(getApplicationContext(), "CONNECT_VIDEO_PLAY_CLICK");
															activity.startActivity(new Intent(activity, VideoActivity.class).putExtra("url", video.getPhone()));
														}
													});

												// The change button is shown and rebound on every
												// successful load, and each press reloads with a
												// random start.
												findViewById(R.id.tv_girl_video_change).setVisibility(View.VISIBLE);
												findViewById(R.id.tv_girl_video_change).setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															loadVideo(1);
														}
													});

												findViewById(R.id.video_more).setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															StatisticsReporter.reportEvent(getApplicationContext(), "CONNECT_VIDEO_MORE_CLICK");
															startActivity(new Intent(activity, SurfingActivity.class).putExtra("video", 40));
														}
													});
											}
										});
								}
							}

							@Override
							public void onError(String msg)
							{ }
						});
			}
		});

	}

	/**
	 * Same executor and runOnUiThread pattern as loadVideo. The list must hold more than three
	 * entries, so the three picked indices are always distinct. Each tile is (screen width − 32
	 * dp) / 3 wide: 1080 px at density 3 gives (1080 − 96) / 3 = 328 px.
	 */
	private void loadGirlWallpapers(final int type)
	{
		BackgroundExecutor.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				BeautyListLoader.getInstance().loadBeauties(0, new DataLoadCallback()
						{
							@Override
							public void onDataLoaded(int code, final List list)
							{
								if (list != null && list.size() > 3)
								{
									activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												int size = list.size();
												int position = type == 1 ? new Random().nextInt(10) : 0;
												findViewById(R.id.layout_connect_girl).setVisibility(View.VISIBLE);
												int width = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 32.0F)) / 3;
												// Indices wrap through the list: with 5 wallpapers
												// and position 4 the tiles show entries 4, 0 and 1.
												AccountInfo wallpaper1 = (AccountInfo) list.get((position + 0) % size);
												AccountInfo wallpaper2 = (AccountInfo) list.get((position + 1) % size);
												AccountInfo wallpaper3 = (AccountInfo) list.get((position + 2) % size);
												ImageView img1 = (ImageView) findViewById(R.id.img_wall_paper_left);
												DisplayUtils.resizeByRatio(img1, width, 0.75f);
												ImageView img2 = (ImageView) findViewById(R.id.img_wall_paper_center);
												DisplayUtils.resizeByRatio(img2, width, 0.75f);
												ImageView img3 = (ImageView) findViewById(R.id.img_wall_paper_right);
												DisplayUtils.resizeByRatio(img3, width, 0.75f);
												Picasso.with(activity).load(wallpaper1.getPicUrl()).placeholder(R.drawable.img_news_default).into(img1);
												Picasso.with(activity).load(wallpaper2.getPicUrl()).placeholder(R.drawable.img_news_default).into(img2);
												Picasso.with(activity).load(wallpaper3.getPicUrl()).placeholder(R.drawable.img_news_default).into(img3);

												findViewById(R.id.tv_girl_video_change).setVisibility(View.VISIBLE);
												findViewById(R.id.tv_girl_video_change).setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															loadVideo(1);
														}
													});
												findViewById(R.id.girl_more).setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															StatisticsReporter.reportEvent(getApplicationContext(), "CONNECT_GIRL_MORE_CLICK");
															startActivity(new Intent(activity, SurfingActivity.class));
														}
													});
											}
										});
								}
							}

							@Override
							public void onError(String msg)
							{ }
						});
			}
		});
	}

	private void loadYoumiAd()
	{

		// The slot type is read from the JSON in the adv_platform property under the key hot. 1
		// loads hot recommend items, 2 loads a content ad, and any other value leaves
		// youmiAdLayout empty.
		int type = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "hot");
		if (type == 1)
		{
			HotRecommendAdView hotRecommendAdView = new HotRecommendAdView(activity, 5, 4);
			hotRecommendAdView.fetchHotItems(activity, new HotRecommendAdView.AdEventListener()
				{

					@Override
					public void onDownloadClicked()
					{
						StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_AD_RECOMMEND_CLICK");
					}

					@Override
					public void onViewReady(View view)
					{
						if (view != null)
						{
							// removeAllViews before addView keeps a single ad view in the slot if
							// the view is delivered again.
							youmiAdLayout.removeAllViews();
							youmiAdLayout.addView(view);
						}
					}
				});
		}

		if (type == 2)
		{
			HotRecommendAdView contentAdView = new HotRecommendAdView(activity);
			contentAdView.loadContentAd(activity, new HotRecommendAdView.AdEventListener()
				{

					@Override
					public void onDownloadClicked()
					{
						StatisticsReporter.reportEvent(activity, "FREE_OPTIMIZE_AD_RECOMMEND_CLICK");
					}

					@Override
					public void onViewReady(View contentView)
					{
						youmiAdLayout.removeAllViews();
						youmiAdLayout.addView(contentView);
					}
				});

		}
	}

	/**
	 * The hot banner slot gets a height of screen width / 2.4, truncated to int: a 1080 px wide
	 * screen gives 450 px.
	 */
	private void bindLiveViews()
	{
		liveLayout = (LinearLayout) findViewById(R.id.layout_live);
		hotAdLayout = (LinearLayout) findViewById(R.id.layout_wifi_connect_hot);
		ViewGroup.LayoutParams layoutParams = hotAdLayout.getLayoutParams();
		layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.4);
		hotAdLayout.setLayoutParams(layoutParams);
		liveTitleText = (TextView) liveLayout.findViewById(R.id.tv_live_title);
		liveMoreButton = (TextView) liveLayout.findViewById(R.id.live_more);
	}

	/**
	 * Only the first live item is used. When liveItems is empty the card stays hidden and no hot
	 * banner is built, so onComplete cannot be reached from that banner either.
	 */
	private void showLiveItem(int type)
	{
		if (liveItems != null && liveItems.size() > 0)
		{
			liveLayout.setVisibility(View.VISIBLE);
			final ProfileRecord item = liveItems.get(0);
			liveTitleText.setText(item.title);
			liveMoreButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// liveTargetUrl equals item.url for this item, because loadServerContent
						// sets both from the same promoted entry.
						openWebPage((int) item.id, item.title, liveTargetUrl, 0, false);
					}
				});
			List<String> urls = new ArrayList<String>();
			// imageUrls holds pipe-separated URLs. The pipe is escaped because split takes a regex
			// and a bare | would match the empty string between every character. The emptiness
			// check matters because "".split returns one empty string, which would pass a blank
			// URL; in that case path is used instead.
			if (item.imageUrls != null && !item.imageUrls.isEmpty()) {
				String[] array = item.imageUrls.split("\\|");
				for (int i = 0; i < array.length; i++) {
					urls.add(array[i]);
				}
			} else {
				urls.add(item.imageUrl);
			}
			// The list is always non-empty here, holding either the split parts or the single
			// imageUrl.
			loadHotAdList(urls);
		}
	}

	/**
	 * All web navigation in this screen goes through this method. It packs the arguments under the
	 * keys TITLE, URL, ADVID, TYPE and showAd. Ordinary news opens with type 4 and showAd true,
	 * promoted news with type 4 and showAd false, and the live, app, book and girl links with 0
	 * and false.
	 */
	private void openWebPage(int advId, String host, String url, int type, boolean showAd)
	{
		Intent intent = new Intent(activity, WebQQActivity.class);
		intent.putExtra("TITLE", host);
		intent.putExtra("URL", url);
		intent.putExtra("ADVID", advId);
		intent.putExtra("TYPE", type);
		intent.putExtra("showAd", showAd);
		startActivity(intent);
	}

	private void loadHotAdList(final List<String> list)
	{
		// Passes this activity as the banner's CompletionListener, which ties the banner to
		// onComplete.
		new HotRecommendBanner(activity, this).showImages(activity,list, new HotRecommendBanner.ViewReadyListener()
			{
				@Override
				public void onViewReady(View view)
				{
					// The show event is reported only when a non-null view arrives, so a banner
					// that fails to build is neither added nor counted.
					if (view != null)
					{
						hotAdLayout.removeAllViews();
						hotAdLayout.addView(view);
						StatisticsReporter.reportEvent(activity, "SIGNIN_AD_RECOMMEND_SHOW");
					}
				}
			});
	}

	/**
	 * Rebuilds the whole list on every call. removeAllViews runs first, so a redraw after
	 * rotateNewsItems does not duplicate rows. Items that fail hasRequiredFields, or whose
	 * viewType matches no case, are skipped without a row. The girl row is appended after the news
	 * rows on every call.
	 */
	private void showNewsList(int type)
	{
		if (newsItems != null && newsItems.size() > 0)
		{
			newsLayout.setVisibility(View.VISIBLE);
			newsChangeLayout.setVisibility(View.VISIBLE);
			newsContainer.removeAllViews();
			for (int i = 0; i < newsItems.size(); i++)
			{
				final ProfileRecord item = newsItems.get(i);
				if (item.hasRequiredFields(item))
				{
					// Three thumbnails fit across the row: 1080 px at density 3 gives (1080 − 120)
					// / 3 = 320 px. Every case sized with this width uses the ratio 0.75.
					int imageWidth = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(this, 40.0F)) / 3;
					switch (item.viewType)
					{
						// Mode 0 shows the promo label, source and date. Mode 1 shows source and
						// date and leaves the promo label at its layout default.
						case 0:
						{
							View view = LayoutInflater.from(this).inflate(R.layout.item_wifi_news, null);
							TextView contentText = (TextView) view.findViewById(R.id.item_news_content);
							TextView promoText = (TextView) view.findViewById(R.id.item_news_tuiguang);
							TextView sourceText = (TextView) view.findViewById(R.id.item_news_source);
							((TextView) view.findViewById(R.id.item_news_date)).setText(item.date);
							promoText.setVisibility(View.VISIBLE);
							sourceText.setText(item.source);
							ImageView imageView = (ImageView) view.findViewById(R.id.item_news_img);
							contentText.setText(item.title);
							DisplayUtils.resizeByRatio(imageView, imageWidth, 0.75F);
							Picasso.with(activity).load(item.imageUrl).placeholder(R.drawable.img_news_default).into(imageView);
							view.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// The click event name depends on item.type: 1 and 2 each
										// report their own event, and any other type reports
										// nothing but still opens the page.
										if (item.type == 1)
										{
											StatisticsReporter.reportEvent(WifiConnectedHotActivity.this, "NEWS_ZAKER_INFO_CLICK");
										}
										else if (item.type == 2)
										{
											StatisticsReporter.reportEvent(WifiConnectedHotActivity.this, "NEWS_EAST_INFO_CLICK");
										}
										openWebPage((int) item.id, item.title, item.url, 4, true);
									}
								});
							newsContainer.addView(view);
							break;
						}
						case 1:
						{
							View view = LayoutInflater.from(this).inflate(R.layout.item_wifi_news, null);
							TextView contentText = (TextView) view.findViewById(R.id.item_news_content);
							ImageView imageView = (ImageView) view.findViewById(R.id.item_news_img);
							TextView dateText = (TextView) view.findViewById(R.id.item_news_date);
							((TextView) view.findViewById(R.id.item_news_source)).setText(item.source);
							DisplayUtils.resizeByRatio(imageView, imageWidth, 0.75F);
							dateText.setText(item.date);
							contentText.setText(item.title);
							Picasso.with(activity).load(item.imageUrl).placeholder(R.drawable.img_news_default).into(imageView);
							view.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (item.type == 1)
										{
											StatisticsReporter.reportEvent(WifiConnectedHotActivity.this, "NEWS_ZAKER_INFO_CLICK");
										}
										else if (item.type == 2)
										{
											StatisticsReporter.reportEvent(WifiConnectedHotActivity.this, "NEWS_EAST_INFO_CLICK");
										}
										openWebPage((int) item.id, item.title, item.url, 4, true);
									}
								});
							newsContainer.addView(view);
							break;
						}
						// Big-picture mode uses its own layout. It shows only the title and one
						// image, with no resizing, date or source.
						case 2:
						{
							View view = LayoutInflater.from(this).inflate(R.layout.item_wifi_news_bigpic, null);
							TextView contentText = (TextView) view.findViewById(R.id.item_news_content);
							ImageView imageView = (ImageView) view.findViewById(R.id.item_news_img);
							contentText.setText(item.title);
							Picasso.with(activity).load(item.imageUrl).placeholder(R.drawable.img_news_default).into(imageView);
							view.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (item.type == 1)
										{
											StatisticsReporter.reportEvent(WifiConnectedHotActivity.this, "NEWS_ZAKER_INFO_CLICK");
										}
										else if (item.type == 2)
										{
											StatisticsReporter.reportEvent(WifiConnectedHotActivity.this, "NEWS_EAST_INFO_CLICK");
										}
										openWebPage((int) item.id, item.title, item.url, 4, true);
									}
								});
							newsContainer.addView(view);
							break;
						}
						case 3:
						{
							View view = LayoutInflater.from(this).inflate(R.layout.item_wifi_hot_news, null);
							// split is called without a null check, so a mode-3 item must carry a
							// non-null imageUrls. With fewer than three parts, the three images
							// are never loaded.
							String[] images = item.imageUrls.split("\\|");
							TextView contentText = (TextView) view.findViewById(R.id.item_news_content);
							ImageView imageLeft = (ImageView) view.findViewById(R.id.news_image_left);
							DisplayUtils.resizeByRatio(imageLeft, imageWidth, 0.75F);
							ImageView imageCenter = (ImageView) view.findViewById(R.id.news_image_center);
							DisplayUtils.resizeByRatio(imageCenter, imageWidth, 0.75F);
							ImageView imageRight = (ImageView) view.findViewById(R.id.news_image_right);
							DisplayUtils.resizeByRatio(imageRight, imageWidth, 0.75F);
							contentText.setText(item.title);
							if (images != null && images.length > 2)
							{
								Picasso.with(activity).load(images[0]).placeholder(R.drawable.img_news_default).into(imageLeft);
								Picasso.with(activity).load(images[1]).placeholder(R.drawable.img_news_default).into(imageCenter);
								Picasso.with(activity).load(images[2]).placeholder(R.drawable.img_news_default).into(imageRight);
							}
							view.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (item.type == 1)
										{
											StatisticsReporter.reportEvent(WifiConnectedHotActivity.this, "NEWS_ZAKER_INFO_CLICK");
										}
										else if (item.type == 2)
										{
											StatisticsReporter.reportEvent(WifiConnectedHotActivity.this, "NEWS_EAST_INFO_CLICK");
										}
										openWebPage((int) item.id, item.title, item.url, 4, true);
									}
								});
							newsContainer.addView(view);
							break;
						}
						case Integer.MAX_VALUE:
						{
							// promoted item
							View view = LayoutInflater.from(this).inflate(R.layout.item_wifi_news, null);
							ImageView imageView = (ImageView) view.findViewById(R.id.item_news_img);
							TextView contentText = (TextView) view.findViewById(R.id.item_news_content);
							TextView promoText = (TextView) view.findViewById(R.id.item_news_tuiguang);
							((TextView) view.findViewById(R.id.item_news_source)).setVisibility(View.GONE);
							((TextView) view.findViewById(R.id.item_news_date)).setText(item.date);
							promoText.setVisibility(View.VISIBLE);
							contentText.setText(item.title);
							DisplayUtils.resizeByRatio(imageView, imageWidth, 0.75F);
							Picasso.with(activity).load(item.imageUrl).placeholder(R.drawable.img_news_default).into(imageView);
							view.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// Each promoted click is reported three ways, all keyed by
										// item.id: a labelled event, an ad record at position 212
										// and a flow record. The page then opens with showAd
										// false.
										StatisticsReporter.reportEventWithLabel(activity, "CONNECT_WIFI_HOT_NEWS_TG_CLICK", String.valueOf(item.id));
										StatisticsReporter.reportAppAdv((int) item.id, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_CONNECT, 212);
										StatisticsReporter.reportFlowWithValues(activity, (int) item.id, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_CONNECT);
										openWebPage((int) item.id, item.title, item.url, 4, false);
									}
								});
							newsContainer.addView(view);
							// Show counts are reported as the row is added, so every showNewsList
							// call, including each change rotation, reports the promoted rows
							// again.
							StatisticsReporter.reportEventWithLabel(activity, "CONNECT_WIFI_HOT_NEWS_TG_SHOW", String.valueOf(item.id));
							StatisticsReporter.reportAppAdv((int) item.id, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_CONNECT, 212);
							StatisticsReporter.reportFlowWithValues(activity, (int) item.id, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_CONNECT);
							break;
						}
						default:
							break;
					}
				}
			}
		}
		// The girl row is appended after the news rows and uses only the first entry. It has the
		// same non-null and three-part rule for imageUrls.
		if (girlItems != null && girlItems.size() > 0)
		{
			final ProfileRecord item = girlItems.get(0);
			View view = LayoutInflater.from(this).inflate(R.layout.item_wifi_hot_girls, null);
			String[] images = item.imageUrls.split("\\|");
			TextView titleText = (TextView) view.findViewById(R.id.item_girls_title);
			ImageView imageLeft = (ImageView) view.findViewById(R.id.girls_image_left);
			ImageView imageCenter = (ImageView) view.findViewById(R.id.girls_image_center);
			ImageView imageRight = (ImageView) view.findViewById(R.id.girls_image_right);
			titleText.setText(item.title);
			if (images != null && images.length > 2)
			{
				Picasso.with(activity).load(images[0]).into(imageLeft);
				Picasso.with(activity).load(images[1]).into(imageCenter);
				Picasso.with(activity).load(images[2]).into(imageRight);
			}
			view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openWebPage((int) item.id, item.title, item.url, 0, false);
					}
				});
			newsContainer.addView(view);
		}
	}

	/**
	 * Wraps the banner adapter in the loop adapter for endless paging. A single banner has nothing
	 * to page to, so auto scroll is turned off for it.
	 */
	private void showBanner()
	{
		if (bannerItems != null && bannerItems.size() > 0)
		{
			bannerPager.setVisibility(View.VISIBLE);
			BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(this, bannerItems);
			InfiniteLoopViewPager.LoopAdapter loopAdapter = new InfiniteLoopViewPager.LoopAdapter(bannerAdapter);
			bannerPager.setInfinateAdapter(loopAdapter);
			if (bannerItems.size() == 1)
			{
				bannerPager.setAutoScroll(false);
			}
			// The height is derived from the full screen width with the ratio 0.2777778.
			DisplayUtils.resizeByRatio(bannerPager, DeviceInfo.screenWidth, 0.2777778F);
			for (int i = 0; i < bannerItems.size(); i++)
			{
				AppEntry banner = bannerItems.get(i);
				// uid 31 reports a labelled show event using versionCode. uid 32 reports ad and
				// flow records keyed by banner.url with type 9 and position 32.
				if (banner.uid == 31)
				{
					StatisticsReporter.reportEventWithLabel(this, "CONNECTED_TOP_BANNER_SHOW", "" + banner.versionCode);
				}
				else if (banner.uid == 32)
				{
					System.out.println("WIFI_CONNECTED_BANNER_SHOW");
					StatisticsReporter.reportAppAdv(banner.url, OptType.OP_TYPE_SHOW, 9, 32);
					StatisticsReporter.reportFlowWithValues(this, banner.url, OptType.OP_TYPE_SHOW, 9);
				}
			}
		}
	}

	private void bindAppViews()
	{
		appLayout = (LinearLayout) findViewById(R.id.layout_app);
		appItemsContainer = (LinearLayout) findViewById(R.id.layout_appItems);
		appMoreButton = (TextView) findViewById(R.id.wifi_hot_app_more);
	}

	/**
	 * Shows at most seven apps: with 10 loaded, rows 0 to 6 are drawn and the rest are ignored.
	 */
	private void showAppList()
	{
		if (appItems != null && appItems.size() > 0)
		{
			appLayout.setVisibility(View.VISIBLE);
			int size = appItems.size() < 7 ? appItems.size() : 7;
			for (int i = 0; i < size; i++)
			{
				View item = LayoutInflater.from(this).inflate(R.layout.item_wifi_hot_app, null);
				final AppEntry app = appItems.get(i);
				// An empty source is replaced with the try-now text and written back onto the
				// entry itself, so the download label always has text.
				if (TextUtils.isEmpty(app.source))
				{
					app.source = getString(R.string.string_activity_connect_try_now);
				}
				ImageView iconView = (ImageView) item.findViewById(R.id.wifi_hot_app_img);
				TextView nameText = (TextView) item.findViewById(R.id.wifi_hot_appname);
				TextView descText = (TextView) item.findViewById(R.id.wifi_hot_appdesc);
				TextView downloadText = (TextView) item.findViewById(R.id.wifi_hot_download);

				nameText.setText(app.label);
				descText.setText(app.developer);
				downloadText.setText(app.source);
				// The icon URL is read from app.category.
				Picasso.with(activity).load(app.category).into(iconView);

				downloadText.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The click is reported, with position −1, before the download starts,
							// so it is counted even if startHotDownload fails.
							StatisticsReporter.reportAppAdv(app.url, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_CONNECT, -1);
							StatisticsReporter.reportFlowWithValues(activity, app.url, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_CONNECT);
							HotDownloadHelper.startHotDownload(activity, app, OptType.ADV_TYPE_CONNECT, 1);
						}
					});
				appItemsContainer.addView(item);
				System.out.println("WIFI_CONNECTED_APP_SHOW");

				// Show records are sent per row as it is added, once for each of the at most seven
				// apps.
				StatisticsReporter.reportAppAdv(app.url, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_CONNECT, -1);
				StatisticsReporter.reportFlowWithValues(activity, app.url, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_CONNECT);
			}
			appMoreButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openWebPage(0, getString(R.string.string_activity_connect_hot_app), appMoreUrl, 0, false);
					}
				});
		}
	}

	/**
	 * Builds the looped book pager, reports a show for each book keyed by position at slot 213,
	 * and adds one page indicator per four books.
	 */
	private void showBookList()
	{
		if (bookItems != null && bookItems.size() > 0)
		{
			bookLayout.setVisibility(View.VISIBLE);
			BookPagerAdapter bookAdapter = new BookPagerAdapter(this, bookItems);
			InfiniteLoopViewPager.LoopAdapter loopAdapter = new InfiniteLoopViewPager.LoopAdapter(bookAdapter);
			bookPager.setAdapter(loopAdapter);
			for (int i = 0; i < bookItems.size(); i++)
			{
				System.out.println("CONNECT_WIFI_BOOK_SHOW");
				if (bookItems.get(i).position > 0)
				{ }
				StatisticsReporter.reportAppAdv(bookItems.get(i).position, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_CONNECT, 213);
				StatisticsReporter.reportFlowWithValues(this, bookItems.get(i).position, OptType.OP_TYPE_SHOW, OptType.ADV_TYPE_CONNECT);
			}
			bookMoreButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openWebPage(0, getString(R.string.string_activity_connect_hot_read), bookMoreUrl, 0, false);
					}
				});
			// one indicator per page of four books
			int pageCount;
			// Ceiling division: 9 books give 9 / 4 + 1 = 3 pages, and 8 books give exactly 2.
			if (bookItems.size() % 4 == 0)
			{
				pageCount = bookItems.size() / 4;
			}
			else
			{
				pageCount = bookItems.size() / 4 + 1;
			}
			bookIndicators = new ImageView[pageCount];
			for (int i = 0; i < pageCount; i++)
			{
				ImageView indicator = new ImageView(this);
				// The size and margins are raw pixels, not dp.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
				params.setMargins(5, 0, 5, 0);
				indicator.setLayoutParams(params);
				// The first indicator starts with the _n drawable, the same one onPageScrolled
				// gives the current page.
				if (i == 0)
				{
					indicator.setBackgroundResource(R.drawable.ic_vip_banner_n);
				}
				else
				{
					indicator.setBackgroundResource(R.drawable.ic_vip_banner_s);
				}
				bookIndicators[i] = indicator;
				bookIndicatorLayout.addView(bookIndicators[i]);
			}
			bookPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageScrollStateChanged(int state)
					{ }

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
					{
						// The loop pager's position is reduced modulo the indicator count: with 3
						// indicators, position 7 lights indicator 1.
						int length = bookIndicators.length;
						for (int i = 0; i < length; i++)
						{
							if (i == position % length)
							{
								bookIndicators[i].setBackgroundResource(R.drawable.ic_vip_banner_n);
							}
							else
							{
								bookIndicators[i].setBackgroundResource(R.drawable.ic_vip_banner_s);
							}
						}
					}

					@Override
					public void onPageSelected(int position)
					{ }
				});
		}
	}

	private void bindBookViews()
	{
		bookLayout = (LinearLayout) findViewById(R.id.layout_book);
		bookPager = (InfiniteLoopViewPager) findViewById(R.id.layout_bookItems);
		ViewGroup.LayoutParams layoutParams = bookPager.getLayoutParams();
		// widthPixels / 4 is integer division before the doubles: 1080 gives 270, then 270 × 3.0 /
		// 2 + 80 = 485 px. A width of 1081 also gives 485.
		layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels / 4 * 3.0 / 2 + 80);
		bookPager.setLayoutParams(layoutParams);
		bookMoreButton = (TextView) findViewById(R.id.wifi_hot_book_more);
		bookIndicatorLayout = (LinearLayout) findViewById(R.id.ll_book_indicator);
	}
	private void bindLoadingViews()
	{
		loadingLayout = (LinearLayout) findViewById(R.id.layout_connect_loading);
		loadingStep1 = (LinearLayout) loadingLayout.findViewById(R.id.connect_loading1);
		loadingStep2 = (LinearLayout) loadingLayout.findViewById(R.id.connect_loading2);
		loadingStep3 = (LinearLayout) loadingLayout.findViewById(R.id.connect_loading3);
		loadingStep4 = (LinearLayout) loadingLayout.findViewById(R.id.connect_loading4);
		loadingBar1 = (ImageView) loadingLayout.findViewById(R.id.connect_loading1_bar);
		loadingBar2 = (ImageView) loadingLayout.findViewById(R.id.connect_loading2_bar);
		loadingBar3 = (ImageView) loadingLayout.findViewById(R.id.connect_loading3_bar);
		loadingBar4 = (ImageView) loadingLayout.findViewById(R.id.connect_loading4_bar);
	}
	private void bindMainViews()
	{
		contentView = findViewById(R.id.content);
		closeLayout = (RelativeLayout) findViewById(R.id.wifi_hot_close);
		connectProgressBar = (ProgressBar) findViewById(R.id.connect_progressbar);
		connectProgressBar.setVisibility(View.VISIBLE);
		connectPercentText = (TextView) findViewById(R.id.connect_percent);
		wifiNameText = (TextView) findViewById(R.id.wifi_hot_wifiname);
		wifiPercentText = (TextView) findViewById(R.id.wifi_hot_percent);
		optimizeButton = (Button) findViewById(R.id.btn_optimize);
		// Leads to LogoActivity with showDailyRecommend 1 and closes this screen, so back does not
		// return here.
		optimizeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					StatisticsReporter.reportEvent(activity, "CONNECT_OPTIMIZE_CLICK");
					Intent intent = new Intent(activity, LogoActivity.class);
					intent.putExtra("showDailyRecommend", 1);
					startActivity(intent);
					activity.finish();
				}
			});
		// Hidden until the progress reaches 100, when handleActivityMessage shows it.
		optimizeButton.setVisibility(View.GONE);

		stateLight = findViewById(R.id.wifi_hot_state_light);
		// stateLightAlt spins in reverse while the progress runs. At 100 it is hidden and
		// stateLight takes its place with a slow forward spin.
		stateLight.setVisibility(View.GONE);
		stateLightAlt = findViewById(R.id.v_state_add_light_2);
		stateLightAlt.setVisibility(View.VISIBLE);
		closeLayout = (RelativeLayout) findViewById(R.id.wifi_hot_close);
		closeLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		adLayout = (LinearLayout) findViewById(R.id.layout_ad);

		bannerPager = (InfiniteLoopViewPager) findViewById(R.id.viewpager_banner_news);

		newsChangeButton = (TextView) findViewById(R.id.wifi_news_change);
	}
	/**
	 * Both more buttons open SurfingActivity with show_title false and report the same event.
	 */
	private void bindNewsViews()
	{
		newsLayout = (LinearLayout) findViewById(R.id.layout_news);
		newsContainer = (LinearLayout) findViewById(R.id.news_content_list);
		newsMoreButton = (TextView) findViewById(R.id.news_more);
		newsChangeLayout = (LinearLayout) findViewById(R.id.layout_wifi_news_change_more);
		newsMoreButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					System.out.println("WIFI_NEWS_MORE_CLICK");
					StatisticsReporter.reportEvent(activity, "WIFI_NEWS_MORE_CLICK");
					WifiConnectedHotActivity.this.startActivity(new Intent(WifiConnectedHotActivity.this.activity, SurfingActivity.class).putExtra("show_title", false));
				}
			});
		newsChangeButton = (TextView) findViewById(R.id.wifi_news_change);
		newsChangeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					System.out.println("WIFI_NEWS_CHANGE_CLICK");
					StatisticsReporter.reportEvent(activity, "WIFI_NEWS_CHANGE_CLICK");
					// Rotating redraws the list, and scrolling to 0, 0 brings the start of the
					// rebuilt list into view.
					rotateNewsItems();
					scrollView.scrollTo(0, 0);
				}
			});
		newsFooterMoreButton = (TextView) findViewById(R.id.wifi_news_more);
		newsFooterMoreButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					StatisticsReporter.reportEvent(activity, "WIFI_NEWS_MORE_CLICK");
					WifiConnectedHotActivity.this.startActivity(new Intent(WifiConnectedHotActivity.this.activity, SurfingActivity.class).putExtra("show_title", false));
				}
			});
	}
	/**
	 * Runs only when Wi-Fi is connected. Otherwise the name text keeps its layout value, and the
	 * percent text is overwritten later by startConnectAnimation anyway.
	 */
	private void updateWifiInfo()
	{
		if (wifiStateChecker.isWifiConnected(activity))
		{
			currentWifiSsid = WifiActivity.getSsid(wifiManager);
			wifiNameText.setText(ManagerActivity.stripQuotes(currentWifiSsid));
			wifiPercentText.setText(R.string.string_activity_connect_signal_intensity);
		}
	}
	/**
	 * Needs index 8, hence size > 8. The swap cycles three slots: new[2] = old[8], new[5] =
	 * old[2], new[8] = old[5]. When news starts with at least six entries and three promoted items
	 * were inserted, these slots hold exactly the promoted items, so P0, P1, P2 at 2, 5, 8 become
	 * P2, P0, P1.
	 */
	private void rotateNewsItems()
	{
		if (newsItems != null && newsItems.size() > 8)
		{
			ProfileRecord last = newsItems.get(8);
			newsItems.set(8, newsItems.get(5));
			newsItems.set(5, newsItems.get(2));
			newsItems.set(2, last);
			showNewsList(0);
		}
	}
	private void hideVideoViews()
	{
		findViewById(R.id.layout_connect_video).setVisibility(View.GONE);
		findViewById(R.id.tv_girl_video_change).setVisibility(View.GONE);
	}
	private void hideGirlViews()
	{
		findViewById(R.id.layout_connect_girl).setVisibility(View.GONE);
		findViewById(R.id.tv_girl_video_change).setVisibility(View.GONE);
	}
	/**
	 * Starts four independent loads, and none of them waits for another. Wallpapers and video
	 * update their own sections, while loadServerContent feeds contentHandler.
	 */
	private void loadContent()
	{
		loadGirlWallpapers(0);
		loadVideo(0);
		loadYoumiAd();
		loadServerContent();
	}
	/**
	 * Fills the cards from the server's lists on a worker thread, then has contentHandler draw
	 * them (1) and the banner (5): the news feed with up to three promoted news in slots 2, 5 and
	 * 8 (the slots that "change" rotates), the first promoted news with pictures as the live card,
	 * the hot apps, and the banners of positions 31 and 32. The server has no book list, so that
	 * card stays hidden. A failed list leaves its card hidden.
	 */
	private void loadServerContent()
	{
		// A count of one, released by the hot ad callback. Because appItems is assigned before
		// countDown, the worker sees it once await returns.
		final CountDownLatch appsLoaded = new CountDownLatch(1);
		// The hot card (loadYoumiAd) loads the same list: one load at a time, each its own copy.
		HotRecommendAdView.loadHotAds(activity, new HotAdLoader.HotAdListener()
			{
				@Override
				public void onHotAdsLoaded(List<AppEntry> apps)
				{
					// The hot list names an app in description; the card shows label.
					for (AppEntry app : apps)
					{
						if (TextUtils.isEmpty(app.label))
						{
							app.label = app.description;
						}
					}
					appItems = apps;
					appsLoaded.countDown();
				}
			});
		new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// The same parser call gives plain news with false and promoted news with
						// true, both filtered by LogoAdManager.shortcutEnabled.
						List<ProfileRecord> news = AdConfigParser.getRecommendNews(false, LogoAdManager.shortcutEnabled);
						List<ProfileRecord> promoted = AdConfigParser.getRecommendNews(true, LogoAdManager.shortcutEnabled);
						List<ProfileRecord> live = new ArrayList<ProfileRecord>();
						for (int i = 0; i < promoted.size(); i++)
						{
							ProfileRecord item = promoted.get(i);
							// The first promoted item with imageUrls becomes the live item. The
							// index i also counts that item, so only indices 0 to 2 are considered
							// for insertion. If the live item is at index 0, only slots 5 and 8
							// get a promoted row.
							if (live.isEmpty() && !TextUtils.isEmpty(item.imageUrls))
							{
								live.add(item);
								liveTargetUrl = item.url;
							}
							else if (i < 3)
							{
								item.viewType = Integer.MAX_VALUE;
								// Slots are 2 + 3i, clamped to the current size. With 10 news
								// items the inserts land at 2, 5 and 8 as the list grows to 13.
								// With 3 news items they land at 2, 4 and 5, because later inserts
								// are clamped and appended.
								news.add(Math.min(2 + 3 * i, news.size()), item);
							}
						}
						List<AppEntry> banners = new ArrayList<AppEntry>();
						for (AppEntry entry : AdConfigParser.getBannerAds(activity))
						{
							if (entry.uid == 31 || entry.uid == 32)
							{
								banners.add(entry);
							}
						}
						// The fields are assigned only after the lists are fully built, and the
						// main thread reads them only after the messages below.
						newsItems = news;
						liveItems = live;
						bannerItems = banners;
						// The hot list calls back only when it loads: its card waits 10 s at most.
						appsLoaded.await(10, TimeUnit.SECONDS);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Sent even after an exception, so any list already assigned is still drawn
					// while the others stay null and their cards stay hidden. Drawing waits for
					// the hot apps at most 10 s.
					contentHandler.sendEmptyMessage(1);
					contentHandler.sendEmptyMessage(5);
				}
			}.start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_hot_recommend);
		AdManager.getInstance(activity).init("YOUR_APP_ID", "YOUR_APP_SECRET");
		AdManager.getInstance(activity).setEnableDebugLog(false);
		StatusBarTinter tinter = new StatusBarTinter(this);
		tinter.setStatusBarTintEnabled(true);
		tinter.setStatusBarTintResource(R.color.bg_main_color);
		// Bound here rather than in initViews, but still before loadContent, whose loadYoumiAd
		// fills it.
		youmiAdLayout = (LinearLayout) findViewById(R.id.layout_you_mi_ad);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiStateChecker = new WifiHelper(wifiManager);
		// Order matters. Views must be bound before the loads can show them. wifiStateChecker must
		// exist before updateWifiInfo. startConnectAnimation needs contentView and
		// wifiPercentText.
		initViews();
		loadContent();
		updateWifiInfo();
		startConnectAnimation();
		StatisticsReporter.reportEvent(activity, "NEW_CONNECT_WIFI_HOT_SHOW");
	}
	@Override
	protected void handleActivityMessage(Message msg)
	{
		super.handleActivityMessage(msg);
		switch (msg.what)
		{
			case msgProgress:
				// band comes from the value shown on this tick, before the increment. The pause
				// check below uses the value after it.
				int band = progressCounter / 20;
				connectProgressBar.setProgress(progressCounter);
				connectPercentText.setText(String.valueOf(progressCounter) + "%");
				progressCounter++;
				if (band < 5)
				{
					boolean delay = false;
					// For example, a stop point of 58 is hit on the tick that shows 57: band is 57
					// / 20 = 2, so bar 2 stops and step 3 fades in.
					for (int i = 0, l = progressStopPoints.length; i < l; i++)
					{
						if (progressCounter == progressStopPoints[i])
						{
							delay = true;
							break;
						}
					}
					if (delay)
					{
						// Pauses in band 1 reveal step 2, band 2 step 3 and band 3 step 4. The
						// fourth stop point falls in band 4 and only pauses.
						switch (band)
						{
							case 1:
								loadingBar1.clearAnimation();
								loadingBar1.setVisibility(View.GONE);
								showLoadingStep2();
								break;
							case 2:
								loadingBar2.clearAnimation();
								loadingBar2.setVisibility(View.GONE);
								showLoadingStep3();
								break;
							case 3:
								loadingBar3.clearAnimation();
								loadingBar3.setVisibility(View.GONE);
								showLoadingStep4();
								break;
						}
						// A pause waits 150 ms and a normal tick 20 ms. With four distinct stop
						// points the 100 waits take about 96 × 20 + 4 × 150 = 2520 ms.
						handler.sendEmptyMessageDelayed(msgProgress, 150);
					}
					else
					{
						handler.sendEmptyMessageDelayed(msgProgress, 20);
					}
				}
				else
				{
					// Reached on the tick that shows 100. No further msgProgress is posted, so the
					// ticks end here.
					stateLightAlt.clearAnimation();
					stateLightAlt.setVisibility(View.GONE);
					startLightSpin();

					loadingBar4.clearAnimation();
					loadingBar4.setVisibility(View.GONE);

					isConnecting = false;
					// The finished percent shows WifiSpeedFragment.baseScore when it is above 30,
					// and 87 otherwise.
					if (WifiSpeedFragment.baseScore > 30){
						connectPercentText.setText(String.valueOf(WifiSpeedFragment.baseScore) + "%");

					}

					else {connectPercentText.setText(String.valueOf(87) + "%");}
					optimizeButton.setVisibility(View.VISIBLE);


					String originalString=getString(R.string.string_activity_connect_signal_add_tip);

					SpannableStringBuilder ssb = new SpannableStringBuilder(originalString);

					// Every ☆ in the tip text is covered by its own up-arrow image span, centred
					// by CenteredImageSpan, with bounds of 7 × 11 dp.
					Pattern p=Pattern.compile("☆");
					Matcher m=p.matcher(originalString);
					while (m.find()){
						Drawable drawable= activity.getResources().getDrawable(R.drawable.img_up);
						//必须设置图片大小，否则不显示
						if (drawable!=null)  {
							drawable.setBounds(0, 0,DisplayUtils.dip2px(activity, 7.0F),DisplayUtils.dip2px(activity, 11.0F)); }
						CenteredImageSpan imageSpan=new CenteredImageSpan(drawable);
						ssb.setSpan(imageSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);}

					if (WifiOptimizeHelper.getOptimizeState(MyApplication.getInstance()))
						wifiPercentText.setText(ssb);
					else
						wifiPercentText.setText(ssb);

					// Starts the exit chain: the loading panel slides out, the ad layout slides
					// in, then the content slides back.
					hideLoadingLayout();
				}
				break;
		}
	}
	private void hideLoadingLayout()
	{
		// Moves the panel left by the screen width minus 20 dp. fillAfter holds it there until
		// onAnimationEnd hides it and clears the animation.
		TranslateAnimation anim = new TranslateAnimation(0, -(DeviceInfo.screenWidth - DisplayUtils.dip2px(activity, 20.0F)), 0, 0);
		anim.setDuration(700);
		anim.setFillAfter(true);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{ }
				@Override
				public void onAnimationRepeat(Animation animation)
				{ }
				@Override
				public void onAnimationEnd(Animation animation)
				{
					loadingLayout.setVisibility(View.GONE);
					loadingLayout.clearAnimation();
					showAdLayout();
				}
			});

		loadingLayout.startAnimation(anim);
	}
	private void showAdLayout()
	{
		// Slides adLayout up from 144 dp below its place and makes it visible as the slide starts,
		// so it never appears early.
		ObjectAnimator anim = ObjectAnimator.ofFloat(adLayout, "translationY", DisplayUtils.dip2px(activity, 144.0F), 0);
		anim.setDuration(300);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					adLayout.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animator animation)
				{ }
				@Override
				public void onAnimationEnd(Animator animation)
				{
					slideContentBack();
				}
				@Override
				public void onAnimationCancel(Animator animation)
				{ }
			});
		anim.start();
	}
	private void slideContentBack()
	{
		// Reverses the offset left by startConnectAnimation: from screen height − 200 dp back to
		// 0, which reveals the full content.
		ObjectAnimator anim = ObjectAnimator.ofFloat(contentView, "translationY", DeviceInfo.screenHeight - DisplayUtils.dip2px(activity, 200.0F), 0);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.start();
	}
	/**
	 * wifi连接动画
	 */
	private void startConnectAnimation()
	{
		wifiPercentText.setText(R.string.string_activity_connect_signal_test);
		// Starts the content fully below the screen and stops it at screen height − 200 dp, so a
		// 200 dp strip shows. Only at the end do the loading rows and progress begin.
		ObjectAnimator anim = ObjectAnimator.ofFloat(contentView, "translationY", DeviceInfo.screenHeight, DeviceInfo.screenHeight - DisplayUtils.dip2px(activity, 200.0F));
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{ }
				@Override
				public void onAnimationRepeat(Animator animation)
				{ }
				@Override
				public void onAnimationEnd(Animator animation)
				{
					showLoadingStep1();
					startProgress();
				}
				@Override
				public void onAnimationCancel(Animator animation)
				{ }
			});
		anim.start();
	}
	private void startProgress()
	{
		// New random stop points are drawn on every run, so the pauses fall at slightly different
		// percents each time.
		for (int i = 0, l = progressStopPoints.length; i < l; i++)
		{
			progressStopPoints[i] = CommonUtils.randomInt(progressMinPoints[i], progressMaxPoints[i]);
		}
		isConnecting = true;
		startLightSpinReverse();
		progressCounter = 0;
		// The first tick runs at once and shows 0%. Each tick then posts the next one itself.
		handler.sendEmptyMessage(msgProgress);
	}
	private void startLightSpinReverse()
	{
		// 0.5F relative to the view itself pivots on the view's center. One reverse turn per
		// second, repeated without end.
		RotateAnimation ra = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		ra.setDuration(1000);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(new LinearInterpolator());
		stateLightAlt.startAnimation(ra);
	}
	private void startLightSpin()
	{
		// A forward turn takes 3600 ms, against 1000 ms for the reverse spin of stateLightAlt
		// during the progress.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		ra.setDuration(3600);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(new LinearInterpolator());
		stateLight.startAnimation(ra);
		stateLight.setVisibility(View.VISIBLE);
	}
	private void showLoadingStep1()
	{
		// Only step 1 makes the panel visible. Steps 2 to 4 assume it is already shown.
		loadingLayout.setVisibility(View.VISIBLE);
		loadingStep1.setVisibility(View.VISIBLE);
		AlphaAnimation aa = createFadeAnimation(300, 0, 1);
		// fillAfter keeps the row at full alpha after the fade instead of snapping back.
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{ }
				@Override
				public void onAnimationRepeat(Animation animation)
				{ }
				@Override
				public void onAnimationEnd(Animation animation)
				{
					//这里给原点布局设置一个可见
					loadingStep1.setVisibility(View.VISIBLE);
					// Step 1's bar turns counter-clockwise once per 500 ms until a progress tick
					// clears it. Steps 2 to 4 turn once per 300 ms.
					RotateAnimation ra = createRotateAnimation(500, 0, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
					ra.setRepeatCount(Animation.INFINITE);
					loadingBar1.startAnimation(ra);

				}
			});
		loadingStep1.startAnimation(aa);
	}
	private void showLoadingStep2()
	{
		loadingStep2.setVisibility(View.VISIBLE);
		AlphaAnimation aa = createFadeAnimation(300, 0, 1);
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{ }
				@Override
				public void onAnimationRepeat(Animation animation)
				{ }
				@Override
				public void onAnimationEnd(Animation animation)
				{
					loadingStep2.setVisibility(View.VISIBLE);
					RotateAnimation ra = createRotateAnimation(300, 0, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
					ra.setRepeatCount(Animation.INFINITE);
					loadingBar2.startAnimation(ra);
				}
			});
		loadingStep2.startAnimation(aa);
	}
	private void showLoadingStep3()
	{
		loadingStep3.setVisibility(View.VISIBLE);
		AlphaAnimation aa = createFadeAnimation(300, 0, 1);
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{ }
				@Override
				public void onAnimationRepeat(Animation animation)
				{ }
				@Override
				public void onAnimationEnd(Animation animation)
				{
					loadingStep3.setVisibility(View.VISIBLE);
					RotateAnimation ra = createRotateAnimation(300, 0, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
					ra.setRepeatCount(Animation.INFINITE);
					loadingBar3.startAnimation(ra);
				}
			});
		loadingStep3.startAnimation(aa);
	}
	private void showLoadingStep4()
	{
		loadingStep4.setVisibility(View.VISIBLE);
		AlphaAnimation aa = createFadeAnimation(300, 0, 1);
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{ }
				@Override
				public void onAnimationRepeat(Animation animation)
				{ }
				@Override
				public void onAnimationEnd(Animation animation)
				{
					loadingStep4.setVisibility(View.VISIBLE);
					RotateAnimation ra = createRotateAnimation(300, 0, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
					ra.setRepeatCount(Animation.INFINITE);
					loadingBar4.startAnimation(ra);
				}
			});
		loadingStep4.startAnimation(aa);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed with a tip only during the progress. Afterwards, and for all
		// other keys, the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isConnecting)
		{
			ToastUtil.show(activity, getString(R.string.string_activity_connect_deny_close_tip));
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	// ==============================================================================
	// Animation methods
	// ==============================================================================
	/**
	 * Helper method for creating simple fade in/out animations.
	 * 
	 * @param fadeDuration
	 *            fade duration in millis
	 * @param fromAlpha
	 *            from alpha
	 * @param toAlpha
	 *            to alpha
	 * @return an {@link AlphaAnimation} instance configured with the given parameter
	 */
	public AlphaAnimation createFadeAnimation(int fadeDuration, float fromAlpha, float toAlpha)
	{
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(fadeDuration);
		// Every caller fades from 0 to 1 over 300 ms, so the accelerating curve keeps a row faint
		// early and brightens it near the end.
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
	/**
	 * Helper method for creating simple rotation animations. The start and end conditions have to be supplied.
	 * 
	 * @param duration
	 *            rotation duration in millis
	 * @param fromDegree
	 *            start angle given as degree
	 * @param toDegree
	 *            end angle given as degree
	 * @return a {@link RotateAnimation} instance configured with the given parameter
	 */
	public RotateAnimation createRotateAnimation(int duration, float fromDegree, float toDegree, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
	{
		// Linear speed makes each repeat of an infinite spin join the next with no slow-down at
		// the loop boundary.
		LinearInterpolator interpolator = new LinearInterpolator();
		RotateAnimation rotate = new RotateAnimation(fromDegree, toDegree, pivotXType, pivotXValue, pivotYType, pivotYValue);
		rotate.setDuration(duration);
		rotate.setInterpolator(interpolator);
		return rotate;
	}
	@Override
	public void onComplete()
	{
		// Opens the same page as the live more button. It relies on liveItems having an entry, and
		// that holds for the banner built in loadHotAdList, because showLiveItem builds it only
		// for a non-empty list.
		final ProfileRecord item = liveItems.get(0);
		openWebPage((int) item.id, item.title, liveTargetUrl, 0, false);
	}
}
