/*
 * Shows a swipeable onboarding guide of three images with a row of indicator dots below it.
 * initViews finds the pager and the dot container, and then setupPages sets the adapter, builds
 * one dot per image and keeps the highlighted dot in step with scrolling. onCreate and onDestroy
 * both request garbage collection.
 */
package com.mivinex.wifiplus.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.GuidePagerAdapter;

public class GuideActivity extends MyActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private List<Integer> imageIds;
	private ImageView[] dotViews;

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int ID) {
        return (T) findViewById(ID);
    }

    private void setupPages() {
        imageIds = new ArrayList<>();
        imageIds.add(R.drawable.img_guide1);
        imageIds.add(R.drawable.img_guide2);
        imageIds.add(R.drawable.img_guide3);

        viewPager.setAdapter(new GuidePagerAdapter(context, imageIds));
		// There is one dot per image, so the dot count follows imageIds. Each dot is 9dp square
		// with 7dp on each side.
		dotViews = new ImageView[imageIds.size()];
		for (int i = 0; i < imageIds.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dip2px(this, 9.0f), DisplayUtils
			        .dip2px(this, 9.0f));
			lp.setMargins(DisplayUtils.dip2px(this, 7.0f), 0, DisplayUtils.dip2px(this, 7.0f), 0);
			imageView.setLayoutParams(lp);
			// Page 0 is shown first, so dot 0 starts with ic_vip_banner_n and the rest with
			// ic_vip_banner_s, the same pair the listener swaps.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.ic_vip_banner_n);
			} else {
				imageView.setBackgroundResource(R.drawable.ic_vip_banner_s);
			}
            dotViews[i] = imageView;
            dotsLayout.addView(dotViews[i]);
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left-most visible page. The modulo keeps the index inside the dot
				// array, and the highlight follows the scroll as it moves.
				for(int i= 0, length = dotViews.length; i < length; i++) {
					if(i == position%length) {
						dotViews[i].setBackgroundResource(R.drawable.ic_vip_banner_n);
					}else {

						dotViews[i].setBackgroundResource(R.drawable.ic_vip_banner_s);
					}
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
    }

    @Override
    protected void initViews() {
        viewPager = findView(R.id.viewPagerGuide);
        dotsLayout = findView(R.id.ll_layout_dot);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Runtime.getRuntime().gc();
        super.onCreate(savedInstanceState);
        // Makes the status bar translucent and is set before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_guide);
        initViews();
        setupPages();
    }

    @Override
    protected void onDestroy() {
        Runtime.getRuntime().gc();
        super.onDestroy();
    }
}
