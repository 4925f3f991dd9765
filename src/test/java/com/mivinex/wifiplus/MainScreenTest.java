/*
 * Robolectric tests of MainTabActivity: tab switching and kept fragments, the broadcasts and
 * notification extra that open a tab or screen, back pressed twice to exit, the recommend panel,
 * the weak Wi-Fi dialog, the home tab's traffic shares and measured speeds, and the services the
 * screen starts. Each test points the backend and the Wi-Fi probe at a fresh server through
 * Jobs.startBackend and stops it afterwards. The screen loads data on background threads, so the
 * tests alternate real sleeps with Jobs.idle until a view or a static field shows the result.
 * shown, back, focusedMain, measured and nextScreen hold the steps that several tests share.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.wifiplus.activity.ContactActivity;
import com.mivinex.wifiplus.activity.NewInsideAdActivity;
import com.mivinex.wifiplus.activity.OptimizeFreeActivity;
import com.mivinex.wifiplus.activity.RecommendWebActivity;
import com.mivinex.wifiplus.alarm.AlarmClockBroadcast;
import com.mivinex.wifiplus.service.AppInfoService;
import com.mivinex.wifiplus.service.DaemonService;
import com.mivinex.wifiplus.service.TargetService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.SurfingFragment;
import unnamed.TrafficFragment;
import unnamed.WifiSpeedFragment;

/** The main screen's tabs, actions and back key, the services it starts, and the home tab's Wi-Fi state and buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Jobs.startBackend();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * The tabs' fragments stay in the manager, so the visible one identifies the current tab.
     * Returns null when none is visible.
     */
    private static Fragment shown(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Sends a full press, key down then key up, as a device delivers it.
     */
    private static void back(MainTabActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsSwitchAndKeepTheirStateActionsOpenTheirTabOrScreenAndBackTwiceExits() {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        // Runs the main-thread work that is due now, so the first tab's fragment transaction has
        // committed before it is looked up.
        Jobs.idle(0);
        Fragment home = shown(main);
        assertTrue(home instanceof WifiSpeedFragment);

        main.findViewById(R.id.tab_traffic).performClick();
        Jobs.idle(0);
        assertTrue(shown(main) instanceof TrafficFragment);
        main.findViewById(R.id.tab_speed).performClick();
        Jobs.idle(0);
        // assertSame proves the speed tab was shown again with the same fragment instance rather
        // than a new one, so its state is kept.
        assertSame(home, shown(main));

        // The "action_wifi" broadcast switches the screen to the Wi-Fi tab, SurfingFragment.
        main.sendBroadcast(new Intent("action_wifi"));
        Jobs.idle(0);
        assertTrue(shown(main) instanceof SurfingFragment);
        // the recommend web panel is built into the main screen, to drop down once its page loads
        main.sendBroadcast(new Intent("action_show_recommend"));
        Jobs.idle(0);
        assertNotNull(main.findViewById(R.id.wifi_web).findViewById(R.id.recommend_webview));

        // Pausing, delivering a new intent and resuming replays a tap on a notification. The extra
        // value 101 leads to OptimizeFreeActivity.
        controller.pause();
        controller.newIntent(new Intent(main, MainTabActivity.class).putExtra("notification_intent", 101));
        controller.resume();
        assertEquals(OptimizeFreeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press leaves the screen open; only the second one finishes it.
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recommendPanelShownAfterTheInsideAdsLoadedOpensThePickedAd() throws Exception {
        // These static fields keep their values from earlier tests in the same process, so they
        // are cleared to make this screen's own load set them.
        NewInsideAdActivity.ads = null;
        NewInsideAdActivity.videoAds.clear(); // those that earlier main screens here loaded from other ports
        RecommendWebActivity.adUrl = null;
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // the screen's own load of the inside ads picks the stand-in's web ad before the panel is built
        for (int i = 0; i < 250 && NewInsideAdActivity.ads == null; i++) {
            // Waits up to 250 × 20 ms, about five seconds, for the ads to load. The extra 200 ms
            // and the idle let the screen pick its web ad before the panel is built.
            Thread.sleep(20);
        }
        Thread.sleep(200);
        Jobs.idle(0);
        main.sendBroadcast(new Intent("action_show_recommend"));
        Jobs.idle(0);
        // The expected page sits under this test's server base URL. webIn reads back what the
        // panel's web view last loaded.
        assertEquals(TestBackend.server().baseUrl() + "files/pages/offer.html",
                WebScreensTest.webIn(main.findViewById(R.id.recommend_webview)).getLastLoadedUrl());
    }

    /** A main screen that gets its first focus as a device gives it, after the first frame; then its weak Wi-Fi dialog. */
    private static MainTabActivity focusedMain(Dialog before) throws Exception {
        // The sleep and idle before windowFocusChanged let the first frame pass before focus
        // arrives, in that order.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        Thread.sleep(200);
        Jobs.idle(0);
        controller.windowFocusChanged(true);
        // Waits for a dialog other than before, so a second call ignores the dialog left over from
        // the first.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(20);
            Jobs.idle(0);
        }
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return controller.get();
    }

    @Test
    public void weakWifiDialogCancelOnlyClosesAndOkOpensTheWifiTab() throws Exception {
        // At -95 dBm, Jobs.connectWifi sets the signal share to (-95 + 100) / 45 ≈ 0.11, which the
        // screen treats as weak enough to show its dialog.
        Jobs.connectWifi("WeakNet", -95);
        MainTabActivity main = focusedMain(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cancel button closes the dialog and the home tab stays current.
        dialog.findViewById(R.id.tv_cannel).performClick();
        Jobs.idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(shown(main) instanceof WifiSpeedFragment);

        // A second screen, passing the first dialog so the wait finds the new one. This time OK
        // opens the Wi-Fi tab.
        main = focusedMain(dialog);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        Jobs.idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(shown(main) instanceof SurfingFragment);
    }

    @Test
    public void homeTabShowsTheWifiAndItsSpeedAndOpensOptimizeOrTheWifiSettings() throws Exception {
        // The shifts make mebibytes. The total is 100 + 20 = 120 MB and the mobile part is 10 + 2
        // = 12 MB, so mobile is 12/120 = 10% and Wi-Fi is 90%, as asserted below.
        ShadowTrafficStats.setTotalRxBytes(100 << 20);
        ShadowTrafficStats.setTotalTxBytes(20 << 20);
        ShadowTrafficStats.setMobileRxBytes(10 << 20);
        ShadowTrafficStats.setMobileTxBytes(2 << 20);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Jobs.idle(0);
        TextView start = (TextView) main.findViewById(R.id.btn_speed_start);
        // With no Wi-Fi connected yet, the start button opens the system Wi-Fi settings instead of
        // optimizing.
        start.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        Jobs.connectWifi("HomeNet", -50);
        // A new screen, created after the connection, is sent the Wi-Fi state broadcast so its
        // home tab reads the network's name.
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.sendBroadcast(new Intent(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION));
        Jobs.idle(0);
        assertEquals("HomeNet", ((TextView) main.findViewById(R.id.speed_wifi_name)).getText().toString());
        assertEquals("WiFi：90%", ((TextView) main.findViewById(R.id.speed_total_traffic_wifi_percent)).getText().toString());
        assertEquals("3G/4G：10%", ((TextView) main.findViewById(R.id.speed_total_traffic_mobile_percent)).getText().toString());
        TextView average = (TextView) main.findViewById(R.id.speed_network_avgspeed);
        // Waits up to about four seconds for the measured average to replace the "--" placeholder.
        for (int i = 0; i < 200 && average.getText().toString().equals("--"); i++) {
            Thread.sleep(20);
            Jobs.idle(0);
        }
        // The average shows either whole kilobytes, such as "512k/s", or megabytes with a decimal,
        // such as "1.5m/s". The text is the failure message.
        assertTrue(average.getText().toString(), average.getText().toString().matches("\\d+(k|\\.\\d+m)/s"));
        // the server's special recommendation and the feedback row
        TextView special = (TextView) main.findViewById(R.id.text_special_ad_name);
        for (int i = 0; i < 200 && special.getText().length() == 0; i++) {
            Thread.sleep(20);
            Jobs.idle(0);
        }
        // The name comes from the server's special recommendation, loaded in the background.
        assertEquals("Speed Booster", special.getText().toString());
        main.findViewById(R.id.lay_feedback).performClick();
        assertEquals(ContactActivity.class.getName(), nextScreen(main).getComponent().getClassName());

        // Once connected, the same button opens optimize with the normal type and a measured
        // average of zero or more.
        main.findViewById(R.id.btn_speed_start).performClick();
        Intent optimize = nextScreen(main);
        assertEquals(OptimizeFreeActivity.class.getName(), optimize.getComponent().getClassName());
        assertEquals("optimize_normal", optimize.getStringExtra("optimize_type"));
        assertTrue(optimize.getFloatExtra("wifi_average_speed", -1) >= 0);
    }

    /** A main screen on Wi-Fi, once its home tab shows the average speed it measured. */
    private static MainTabActivity measured() throws Exception {
        // Waits up to 250 × 20 ms for the average to appear and returns the screen even if it did
        // not. Callers make the asserts.
        Jobs.connectWifi("HomeNet", -50);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TextView average = (TextView) main.findViewById(R.id.speed_network_avgspeed);
        for (int i = 0; i < 250 && average.getText().toString().equals("--"); i++) {
            Thread.sleep(20);
            Jobs.idle(0);
        }
        return main;
    }

    @Test
    public void homeTabAveragesTheSpeedRunsThatEndAndKeepsItsSpeedsInKilobytes() throws Exception {
        // the first and third runs drop halfway: the average is the one run that ended
        String file = TestBackend.server().baseUrl() + "files/apk/";
        TestBackend.setMetaData("SPEED_TEST_URL", file + "com.example.download.apk?kbps=100&nolength&cut");
        // The static peak is reset so the runs of this screen alone set it.
        WifiSpeedFragment.peakDownloadSpeed = 0;
        measured();
        assertTrue(WifiSpeedFragment.averageDownloadSpeed > 0);
        // Only one run ended, so its speed is both the peak and the average.
        assertEquals(WifiSpeedFragment.peakDownloadSpeed, WifiSpeedFragment.averageDownloadSpeed, 0);

        // runs the server answers with an error measure 0; a peak of 2048 KB/s shows as 2.0m/s
        TestBackend.setMetaData("SPEED_TEST_URL", file + "com.example.missing.apk");
        // The peak is preset to 2048 KB/s. Runs measured at 0 do not exceed it, and 2048 / 1024
        // shows as 2.0m/s.
        WifiSpeedFragment.peakDownloadSpeed = 2048;
        MainTabActivity main = measured();
        TextView average = (TextView) main.findViewById(R.id.speed_network_avgspeed);
        assertEquals("0k/s", average.getText().toString());
        assertEquals("2.0m/s", ((TextView) main.findViewById(R.id.speed_network_maxspeed)).getText().toString());
        assertEquals(2048, WifiSpeedFragment.peakDownloadSpeed, 0);
        // an average shown in megabytes goes to optimize in kilobytes
        average.setText("1.5m/s");
        // The button reads the shown text back: 1.5 × 1024 = 1536 KB/s.
        main.findViewById(R.id.btn_speed_start).performClick();
        assertEquals(1536, nextScreen(main).getFloatExtra("wifi_average_speed", -1), 0);
    }

    @Test
    public void itsServicesArmTheInfoFlowAlarmReportTheUsersAppsAndKeepAlive() throws Exception {
        Jobs.startApp(); // the server's config: the info-flow popup after 30 minutes
        Application app = RuntimeEnvironment.getApplication();
        // One plain app and one app flagged as a system app. The report must name the first and
        // leave out the second.
        install("com.example.player", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Five seconds of looper clock, so the services the screen starts after a delay have been
        // started.
        Jobs.idle(5000);
        Map<String, Intent> started = new HashMap<String, Intent>();
        // Drains every started service into a map keyed by class name. A later start of the same
        // class replaces an earlier one.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.put(i.getComponent().getClassName(), i);
        }

        // now is taken before the daemon arms the alarm, so the trigger is checked at now +
        // 1,800,000 ms within one second.
        long now = System.currentTimeMillis();
        Robolectric.buildService(DaemonService.class, started.get(DaemonService.class.getName())).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 30 * 60000L, alarm.triggerAtTime, 1000);
        assertEquals(AlarmClockBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Only events logged after this count are searched for the report.
        int seen = MivinexAgent.getEvents().size();
        Robolectric.buildService(AppInfoService.class, started.get(AppInfoService.class.getName())).create().startCommand(0, 1);
        String report = null;
        for (int i = 0; i < 250 && report == null; i++) {
            Thread.sleep(20);
            // Scans a copy of the events added since seen. The last INSTALL_APPS event found is
            // kept.
            for (String event : new ArrayList<String>(MivinexAgent.getEvents()).subList(seen, MivinexAgent.getEvents().size())) {
                report = event.startsWith("event|INSTALL_APPS|") ? event : report;
            }
        }
        assertTrue(report, report.contains("com.example.player") && !report.contains("com.example.system"));

        // the keep-alive service, started on unlock, is started again when it is destroyed
        Jobs.deliver(new Intent(Intent.ACTION_USER_PRESENT));
        // The user-present broadcast started the keep-alive service, which is checked next.
        Intent keepAlive = shadowOf(app).getNextStartedService();
        assertEquals(TargetService.class.getName(), keepAlive.getComponent().getClassName());
        // Destroying the service is what must start it again, which the last assertion checks.
        Robolectric.buildService(TargetService.class, keepAlive).create().startCommand(0, 1).destroy();
        Jobs.idle(0);
        assertEquals(TargetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Registers a package with the given ApplicationInfo flags in Robolectric's package manager,
     * so the app's installed-apps scan finds it.
     */
    private static void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The next screen the main screen opened. The Wi-Fi broadcast above also reaches
     * WifiConnectReceiver, which on this host finds no foreground process of the app and may open
     * the connected page at any moment: that one is passed over here.
     */
    private static Intent nextScreen(MainTabActivity main) {
        // Skips any WifiConnectedHotActivity starts, then returns the next started screen, or null
        // when there is none.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().endsWith("WifiConnectedHotActivity")) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }
}
