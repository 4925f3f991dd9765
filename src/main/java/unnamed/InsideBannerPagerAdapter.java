/*
 * Supplies ViewPager pages for AppEntry banners and loads each image from the entry's tag field
 * with an inside_default placeholder. uid 1 reports an inside-ad click and opens WebQQActivity on
 * the label URL; uid 2 reports an app-ad click and passes the entry to HotDownloadHelper. A null
 * entry gets an empty view that is returned as the page key without being added to the container.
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

public class InsideBannerPagerAdapter extends PagerAdapter {

	private List<AppEntry> banners;
	private Context context;

	public InsideBannerPagerAdapter(Context context, List<AppEntry> banners) {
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
		if (item != null) {
			// Any other uid gives a page with no image and no listener, which is still added
			// below.
			if (item.uid == 1) {
				Picasso.with(context).load(item.tag).placeholder(R.drawable.inside_default).into(imageView);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports use the inside-ad type with position -1, and -1 is also sent as
						// ADVPOSITION.
						StatisticsReporter.reportAdvEventWithPosition(item.versionCode, OptType.OP_TYPE_CLICK,
								OptType.ADV_TYPE_INSIDE, -1);
						StatisticsReporter.reportFlowWithIntKey(context, item.versionCode, OptType.OP_TYPE_CLICK,
								OptType.ADV_TYPE_INSIDE);

						Intent intent = new Intent(context, WebQQActivity.class);
						// TYPE 14 is sent here, where BannerPagerAdapter sends 13 for the same
						// kind of click.
						intent.putExtra("TYPE", 14);
						intent.putExtra("TITLE", item.name);
						intent.putExtra("URL", item.label);
						intent.putExtra("ADVID", item.versionCode);
						intent.putExtra("ADVPOSITION", -1);
						context.startActivity(intent);
					}
				});
			} else if (item.uid == 2) {
				Picasso.with(context).load(item.tag).placeholder(R.drawable.inside_default).into(imageView);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The app-ad branch reports by the entry's url instead of its versionCode.
						StatisticsReporter.reportAppAdv(item.url, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_INSIDE, -1);
						StatisticsReporter.reportFlowWithValues(context, item.url, OptType.OP_TYPE_CLICK, OptType.ADV_TYPE_INSIDE);

						// 4 and -1 are passed as literals, where the reports above use
						// OptType.ADV_TYPE_INSIDE and -1.
						HotDownloadHelper.startHotDownload(context, item, 4, -1);
					}
				});
			}
			container.addView(convertView);
		}
		return convertView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


}
