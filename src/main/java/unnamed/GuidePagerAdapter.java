/*
 * Builds one ViewPager page per drawable id in imageIds, each showing its image. Only the last
 * page shows its text and gets a listener on its button. That listener starts MainTabActivity and,
 * when the context is an Activity, finishes that Activity so the guide is left behind.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MainTabActivity;
import com.mivinex.wifiplus.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter{
    private Context context;
    private List<Integer> imageIds;

    public GuidePagerAdapter(Context context, List<Integer> imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int imgRes = imageIds.get(position);
        // Each page inflates a fresh view, so the visibility set below never carries over from
        // another page.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_guide, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_guide);
        final TextView textView = (TextView) convertView.findViewById(R.id.text_guide);
        RelativeLayout btn = (RelativeLayout) convertView.findViewById(R.id.guide_btn);
        imageView.setImageResource(imgRes);
        // With three images only position 2 matches; earlier pages hide the text and get no button
        // listener from this code.
        if (position == imageIds.size() - 1) {
            textView.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MainTabActivity.class));
                    // The finish step is skipped for any context that is not an Activity.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        } else {
            textView.setVisibility(View.GONE);
        }
        container.addView(convertView);
        return convertView;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
