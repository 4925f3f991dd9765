package com.mivinex.wifiplus.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

import unnamed.FixedDurationScroller;

/**
 * A ViewPager whose pages loop: its LoopAdapter shows the wrapped adapter's pages again and again,
 * so the page after the last is the first (a position's page is position % the real count). Set
 * through setInfinateAdapter, the pager starts in the middle, so it loops both ways, and turns to
 * the next page by itself every few seconds (unless setAutoScroll(false)), pausing while touched.
 */
public class InfiniteLoopViewPager extends ViewPager {
    private static final int AUTO_SCROLL_INTERVAL = 4000;
    private static final int SCROLL_DURATION = 600;

    private boolean autoScroll = true;
    private boolean autoScrollStarted;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            scheduleAutoScroll();
        }
    };

    public InfiniteLoopViewPager(Context context) {
        this(context, null);
    }

    public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            FixedDurationScroller fixed = new FixedDurationScroller(context, new DecelerateInterpolator());
            fixed.setDuration(SCROLL_DURATION);
            scroller.set(this, fixed);
        } catch (Exception e) {
            // Without it, pages turn at the ViewPager's own speed.
        }
    }

    /** Shows the looping adapter from the middle of its range and starts turning its pages. */
    public void setInfinateAdapter(LoopAdapter adapter) {
        setAdapter(adapter);
        setCurrentItem(adapter.getStartPosition(), false);
        autoScrollStarted = true;
        scheduleAutoScroll();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        scheduleAutoScroll();
    }

    private void scheduleAutoScroll() {
        removeCallbacks(autoScrollTask);
        if (autoScroll && autoScrollStarted) {
            postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * Shows the pages of the adapter it wraps in a loop: with more than one page it counts LOOPS
     * rounds of them, and each position stands for the real page position % count.
     */
    public static class LoopAdapter extends PagerAdapter {
        private static final int LOOPS = 1000;
        private final PagerAdapter adapter;

        public LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        private int realCount() {
            return adapter.getCount();
        }

        /** The first real page in the middle of the rounds. */
        int getStartPosition() {
            int count = realCount();
            return count > 1 ? count * (LOOPS / 2) : 0;
        }

        @Override
        public int getCount() {
            int count = realCount();
            return count > 1 ? count * LOOPS : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, position % realCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position % realCount(), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }
    }

    /** The name that the inside-ad screen gives the looping adapter. */
    public static class InfiniteAdapterWrapper extends LoopAdapter {
        public InfiniteAdapterWrapper(PagerAdapter adapter) {
            super(adapter);
        }
    }
}
