/*
 * Drives an endless image carousel: with two or more URLs the pager reports Integer.MAX_VALUE
 * pages, and each position maps back onto the list by modulo. Tapping any page's image calls the
 * listener's onComplete.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.mivinex.wifiplus.R;

import java.util.List;

public class RollingBannerAdapter extends PagerAdapter {
    private List<String> urls;
    private Context context;
    private CompletionListener listener;

    public RollingBannerAdapter(List<String> urls, Context context, CompletionListener listener) {
        this.context = context;
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // With one URL, or none, there is a single page; with none it loads no image and only
        // logs.
        return urls.size() > 1 ? Integer.MAX_VALUE : 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each page is a fresh inflate, which destroyItem removes when the pager drops that
        // position.
        View convertView = View.inflate(context, R.layout.adapter_ad, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (listener != null)
                    listener.onComplete();
            }
        });

        if (urls.size() > 0) {
            // The modulo cycles the list: with 3 URLs, position 7 loads index 1.
            Picasso.with(context).
                    load(urls.get(position % urls.size())).into(imageView);
        } else {
            Log.d("信息流滚动", "信息流轮播图片没有");
        }

        container.addView(convertView);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
