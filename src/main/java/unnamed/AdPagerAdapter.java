/*
 * Backs an image pager of ad entries. Construction sends a show event for each ad to
 * StatisticsReporter. Each page then inflates a layout and loads the entry's image with Picasso.
 * Tapping a page calls the completion listener.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.R;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter {

    private Context context;
    private List<AppEntry> ads;

    private CompletionListener listener;


    public AdPagerAdapter(List<AppEntry> ads, Context context, CompletionListener listener, int adState, int net) {
        this.context = context;
        this.ads = ads;
        this.listener = listener;
        // Show statistics go out once per entry at construction, not once per page shown, so
        // swiping between pages adds no further reports.
        for (int i = 0; i < ads.size(); i++) {
            AppEntry entry = ads.get(i);
            StatisticsReporter.reportAppAdv(entry.url, OptType.OP_TYPE_SHOW, 8, adState);
            StatisticsReporter.reportFlowWithValues(this.context, entry.versionCode, OptType.OP_TYPE_SHOW, 8);
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {

        // The huge count lets the pager scroll forward almost without end, and instantiateItem
        // maps each position back onto the list.
        return Integer.MAX_VALUE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.adapter_ad, null);
        ImageView iv = (ImageView) view.findViewById(R.id.image);

        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case a tap does nothing.
                if (null != listener) {
                    listener.onComplete();
                }
            }
        });
        // the pager cycles endlessly over the ads
        AppEntry entry = ads.get(position % ads.size());
        // The entry picked above wraps by list size: with three ads, position 7 gives 7 % 3 = 1,
        // the second ad, so the list must be non-empty. Its tag field serves as the image path,
        // and a default image shows until the image loads.
        Picasso.with(context).load(entry.tag)
                .placeholder(R.drawable.img_news_default).into(iv);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its own root view, since instantiateItem returns that view.
        return view == o;
    }
}
