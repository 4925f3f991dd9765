package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager of banner views with one dot each. The owner advances it through its handler
 * (setCurrentItem(getCurrentItem() + 1)); the index wraps to the first page after the last. A
 * finger on the pager pauses the rotation, and the step after a drag is skipped.
 */
public class BannerPager extends ViewPager {

    public boolean paused;
    public boolean skipNext;

    private final List<View> pages;
    private final View[] dots;
    private final Drawable normal;
    private final Drawable selected;

    public BannerPager(Context context, List<View> pages, View[] dots, Drawable normal,
                       Drawable selected, Handler handler) {
        super(context);
        this.pages = pages;
        this.dots = dots;
        this.normal = normal;
        this.selected = selected;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return BannerPager.this.pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = BannerPager.this.pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        showDot(0);
    }

    private void showDot(int position) {
        for (int i = 0; dots != null && i < dots.length; i++) {
            if (dots[i] != null) {
                dots[i].setVisibility(i < pages.size() ? View.VISIBLE : View.GONE);
                dots[i].setBackgroundDrawable(i == position ? selected : normal);
            }
        }
    }

    @Override
    public void setCurrentItem(int item) {
        int count = pages.size();
        super.setCurrentItem(count > 0 ? item % count : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                paused = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                paused = false;
                skipNext = true;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
