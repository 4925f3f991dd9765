/*
 * Robolectric tests of the surfing tab. SurfingActivity is checked with its channel tabs, and the
 * news, joke, video and photo channel fragments are each hosted alone in a bare FragmentActivity
 * through show. Lists fill from background fetches to the local test server, so each check waits
 * with WebScreensTest.waitFor on the conditions built by itemCount and displayed. Most tests start
 * the server themselves, and several stop and restart it mid-test to make a fetch fail and then
 * recover. The @After method stops it at the end.
 */
package com.mivinex.wifiplus;

import static com.mivinex.wifiplus.WebScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.wifiplus.activity.DownloadActivity;
import com.mivinex.wifiplus.activity.GameActivity;
import com.mivinex.wifiplus.activity.GameAddActivity;
import com.mivinex.wifiplus.activity.HardwareActivity;
import com.mivinex.wifiplus.activity.SafeCheckActivity;
import com.mivinex.wifiplus.activity.SearchActivity;
import com.mivinex.wifiplus.activity.SurfingActivity;
import com.mivinex.wifiplus.activity.VideoActivity;
import com.mivinex.wifiplus.activity.VipActivity;
import com.mivinex.wifiplus.activity.WebQQActivity;
import com.mivinex.wifiplus.activity.WifiScanerActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.JokeFragmentFactory;
import unnamed.LogoAdManager;
import unnamed.NewsFragmentFactory;
import unnamed.PhotoFragmentFactory;
import unnamed.VideoFragmentFactory;

/** The surfing tab's channels, each loading its list from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SurfingTabTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** Shows a channel page as the pager does: made visible, then added to a screen. */
    static FragmentActivity show(Fragment page) {
        // A plain host activity, already set up, gives the page a container at
        // android.R.id.content.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        page.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    static Callable<Boolean> itemCount(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Checks the count and also a bound holder at position 0, so the rows are laid out
                // before the tests reach into them. The adapter is null until the first fetch sets
                // it.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count
                        && list.findViewHolderForAdapterPosition(0) != null;
            }
        };
    }

    static Callable<Boolean> displayed(final ViewSwitcher switcher, final int child) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return switcher.getDisplayedChild() == child;
            }
        };
    }

    @Test
    public void surfingPageShowsTheServersChannelsOpensTheGivenOneAndSwitchesOnATap() throws Exception {
        TestBackend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurfingActivity.class)
                .putExtra("show_title", false).putExtra("video", 40);
        // Recreated, as on rotation, the screen keeps the one page it restores.
        SurfingActivity surfing = Robolectric.buildActivity(SurfingActivity.class, intent).setup().recreate().get();
        assertEquals(View.GONE, surfing.findViewById(R.id.surfing_tab).getVisibility());
        // After the recreate, the content view holds exactly one page, not a duplicate.
        assertEquals(1, ((ViewGroup) surfing.findViewById(R.id.content)).getChildCount());
        final LinearLayout tabs = (LinearLayout) surfing.findViewById(R.id.layout_channel_tabs);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getChildCount() > 0;
            }
        });
        // Of the channels the server returns, only the five asserted here become tabs, and the
        // third of them is Jokes.
        assertEquals(5, tabs.getChildCount()); // group 3 only, by rank
        assertEquals("Jokes", ((TextView) tabs.getChildAt(2)).getText().toString());
        ViewPager pager = (ViewPager) surfing.findViewById(R.id.viewPagerSurfing);
        assertEquals(1, pager.getCurrentItem()); // channel 40, the videos
        // A tab click moves the pager to that tab's index, here 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        waitFor(itemCount((RecyclerView) surfing.findViewById(R.id.refreshRecyclerViewJoke), 2));
        // The back button finishes the screen.
        surfing.findViewById(R.id.layout_surfing_back).performClick();
        assertTrue(surfing.isFinishing());
    }

    @Test
    public void newsChannelLoadsItsHotHeaderAndNewsReportsAPromotedTapLoadsMoreAndRefreshes() throws Exception {
        TestBackend.start();
        LogoAdManager.displayDelay = 2; // the backend's recommended news, not the news index
        FragmentActivity host = show(NewsFragmentFactory.create("10"));
        RecyclerView list = (RecyclerView) host.findViewById(R.id.refreshRecyclerViewNews);
        waitFor(itemCount(list, 3)); // the hot-news header and the two news of news_adv
        ViewPager header = (ViewPager) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewPager);
        assertEquals(2, header.getAdapter().getCount()); // ten entries, five a page
        // the top row's type-2 entries open the screens that only the server's list opens
        String[] names = {"VIP", "Games", "Game boost", "Downloads", "Hardware", "Security", "Search", "Free Wi-Fi"};
        Class<?>[] screens = {VipActivity.class, GameActivity.class, GameAddActivity.class, DownloadActivity.class,
                HardwareActivity.class, SafeCheckActivity.class, SearchActivity.class, WifiScanerActivity.class};
        // Each label is clicked through its parent row. getNextStartedActivity consumes the
        // intent, so every pass sees only its own start.
        for (int i = 0; i < names.length; i++) {
            ((View) Jobs.findText(header, names[i]).getParent()).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // the promoted one
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebQQActivity.class.getName(), page.getComponent().getClassName());
        // The promoted item opens the web screen with TYPE 4 and its ad id 1101, and logs a click
        // event that carries the same id.
        assertEquals(4, page.getIntExtra("TYPE", 0));
        assertEquals(1101, page.getIntExtra("ADVID", 0));
        assertTrue(MivinexAgent.getEvents().contains("event|SURFING_TUIGUANG_CLICK_1101"));
        // Reporting an idle scroll state stands for reaching the end of the list, which starts
        // loading the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Waits up to 100 x 20 ms = 2 s without idling the main looper. The count must still be 3
        // afterwards, which shows that only main-thread work changes the list.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 3; i++) {
            Thread.sleep(20); // the page is fetched off the main thread, which alone changes the list
        }
        assertEquals(3, list.getAdapter().getItemCount());
        waitFor(itemCount(list, 6)); // and the three of news

        // Drains what is left of the load-more so the pull below starts from a settled list.
        shadowOf(Looper.getMainLooper()).idle(); // the end of loading more

        // pulled to refresh: the header keeps its page until the new list reaches it on this thread
        header = (ViewPager) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewPager);
        pull(list);
        Thread.sleep(500);
        assertEquals(2, header.getAdapter().getCount());
        waitFor(itemCount(list, 4)); // the header and the three of news
    }

    /**
     * The down event is at y 10, then the moves go to y 60, 330 and 600 (the step is 270, so the
     * loop stops before 870), and the up event is at 600. Each event's time equals its y in ms.
     */
    static void pull(RecyclerView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 60; y <= 600; y += 270) { // the list takes the touch over from the row, then is pulled
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    @Test
    public void newsChannelLoadsMoreOnceTheNetworkIsBackAndReloadsAfterAFailedRefresh() throws Exception {
        TestBackend.start();
        LogoAdManager.displayDelay = 2;
        FragmentActivity host = show(NewsFragmentFactory.create("10"));
        RecyclerView list = (RecyclerView) host.findViewById(R.id.refreshRecyclerViewNews);
        waitFor(itemCount(list, 3));
        // The current network is kept so it can be restored after the offline attempt.
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, a load-more attempt must add nothing. After it, 300 ms plus an
        // idle let any stray result land.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(network);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Once the network is back, the same scroll signal loads the next page, giving six items.
        waitFor(itemCount(list, 6));

        // With the server down, the pull-to-refresh fails and flips the error switcher to child 1.
        // After a restart, Reload must bring back child 0.
        TestBackend.stop();
        pull(list);
        ViewSwitcher error = (ViewSwitcher) host.findViewById(R.id.viewSwitcherSurfingHotNewsError);
        waitFor(displayed(error, 1));
        TestBackend.start();
        host.findViewById(R.id.tvReload).performClick();
        waitFor(displayed(error, 0));
    }

    @Test
    public void jokeChannelLoadsItsJokesOpensOneAndLoadsMore() throws Exception {
        TestBackend.start();
        FragmentActivity host = show(JokeFragmentFactory.create("20"));
        // Creating the channel logs a navigation event with its channel id.
        assertTrue(MivinexAgent.getEvents().contains("event|SURFING_NAVIGATION_CLICK_20"));
        RecyclerView list = (RecyclerView) host.findViewById(R.id.refreshRecyclerViewJoke);
        waitFor(itemCount(list, 2));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The first joke's name and the article URL come from the server's data.
        assertEquals("Router", ((TextView) first.findViewById(R.id.tv_joke_name)).getText().toString());
        first.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebQQActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").endsWith("files/pages/article.html"));
        // scrolled to the end: the next page is appended
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The next page adds one item to the two already there.
        waitFor(itemCount(list, 3));
    }

    @Test
    public void jokeChannelPagesOnAndReloadsAfterAFailedPage() throws Exception {
        TestBackend.start();
        FragmentActivity host = show(JokeFragmentFactory.create("20"));
        RecyclerView list = (RecyclerView) host.findViewById(R.id.refreshRecyclerViewJoke);
        waitFor(itemCount(list, 2));
        // A failed page request shows the error view at child 1. With the server back, the next
        // scroll still appends the page, so a failed page does not block paging.
        TestBackend.stop();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        ViewSwitcher content = (ViewSwitcher) host.findViewById(R.id.viewSwitcherSurfingJoke);
        waitFor(displayed(content, 1));
        TestBackend.start();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(itemCount(list, 3));

        // A second failure shows the error view again, and this time Reload must return to the
        // content view.
        TestBackend.stop();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(displayed(content, 1));
        TestBackend.start();
        host.findViewById(R.id.tvReload).performClick();
        waitFor(displayed(content, 0));
    }

    @Test
    public void videoChannelPlaysATappedVideoFullScreen() throws Exception {
        TestBackend.start();
        FragmentActivity host = show(VideoFragmentFactory.create("40"));
        // The video channel reuses the joke list's view id.
        RecyclerView list = (RecyclerView) host.findViewById(R.id.refreshRecyclerViewJoke);
        waitFor(itemCount(list, 2));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        View spinner = video.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        android.widget.VideoView view = (android.widget.VideoView) video.findViewById(R.id.videoview);
        // No media is played here, so the prepared callback is fired by hand. It must hide the
        // loading spinner.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, spinner.getVisibility());
        video.findViewById(R.id.close).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void photoChannelLoadsItsPicturesOnlyOnceItIsTheVisiblePage() throws Exception {
        TestBackend.start();
        Fragment page = PhotoFragmentFactory.create("30");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        page.setUserVisibleHint(false); // a page beside the one shown
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final ViewPager pager = (ViewPager) host.findViewById(R.id.viewPagerPhoto);
        // 300 ms plus an idle give any fetch time to land, and the hidden page must still have no
        // pictures.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getAdapter().getCount());
        // Becoming the visible page starts the load, which brings two pictures.
        page.setUserVisibleHint(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void channelsShowTheirErrorViewOnAReplyWithoutData() throws Exception {
        TestBackend.start();
        // Each of these three data sets is replaced with JSON null, so the replies carry no data.
        TestBackend.writeData("jokes", "null");
        TestBackend.writeData("videos", "null");
        TestBackend.writeData("beauty", "null");
        Fragment[] pages = {JokeFragmentFactory.create("20"), VideoFragmentFactory.create("40"), PhotoFragmentFactory.create("30")};
        // The video channel uses the joke channel's switcher id as well.
        int[] errors = {R.id.viewSwitcherSurfingJoke, R.id.viewSwitcherSurfingJoke, R.id.viewSwitcherSurfingPhoto};
        for (int i = 0; i < pages.length; i++) {
            waitFor(displayed((ViewSwitcher) show(pages[i]).findViewById(errors[i]), 1));
        }
    }

    @Test
    public void aChannelShowsItsErrorViewAndReloads() throws Exception {
        TestBackend.start();
        // Started and then stopped at once, so the channel's first fetch finds no server.
        TestBackend.stop();
        FragmentActivity host = show(JokeFragmentFactory.create("20"));
        final ViewSwitcher content = (ViewSwitcher) host.findViewById(R.id.viewSwitcherSurfingJoke);
        waitFor(displayed(content, 1));
        TestBackend.start();
        host.findViewById(R.id.tvReload).performClick();
        // After the reload, the two jokes appear and the switcher is back on its content view.
        waitFor(itemCount((RecyclerView) host.findViewById(R.id.refreshRecyclerViewJoke), 2));
        assertEquals(0, content.getDisplayedChild());
    }
}
