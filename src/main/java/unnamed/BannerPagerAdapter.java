/*
 * Turns a list of AppEntry banners into ViewPager pages, one per entry, and loads each image from
 * the entry's key field with Picasso. The entry's uid picks what a tap does: 0x1F reports an ad
 * click and opens WebQQActivity on the label URL, while 0x20 reports an app-ad click and hands the
 * entry to HotDownloadHelper. The inflated view is itself the page key, matched by identity in
 * isViewFromObject and removed in destroyItem.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.WebQQActivity;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	private List<AppEntry> banners;
	private Context context;

	public BannerPagerAdapter(Context context, List<AppEntry> banners) {
		this.context = context;
		this.banners = banners;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final AppEntry item = banners.get(position);
		View convertView = LayoutInflater.from(context).inflate(R.layout.layout_banner, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img_banner);
		// Any other uid leaves the page with no image and no click listener, though it is still
		// added to the container.
		if (item.uid == 0x1F) {
			Picasso.with(context).load(item.key).into(imageView);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsReporter.reportAdvEventWithPosition(item.versionCode, OptType.OP_TYPE_CLICK,
							9, 31);
					StatisticsReporter.reportFlowWithIntKey(context, item.versionCode, OptType.OP_TYPE_CLICK,
							9);

					Intent intent = new Intent(context, WebQQActivity.class);
					intent.putExtra("TYPE", 13);
					intent.putExtra("TITLE", item.name);
					intent.putExtra("URL", item.label);
					intent.putExtra("ADVID", item.versionCode);
					// 31 is also the position given to the click report above.
					intent.putExtra("ADVPOSITION", 31);
					context.startActivity(intent);
				}
			});
		}else if(item.uid == 0x20){
			Picasso.with(context).load(item.key).into(imageView);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This branch reports by the entry's url rather than its versionCode.
					StatisticsReporter.reportAppAdv(item.url, OptType.OP_TYPE_CLICK, 9, 32);
					StatisticsReporter.reportFlowWithValues(context, item.url, OptType.OP_TYPE_CLICK, 9);
					HotDownloadHelper.startHotDownload(context, item, 9, 32);
				}
			});
		}
		container.addView(convertView);
		return convertView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


}
