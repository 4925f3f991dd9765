/*
 * Pages through AccountInfo items in a ViewPager, one image per page, loaded from getPicUrl with
 * Picasso. getItemPosition returns POSITION_NONE, so after notifyDataSetChanged every page is
 * destroyed and rebuilt from the current list.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.mivinex.wifiplus.R;

import java.util.List;

public class GirlPagerAdapter extends PagerAdapter {
    private List<AccountInfo> items;
    private Context context;
    private OnPageListener listener;

    public GirlPagerAdapter(Context context, List<AccountInfo> items, OnPageListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast needs item_beautiful_girl's root to be a RelativeLayout; with no parent given,
        // the view is attached only by the addView below.
        RelativeLayout convertView = (RelativeLayout) (LayoutInflater.from(context).inflate(R.layout.item_beautiful_girl, null, false));
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        String imgUrl = items.get(position).getPicUrl();
        // NO_CACHE and NO_STORE make Picasso neither read nor write its memory cache, so each
        // rebuilt page loads its image afresh.
        Picasso.with(context).load(imgUrl).placeholder(R.drawable.img_news_default).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).into(imageView);
        // The image's tag holds its page index.
        imageView.setTag(position);
        container.addView(convertView);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnPageListener{
    }
}
