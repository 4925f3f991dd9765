/*
 * Drives a RecyclerView news feed of ProfileRecord rows, each drawn by the holder its viewType
 * selects: thumbnail, big picture, three pictures, text only, or a top pager of hot items. The
 * constructor inserts a sentinel record with viewType -100000, so the first row becomes that
 * pager, backed by HotNewsPagerAdapter over the same hot list. onCreateViewHolder maps viewType to
 * a holder, and onBindViewHolder fills it by holder class, showing records of type 0 as promoted
 * entries. Every row click goes through openNewsItem, which reports statistics and opens
 * WebQQActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.WebQQActivity;

import java.util.List;

/**
 * 资讯列表数据适配器
 */
public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// 上下文对象
	private Context context;
	// 数据源
	private List<ProfileRecord> feedItems;
	// 热点新闻，用于显示到置顶的viewpager
	private List<ListItem> hotItems;

	/**
	 * Screen width in pixels, read once in the constructor; every holder sizes its images from it.
	 */
	private int screenWidth;

	/**
	 * When there are hot items, a placeholder ProfileRecord is inserted at index 0 of the caller's
	 * list. The list passed in is therefore changed and must accept add().
	 */
	public NewsListAdapter(Context context, List<ProfileRecord> newsItems, List<ListItem> hotNewsItems) {
		// The caller's list is kept by reference, so later changes to it show up once the adapter
		// is notified.
		this.context = context;
		this.feedItems = newsItems;
		this.hotItems = hotNewsItems;

		if (null != hotItems && hotItems.size() > 0) {
			ProfileRecord topItem = new ProfileRecord();
			// -100000 must match the case in onCreateViewHolder, which is the only link between
			// this sentinel and TopPagerHolder. With a null feed list no sentinel is added and
			// getItemCount is 0, so the hot items are never shown.
			topItem.viewType = -100000;
			if (null != feedItems) {
				feedItems.add(0, topItem);
			}
		}

		screenWidth = DisplayUtils.getScreenWidth(this.context);
	}


	/**
	 * 打开新闻详情
	 */
	private void openNewsItem(Context context, final ProfileRecord news) {
		if (null == news) {
			return;
		}
		// The intent is built from the field context but started with the parameter; every caller
		// passes the field, so both are the same object.
		Intent intent = new Intent(NewsListAdapter.this.context, WebQQActivity.class);
		intent.putExtra("TITLE", news.title);
		intent.putExtra("URL", news.url);
		// Type 0 is a promoted entry: it reports a click event plus two ad statistics keyed by its
		// id narrowed to int, and opens the page with TYPE 4 and showAd false. Any other type gets
		// TYPE 0 and showAd true.
		if(news.type == 0) {
			StatisticsReporter.reportEvent(context, "SURFING_TUIGUANG_CLICK_"+news.id);

			StatisticsReporter.reportAdvEventWithPosition((int)news.id, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_CONNECT, 215);

			StatisticsReporter.reportFlowWithIntKey(context, (int) news.id, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_CONNECT);

			intent.putExtra("ADVID", (int)news.id);
			intent.putExtra("TYPE", 4);
		} else {
			intent.putExtra("TYPE", 0);
		}

		if(news.type != 0) {
			intent.putExtra("showAd", true);
		} else {
			intent.putExtra("showAd", false);
		}
		context.startActivity(intent);

		// Type 1 gets one extra event on top of the normal launch, reported after startActivity.
		if(news.type == 1) {
			StatisticsReporter.reportEvent(context, "FOUND_HOT_NEWS_CLICK");
		}
	}

	@Override
	public int getItemCount() {
		return feedItems == null ? 0 : feedItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The record's viewType goes straight to onCreateViewHolder; values it has no case for
		// yield an EmptyHolder.
		return feedItems.get(position).viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (null == holder) {
			return;
		}

		// item is final, so each click listener captures the record bound now; a rebind installs a
		// new listener for the new record.
		final ProfileRecord item = feedItems.get(position);
		if (holder instanceof BigPicHolder) {
			((BigPicHolder) holder).contentText.setText(item.title);

			if (null != item.imageUrls) {
				// imageUrls is a pipe-separated list, and split takes a regex, hence the escape.
				// Only the first URL is loaded: "a.jpg|b.jpg" shows a.jpg.
				String[] urls = item.imageUrls.split("\\|");
				if (null != urls && urls.length > 0) {
					Picasso.with(this.context).load(urls[0]).placeholder(R.drawable.img_news_default).into(((BigPicHolder) holder).thumbImage);
				}
			}

			// Promoted rows show the ad label in place of the source. Both visibilities are set on
			// every bind because holders are reused across rows; the other holders follow the same
			// rule.
			if (item.type == 0) {
				((BigPicHolder) holder).adLabel.setVisibility(View.VISIBLE);
				((BigPicHolder) holder).sourceText.setVisibility(View.GONE);
			} else {
				((BigPicHolder) holder).adLabel.setVisibility(View.GONE);
				((BigPicHolder) holder).sourceText.setVisibility(View.VISIBLE);
				((BigPicHolder) holder).sourceText.setText(item.source);
			}

			((BigPicHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNewsItem(NewsListAdapter.this.context, item);
				}
			});
		} else if (holder instanceof HotNewsHolder) {
			((HotNewsHolder) holder).contentText.setText(item.title);

			// The three-image layout needs at least three URLs. With fewer, the holder shows the
			// placeholders and no earlier load fills it.
			Picasso.with(this.context).load((String) null).placeholder(R.drawable.img_news_default).into(((HotNewsHolder) holder).leftImage);
			Picasso.with(this.context).load((String) null).placeholder(R.drawable.img_news_default).into(((HotNewsHolder) holder).centerImage);
			Picasso.with(this.context).load((String) null).placeholder(R.drawable.img_news_default).into(((HotNewsHolder) holder).rightImage);
			if (null != item.imageUrls) {
				String[] urls = item.imageUrls.split("\\|");
				// URLs past the third are ignored: "a|b|c|d" fills left, center and right with a,
				// b and c.
				if (null != urls && urls.length > 2) {
					Picasso.with(this.context).load(urls[0]).placeholder(R.drawable.img_news_default).into(((HotNewsHolder) holder).leftImage);
					Picasso.with(this.context).load(urls[1]).placeholder(R.drawable.img_news_default).into(((HotNewsHolder) holder).centerImage);
					Picasso.with(this.context).load(urls[2]).placeholder(R.drawable.img_news_default).into(((HotNewsHolder) holder).rightImage);
				}
			}

			if (item.type == 0) {
				((HotNewsHolder) holder).adLabel.setVisibility(View.VISIBLE);
				((HotNewsHolder) holder).sourceText.setVisibility(View.GONE);
			} else {
				((HotNewsHolder) holder).adLabel.setVisibility(View.GONE);
				((HotNewsHolder) holder).sourceText.setVisibility(View.VISIBLE);
				((HotNewsHolder) holder).sourceText.setText(item.source);
			}

			((HotNewsHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNewsItem(NewsListAdapter.this.context, item);
				}
			});
		} else if (holder instanceof SimpleTextHolder) {
			((SimpleTextHolder) holder).titleText.setText(item.title);

			((SimpleTextHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNewsItem(NewsListAdapter.this.context, item);
				}
			});
		} else if (holder instanceof NewsHolder) {

			((NewsHolder) holder).contentText.setText(item.title);

			// This layout uses the single imageUrl field, not the pipe-separated imageUrls.
			Picasso.with(this.context).load(item.imageUrl).placeholder(R.drawable.img_news_default).into(((NewsHolder) holder).thumbImage);

			if (item.type == 0) {
				((NewsHolder) holder).adLabel.setVisibility(View.VISIBLE);
				((NewsHolder) holder).sourceText.setVisibility(View.GONE);
			} else {
				((NewsHolder) holder).sourceText.setVisibility(View.VISIBLE);
				((NewsHolder) holder).sourceText.setText(item.source);
				((NewsHolder) holder).adLabel.setVisibility(View.GONE);
			}

			((NewsHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNewsItem(NewsListAdapter.this.context, item);
				}
			});

		} else if (holder instanceof TopPagerHolder) {
			// On rebind the pager keeps its adapter and only refreshes, so the dots and the page
			// listener below are built only on this holder's first bind.
			if (((TopPagerHolder) holder).pager.getAdapter() != null) {
				((TopPagerHolder) holder).pager.getAdapter().notifyDataSetChanged();
			} else {
				HotNewsPagerAdapter pagerAdapter = new HotNewsPagerAdapter(this.context, hotItems);
				((TopPagerHolder) holder).pager.setAdapter(pagerAdapter);

				//页面移动 小圆点也跟着变化
				((TopPagerHolder) holder).dotLayout.removeAllViews();
				int dotCount = 0;
				if (null != hotItems && hotItems.size() > 0) {
					// Same ceiling as HotNewsPagerAdapter.getCount, giving one dot per page, so
					// the two must stay in step; 7 hot items give 2 dots.
					dotCount = hotItems.size() % 5 == 0 ? hotItems.size() / 5 : hotItems.size() / 5 + 1;
				}
				// One page (one to five items) needs no indicator, so the dot row is hidden.
				if (dotCount <= 1) {
					((TopPagerHolder) holder).dotLayout.setVisibility(View.GONE);
				}
				else {
					final ImageView[] views = new ImageView[dotCount];
					for (int i = 0; i < views.length; i++) {
						ImageView imageView = new ImageView(this.context);
						// These sizes and margins are raw pixels, not dp.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
						params.setMargins(5, 0, 5, 0);
						imageView.setLayoutParams(params);
						// The first dot starts with the drawable that onPageScrolled later gives
						// to the current page.
						if (i == 0) {
							imageView.setBackgroundResource(R.drawable.ic_vip_banner_n);
						} else {
							imageView.setBackgroundResource(R.drawable.ic_vip_banner_s);
						}
						views[i] = imageView;
						((TopPagerHolder) holder).dotLayout.addView(views[i]);
					}
					((TopPagerHolder) holder).pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position, float v, int i1) {
							final int length = views.length;
							for (int i = 0; i < length; i++) {
								// position is the index of the leftmost page in view during a
								// scroll, so the highlighted dot follows that page; the modulo
								// keeps the index inside the array.
								if (i == position % length) {
									views[i].setBackgroundResource(R.drawable.ic_vip_banner_n);
								} else {
									views[i].setBackgroundResource(R.drawable.ic_vip_banner_s);
								}
							}
						}

						@Override
						public void onPageScrollStateChanged(int i) {

						}

						@Override
						public void onPageSelected(int i) {

						}
					});
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case -100000:
				holder = new TopPagerHolder(LayoutInflater.from(this.context).inflate(R.layout.item_surfing_top_view_pager, parent, false));
				break;
			case 1:
				holder = new NewsHolder(LayoutInflater.from(this.context).inflate(R.layout.item_wifi_news, parent, false));
				break;
			case 2:
				holder = new BigPicHolder(LayoutInflater.from(this.context).inflate(R.layout.item_wifi_news_bigpic, parent, false));
				break;
			case 3:
				holder = new HotNewsHolder(LayoutInflater.from(this.context).inflate(R.layout.item_wifi_hot_news, parent, false));
				break;
			case 4:
				holder = new SimpleTextHolder(LayoutInflater.from(this.context).inflate(R.layout.item_wifi_news_simple_text, parent, false));
				break;
			default:
				// Unknown viewTypes get a bare View; onBindViewHolder has no branch for
				// EmptyHolder, so such rows stay blank.
				holder = new EmptyHolder(new View(this.context));
				break;
		}

		return holder;
	}

	class EmptyHolder extends RecyclerView.ViewHolder {

		public EmptyHolder(View view) {
			super(view);
		}
	}

	class TopPagerHolder extends RecyclerView.ViewHolder {

		ViewPager pager;

		LinearLayout dotLayout;

		public TopPagerHolder(View itemView) {
			super(itemView);
			pager = (ViewPager) itemView.findViewById(R.id.viewPager);
			this.dotLayout = (LinearLayout) itemView.findViewById(R.id.layout_dot);
		}
	}

	class NewsHolder extends RecyclerView.ViewHolder {

		View rootView;
		TextView contentText;
		ImageView thumbImage;
		TextView adLabel;
		TextView sourceText;

		public NewsHolder(View itemView) {
			super(itemView);

			this.rootView = itemView;
			this.contentText = (TextView) itemView.findViewById(R.id.item_news_content);
			this.thumbImage = (ImageView) itemView.findViewById(R.id.item_news_img);
			this.adLabel = (TextView) itemView.findViewById(R.id.item_news_tuiguang);
			this.sourceText = (TextView) itemView.findViewById(R.id.item_news_source);

			//调整缩略图尺寸
			int width = (NewsListAdapter.this.screenWidth - DisplayUtils.dpToPx(NewsListAdapter.this.context, 10 * 4)) / 3;
			DisplayUtils.setImageSizeByRatio(this.thumbImage, width, 0.75f);
		}
	}

	/**
	 * Text-only row: binding sets just the title and the click handler, with no image or labels.
	 */
	class SimpleTextHolder extends RecyclerView.ViewHolder {

		View rootView;
		TextView titleText;

		public SimpleTextHolder(View itemView) {
			super(itemView);

			this.rootView = itemView;
			this.titleText = (TextView) itemView.findViewById(R.id.item_news_content);
		}
	}

	class HotNewsHolder extends RecyclerView.ViewHolder {

		View rootView;
		TextView contentText;
		ImageView leftImage;
		ImageView centerImage;
		ImageView rightImage;
		TextView adLabel;
		TextView sourceText;

		public HotNewsHolder(View itemView) {
			super(itemView);

			this.rootView = itemView;

			// Same width formula as NewsHolder's thumbnail, applied to each of the three pictures.
			int width = (NewsListAdapter.this.screenWidth - DisplayUtils.dpToPx(NewsListAdapter.this.context, 10 * 4)) / 3;

			this.contentText = (TextView) itemView.findViewById(R.id.item_news_content);

			this.leftImage = (ImageView) itemView.findViewById(R.id.news_image_left);
			this.centerImage = (ImageView) itemView.findViewById(R.id.news_image_center);
			this.rightImage = (ImageView) itemView.findViewById(R.id.news_image_right);

			this.adLabel = (TextView) itemView.findViewById(R.id.item_news_tuiguang);
			this.sourceText = (TextView) itemView.findViewById(R.id.item_news_source);

			//调整缩略图尺寸
			DisplayUtils.setImageSizeByRatio(this.leftImage, width, 0.75f);
			DisplayUtils.setImageSizeByRatio(this.centerImage, width, 0.75f);
			DisplayUtils.setImageSizeByRatio(this.rightImage, width, 0.75f);
		}
	}

	class BigPicHolder extends RecyclerView.ViewHolder {

		View rootView;
		TextView contentText;
		ImageView thumbImage;
		TextView adLabel;
		TextView sourceText;

		public BigPicHolder(View itemView) {
			super(itemView);

			this.rootView = itemView;
			this.contentText = (TextView) itemView.findViewById(R.id.item_news_content);
			this.thumbImage = (ImageView) itemView.findViewById(R.id.item_news_img);

			//调整缩略图尺寸
			DisplayUtils.setImageSizeByRatio(this.thumbImage, NewsListAdapter.this.screenWidth, 0.42f);

			this.adLabel = (TextView) itemView.findViewById(R.id.item_news_tuiguang);
			this.sourceText = (TextView) itemView.findViewById(R.id.item_news_source);
		}
	}
}
