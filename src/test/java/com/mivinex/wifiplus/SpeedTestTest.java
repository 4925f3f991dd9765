/*
 * Robolectric tests of the Wi-Fi speed test: its history screen, a full run that reports to the
 * local test server and opens the result screen, runs whose ping or downloads fail, and leaving
 * the screen mid-run. Each test starts the server first and stops it afterwards. The work runs off
 * the main thread and posts its results, so every wait goes through waitUntil, which drains the
 * main looper while it polls. startTest fills the controller and host fields, and resultScreen and
 * the later checks read them, so startTest must run before either.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivinex.wifiplus.activity.SpeedTestHistoryActivity;
import com.mivinex.wifiplus.activity.VelocityMeasureResultActivity;

import java.net.ServerSocket;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdPreferences;

import unnamed.DeviceInfo;
import unnamed.ServerApi;
import unnamed.SpeedTestFragment;
import unnamed.WifiSpeedFragment;

/** The speed test against the backend stand-in, its result screen and its history. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        DeviceInfo.imei = "358240051111110";
        Jobs.newBus();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's start begin with a fresh server.
        TestBackend.stop();
    }

    /**
     * Checks done before each sleep, so a condition that already holds returns at once with no
     * idling. Otherwise it sleeps 50 ms and drains the main looper until the condition holds or ms
     * of wall time pass, so 5000 allows about 100 polls. A timeout returns quietly, and the
     * caller's assert reports the failure.
     */
    private static void waitUntil(Callable<Boolean> done, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void historyShowsTheEmptyViewThenTheServersRecordsOnReload() throws Exception {
        // setup() runs create, start and resume, so the history fetch is already under way when
        // the views are looked up.
        SpeedTestHistoryActivity screen = Robolectric.buildActivity(SpeedTestHistoryActivity.class).setup().get();
        final ViewSwitcher error = (ViewSwitcher) screen.findViewById(R.id.vsError);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvHistoryList);
        // No reports exist yet for this device id, so the switcher should move to its second
        // child, the empty view.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return error.getDisplayedChild() == 1;
            }
        }, 5000);
        assertEquals(1, error.getDisplayedChild());

        // Files one report straight through ServerApi. The row asserts below show how the
        // arguments land: 23 is the latency, 900 the fastest speed and 640 the average.
        ServerApi.reportSpeedInfo(DeviceInfo.imei, 23, 900, 640);
        screen.findViewById(R.id.tvReload).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        }, 5000);
        // After the reload, both switchers are back on their first child, the content.
        assertEquals(0, error.getDisplayedChild());
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.vsLoading)).getDisplayedChild());
        // The list creates row views only when it is laid out, so it is measured and laid out by
        // hand at 480x800 before reading child 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("23ms", ((TextView) row.findViewById(R.id.tv_item_latency)).getText().toString());
        assertEquals("640KB/S", ((TextView) row.findViewById(R.id.tv_item_average)).getText().toString());
        assertEquals("900KB/S", ((TextView) row.findViewById(R.id.tv_item_fastest)).getText().toString());
    }

    /**
     * Set by startTest and read by resultScreen and the tests. Each call to startTest replaces
     * them, so resultScreen always watches the latest host.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;

    /** The speed test tab with Wi-Fi on or off; its start button pressed. */
    private void startTest(boolean wifi) {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(wifi);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        // commitNow builds the fragment's view at once, so the button can be found and clicked on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SpeedTestFragment()).commitNow();
        host.findViewById(R.id.test_button).performClick();
    }

    /** Runs the test (ping, three downloads, the gauge) until it opens its result screen. */
    private Intent resultScreen() throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent it finds.
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper 200 ms of its clock on top of waitUntil's 50
                // ms sleep, so timed steps such as the gauge move on. The 30 s cap is wall time.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                // getNextStartedActivity consumes the intent, so it is kept here the moment it
                // appears.
                started[0] = shadowOf(host).getNextStartedActivity();
                return started[0] != null;
            }
        }, 30000);
        assertNotNull(started[0]);
        assertEquals(VelocityMeasureResultActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Binds an ephemeral port and closes it, leaving a port that nothing listens on right after
     * the close, so connections to it are refused.
     */
    private static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    @Test
    public void speedTestMeasuresReportsAndOpensItsResultScreen() throws Exception {
        startTest(true);
        Intent result = resultScreen();
        // The delay travels as a string extra and the speeds as ints. The -1 defaults make a
        // missing extra fail the assert.
        int delay = Integer.parseInt(result.getStringExtra("delay"));
        int average = result.getIntExtra("avg_speed", -1);
        int max = result.getIntExtra("max_speed", -1);
        assertTrue(delay >= 0 && average > 0 && max >= average);
        // Waits until the preference behind the history button turns on, which the asserts below
        // pair with exactly one report stored for this device id.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AdPreferences.isShowSpeedHistoryEnter(host);
            }
        }, 5000);
        assertEquals(1, TestBackend.server().store.find("speedReports", "imei", DeviceInfo.imei).length());
        // Pausing and resuming makes the fragment look at that preference again.
        controller.pause().resume(); // back from the result screen, the history button shows
        assertEquals(View.VISIBLE, host.findViewById(R.id.test_history_button).getVisibility());

        // the result screen grades the speed and shares it
        result.putExtra("avg_speed", 300);
        VelocityMeasureResultActivity screen = Robolectric.buildActivity(VelocityMeasureResultActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yellow_frame).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.blue_frame).getVisibility());
        assertEquals("Faster than 55% of users", ((TextView) screen.findViewById(R.id.wifi_speed_grade)).getText().toString());
        assertEquals(String.valueOf(delay), ((TextView) screen.findViewById(R.id.result_delay_time)).getText().toString());
        screen.findViewById(R.id.lay_share).performClick();
        // The share click writes a log line under the tag "ShareDialog", and it must carry the
        // app's package id.
        assertTrue(ShadowLog.getLogsForTag("ShareDialog").get(0).msg.contains("id=com.mivinex.wifiplus"));
    }

    @Test
    public void failedPingResetsTheScreenAndFailedDownloadsMeasureNothing() throws Exception {
        // Wi-Fi off: the warning, whose OK runs the test anyway; the ping finds no host
        TestBackend.setMetaData("SPEED_TEST_PING", TestBackend.pingCommand(closedPort()));
        // The ping target is a refused port, so the run fails at its first step even after the
        // warning's OK.
        startTest(false);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.tv_ok).performClick();
        assertTrue(!warning.isShowing());
        final TextView button = (TextView) host.findViewById(R.id.test_button);
        // The button stays disabled while a run is in progress. Being enabled again within 15 s
        // marks the failed run's reset, which the toast and the button text then confirm.
        assertTrue(!button.isEnabled());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return button.isEnabled();
            }
        }, 15000);
        assertEquals(host.getString(R.string.speed_test_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(host.getString(R.string.speed_test_button_text), button.getText().toString());

        // downloads that find no server measure 0
        TestBackend.setMetaData("SPEED_TEST_PING", TestBackend.pingCommand(TestBackend.server().port()));
        TestBackend.setMetaData("SPEED_TEST_URL", "http://127.0.0.1:" + closedPort() + "/");
        startTest(true);
        Intent result = resultScreen();
        // Every download round was refused, so both speeds come out as 0, not the -1 default.
        assertEquals(0, result.getIntExtra("avg_speed", -1));
        assertEquals(0, result.getIntExtra("max_speed", -1));

        // an error status fails its rounds too, and a round whose connection drops counts for nothing
        String file = TestBackend.server().baseUrl() + "files/apk/";
        // A missing file makes the server answer with an error status, and the average is again 0.
        TestBackend.setMetaData("SPEED_TEST_URL", file + "com.example.missing.apk");
        startTest(true);
        assertEquals(0, resultScreen().getIntExtra("avg_speed", -1));
        // The query string asks the server for a throttled file with no length that is cut off.
        // The asserts require a positive maximum equal to the average.
        TestBackend.setMetaData("SPEED_TEST_URL", file + "com.example.download.apk?kbps=100&nolength&cut");
        startTest(true);
        result = resultScreen();
        assertTrue(result.getIntExtra("max_speed", -1) > 0);
        assertEquals(result.getIntExtra("max_speed", -1), result.getIntExtra("avg_speed", -1));
    }

    @Test
    public void leavingAsTheResultShowsOpensNoResultScreen() throws Exception {
        // -1 is a value the fragment never posts, so reaching >= 0 marks a result from this run.
        WifiSpeedFragment.averageDownloadSpeed = -1;
        startTest(true);
        // until the result shows, which also hands it to the home tab
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                return WifiSpeedFragment.averageDownloadSpeed >= 0;
            }
        }, 30000);
        // The result is shown, but the result screen has not been started yet.
        assertNull(shadowOf(host).getNextStartedActivity());
        // Destroying the host before the delayed start fires, then running 2 s of looper time,
        // must still start nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
