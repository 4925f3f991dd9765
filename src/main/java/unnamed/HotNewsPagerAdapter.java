/*
 * Splits a list of hot-news items into pager pages of five, each page a horizontal row of
 * icon-and-text cells built in instantiateItem. getCount rounds up, so a short last page holds the
 * remainder. Each page's layout is its own key object, which destroyItem removes and
 * isViewFromObject compares by identity. Clicking a cell reports an event and either opens the
 * target in a browser or starts the activity named by the target.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivinex.wifiplus.R;

import java.util.List;

/**
 * 热点新闻的数据显示adapter
 */
public class HotNewsPagerAdapter extends PagerAdapter {
	private Context context;
	private List<ListItem> items;

	public HotNewsPagerAdapter(Context context, List<ListItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		if(null != items && items.size() > 0) {
			// Ceiling of size / 5: 12 items give 3 pages, the last holding items 10 and 11; an
			// empty or null list gives 0.
			return items.size() % 5 == 0 ? items.size() / 5 : items.size() / 5 + 1;
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.LEFT);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		int maxIndex = (position + 1) * 5;
		// Each cell takes a fifth of the screen width, so five cells fill a page's row.
		int width = context.getResources().getDisplayMetrics().widthPixels / 5;
		for (int i = position * 5; i < items.size() && i < maxIndex; i++) {
			final ListItem item = items.get(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_surfing_hotnews_top, null);
			itemView.setLayoutParams(params);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.imgIcon);
			Picasso.with(context).load(item.getIconUrl()).placeholder(R.drawable.img_news_default).into(imageView);
			((TextView) itemView.findViewById(R.id.tv_text)).setText(item.getDescription());

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (item.getType() == 1) {
						StatisticsReporter.reportEvent(context, "SURFING_NEWS_TOP_ITEM_CLICK_"+item.getTarget());
						BrowserLauncher.open(context, "", item.getTarget(), false, null);
					}
					if (item.getType() == 2) {
						try {
							StatisticsReporter.reportEvent(context, "SURFING_NEWS_TOP_ITEM_CLICK_"+item.getTarget());
							// Here the target is a fully qualified class name; if it cannot be
							// loaded or started the exception is caught, so the click only reports
							// the event. Types other than 1 and 2 do nothing.
							context.startActivity(new Intent(context, Class.forName(item.getTarget())));
						} catch (Exception ex) {

						}
					}
				}
			});
			layout.addView(itemView);
		}
		container.addView(layout);
		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
