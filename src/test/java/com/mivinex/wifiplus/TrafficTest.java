/*
 * Robolectric tests of the traffic screen (TrafficActivity) and the traffic tab (TrafficFragment),
 * which list apps by the bytes the device's counters report for their uid. UidTraffic replaces
 * TrafficStats so that only the uid given to the installed Player package reports traffic. Each
 * test installs Player, builds a screen, and then alternates between polling views and draining
 * the main looper until the results appear. TrafficActivity.closedApps is static and outlives a
 * screen, so the tests clear it before the step whose result they check.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.TrafficActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.TrafficFragment;

/** The traffic tab and screen list the apps that used the network; closing one hides it for five minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTest.UidTraffic.class)
public class TrafficTest {
    /**
     * Shared by the shadow counters and installPlayer; the two must agree, or Player shows no
     * traffic.
     */
    private static final int UID = 10123;

    /** The device's per-app counters: the one app installed here has used 4 MB. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            // 3 << 20 is 3,145,728 bytes received; with the 1 << 20 sent below, the total is 4 MB,
            // the "Recently used 4MB" asserted in the first test. Every other uid gets -1, the
            // value TrafficStats returns for an unsupported counter.
            return uid == UID ? 3 << 20 : -1;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return uid == UID ? 1 << 20 : -1;
        }
    }

    private static void waitFor(View view, int visibility) throws InterruptedException {
        // Waits at most 5 s, draining the main looper every 20 ms so that results posted from
        // background work are applied. It returns quietly on timeout, so the caller's next
        // assertion is what fails.
        for (long end = System.currentTimeMillis() + 5000; view.getVisibility() != visibility && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The one app here that used the network: Player. */
    private static Application installPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo player = new PackageInfo();
        player.packageName = "com.example.player";
        player.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        player.applicationInfo.uid = UID;
        player.applicationInfo.nonLocalizedLabel = "Player";
        // Registering Player with the shadow package manager makes it appear in the
        // installed-package queries that the traffic list is built from.
        shadowOf(app.getPackageManager()).installPackage(player);
        return app;
    }

    @Test
    public void listsTheAppThatUsedTrafficAndClosingItHidesIt() throws Exception {
        Application app = installPlayer();

        // the traffic screen shows what the app used
        TrafficActivity screen = Robolectric.buildActivity(TrafficActivity.class).setup().get();
        waitFor(screen.findViewById(R.id.tv_traffic_close), View.VISIBLE); // shown once the list is loaded
        ListView rows = (ListView) screen.findViewById(R.id.lv_traffic);
        // A ListView under Robolectric has no child rows until populateItems lays them out, so
        // getChildAt(0) would be null without this call.
        shadowOf(rows).populateItems();
        assertEquals("Recently used 4MB", ((TextView) rows.getChildAt(0).findViewById(R.id.item_traffic_number)).getText().toString());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrafficFragment tab = new TrafficFragment();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ListView list = (ListView) host.findViewById(R.id.lv_traffic);
        waitFor(list, View.VISIBLE);
        Thread.sleep(300); // the list arrives twice, the second time less the recently closed apps
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Player", ((TextView) row.findViewById(R.id.item_traffic_name)).getText().toString());

        row.findViewById(R.id.item_traffic_close_wifi).performClick();
        // idleFor also advances the looper clock by 600 ms, so the delayed work the close posts
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the last package passed to killBackgroundProcesses, so this shows
        // that the close killed Player.
        assertEquals("com.example.player", shadowOf(am).getBackgroundPackage());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.layout_no_traffic).getVisibility());
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow(); // saves the closed app

        // the traffic screen leaves it out while it was closed less than five minutes ago
        TrafficActivity.closedApps.clear();
        screen = Robolectric.buildActivity(TrafficActivity.class).setup().get();
        View empty = screen.findViewById(R.id.layout_no_traffic);
        waitFor(empty, View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(TrafficActivity.closedApps.get(0).getApplicationInfo().packageName.equals("com.example.player"));
    }

    @Test
    public void closeAllTappedAgainWhileClosingClosesTheListOnce() throws Exception {
        installPlayer();
        TrafficActivity.closedApps.clear();
        TrafficActivity screen = Robolectric.buildActivity(TrafficActivity.class).setup().get();
        View closeAll = screen.findViewById(R.id.tv_traffic_close);
        waitFor(closeAll, View.VISIBLE);
        shadowOf((ListView) screen.findViewById(R.id.lv_traffic)).populateItems();
        // A real touch is used instead of performClick because performClick ignores the enabled
        // state, and the test needs the second tap to meet a button that may be disabled while
        // closing.
        tap(closeAll);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // the dialog closes, the first row goes
        tap(closeAll);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_traffic).getVisibility());
        // Exactly one entry shows that the second tap did not close Player again.
        assertEquals(1, TrafficActivity.closedApps.size());
    }

    /** A finger's tap, which a disabled view does not take as a click. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
