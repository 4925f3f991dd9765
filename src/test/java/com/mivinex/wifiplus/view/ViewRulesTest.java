package com.mivinex.wifiplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinex.wifiplus.view.net_test.ArcView;
import com.mivinex.wifiplus.view.net_test.NeedleView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The view rules that the speed test and the banner screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void gaugeReachesItsSpeedWritesItAndTellsTheEndListenerOnce() {
        Context context = RuntimeEnvironment.getApplication();
        NeedleView needle = new NeedleView(context, null);
        TextView text = new TextView(context);
        final List<Integer> ends = new ArrayList<Integer>();
        needle.setArcView(new ArcView(context, null));
        needle.setTextView(text);
        needle.setEndSpeedTestListener(new NeedleView.EndSpeedTestListener() {
            @Override
            public void onSpeedTestEnd(int maxSpeed) {
                ends.add(maxSpeed);
            }
        });

        needle.setSpeed(150, true);
        idle(1000);
        assertEquals("150", text.getText().toString());
        assertTrue("a move without the end mark ends nothing", ends.isEmpty());

        // the last reading, as the speed test sends it: a move, then the end mark
        needle.setSpeed(200, true);
        needle.setEndAnimation(true);
        assertTrue(ends.isEmpty());
        idle(1000);
        assertEquals("200", text.getText().toString());
        assertEquals(1, ends.size());
        assertEquals(200, (int) ends.get(0));

        // the screen's reset puts the needle back at once and ends nothing
        needle.setSpeed(0, false);
        idle(1000);
        assertEquals("0", text.getText().toString());
        assertEquals(1, ends.size());
    }

    /** Three pages, each a new TextView saying its position. */
    private static class ThreePages extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText("page " + position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private static String currentPage(InfiniteLoopViewPager pager) {
        // a drawn frame moves a smooth scroll on; the test's window draws none, so move it here
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // the current page is the child laid out where the pager has scrolled to
            if (child.getLeft() == pager.getScrollX()) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void loopingPagerTurnsByItselfFromTheLastPageToTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InfiniteLoopViewPager pager = new InfiniteLoopViewPager(activity);
        activity.setContentView(pager);
        pager.setInfinateAdapter(new InfiniteLoopViewPager.LoopAdapter(new ThreePages()));
        idle(100);
        int start = pager.getCurrentItem();
        assertEquals("page 0", currentPage(pager));

        pager.setCurrentItem(start + 2, false);
        idle(100);
        assertEquals("page 2", currentPage(pager));

        idle(5000);
        assertEquals(start + 3, pager.getCurrentItem());
        assertEquals("page 0", currentPage(pager));

        // going back from the first page shows the last
        pager.setCurrentItem(start - 1, false);
        idle(100);
        assertEquals("page 2", currentPage(pager));
    }
}
