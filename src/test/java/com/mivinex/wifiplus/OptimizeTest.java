/*
 * Robolectric tests of OptimizeFreeActivity's one-key optimize. A reset-Wi-Fi run that back stops
 * early, and one that finishes and saves LAST_OPTIMIZE_TIME. A run from the home tab that raises
 * and saves the score, then shows its recommended-apps and make-money cards. An app download from
 * the card that opens the installer, clears its notification on install and logs the credit
 * events. Closing the screen broadcasts the change, and a reopen within three minutes shows the
 * finish page. Each test starts the backend and connects Wi-Fi at -60 dBm first. Progress runs on
 * the looper clock, advanced through Jobs.idle.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.wifiplus.activity.MoneyMakeActivity;
import com.mivinex.wifiplus.activity.OptimizeFreeActivity;
import com.mivinex.wifiplus.box.ApkDownloadService;
import com.mivinex.wifiplus.box.AppInstallReceiver;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ApkDownloader2;
import unnamed.LogoAdManager;
import unnamed.WifiOptimizeHelper;
import unnamed.WifiSpeedFragment;

/** One-key optimize from the home tab: the run, the saved score, its finish cards, closing, the 3-minute finish page. */
@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {

    @Before
    public void setUp() throws Exception {
        Jobs.startBackend();
        // At -60 dBm the signal share is (-60 + 100) / 45 ≈ 0.89, a strong network.
        Jobs.connectWifi("HomeNet", -60);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void aResetWifiRunEndsWithItsFiveStepsAndBackStopsIt() throws Exception {
        Intent reset = new Intent(RuntimeEnvironment.getApplication(), OptimizeFreeActivity.class)
                .putExtra(WifiSpeedFragment.optimizeTypeKey, WifiSpeedFragment.optimizeWithResetWifiValue);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // back in the first seconds: the run does not start later
        ActivityController<OptimizeFreeActivity> left = Robolectric.buildActivity(OptimizeFreeActivity.class, reset).setup();
        Jobs.idle(1000);
        left.get().findViewById(R.id.layout_back).performClick();
        left.pause().stop().destroy();
        for (int i = 0; i < 200; i++) {
            Thread.sleep(5);
            Jobs.idle(300);
        }
        assertFalse(prefs.contains("LAST_OPTIMIZE_TIME"));
        // with the network up at 13 s: the Wi-Fi rows, the safe and the protect steps, then the end
        Robolectric.buildActivity(OptimizeFreeActivity.class, reset).setup();
        // Allows up to 600 × 200 ms, two minutes of looper clock, for the run to finish and save
        // its time.
        for (int i = 0; i < 600 && !prefs.contains("LAST_OPTIMIZE_TIME"); i++) {
            Thread.sleep(5);
            Jobs.idle(200);
        }
        assertTrue(prefs.contains("LAST_OPTIMIZE_TIME"));
    }

    @Test
    public void theRunRaisesAndSavesTheScoreAndAReopenShowsTheFinishPage() throws Exception {
        // the start reads the server's switches, which turn the recommended-apps card on
        Robolectric.buildActivity(LogoActivity.class).setup();
        // Waits up to five seconds for the start to read the server's switches, which set
        // exitEnabled.
        for (int i = 0; i < 250 && !LogoAdManager.exitEnabled; i++) {
            Thread.sleep(20);
        }
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Jobs.idle(0);
        main.findViewById(R.id.btn_speed_start).performClick();
        Intent run = shadowOf(main).getNextStartedActivity();
        // The score before the run travels in the intent. -1 means it was absent.
        int before = run.getIntExtra("optimize_orignal_score", -1);

        OptimizeFreeActivity optimize = Robolectric.buildActivity(OptimizeFreeActivity.class, run).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 600 && !prefs.contains("LAST_OPTIMIZE_TIME"); i++) {
            Thread.sleep(5);
            Jobs.idle(200);
        }
        int score = prefs.getInt("CURRENT_OPTIMIZE_SCORE", -1);
        // The saved score equals WifiSpeedFragment.addScore and must exceed the score before the
        // run.
        assertEquals(WifiSpeedFragment.addScore, score);
        assertTrue(score + " > " + before, score > before);
        assertTrue(WifiOptimizeHelper.getOptimizeState(optimize));
        ViewGroup apps = (ViewGroup) optimize.findViewById(R.id.optimize_free_item_app);
        // The card gets its children only once the recommended apps have loaded.
        for (int i = 0; i < 250 && apps.getChildCount() == 0; i++) {
            Thread.sleep(20);
            Jobs.idle(0);
        }
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertNotNull(Jobs.findText(apps, "File Manager"));
        // and the make-money card, which opens its screen
        assertEquals(View.VISIBLE, optimize.findViewById(R.id.optimize_free_item_makemoney).getVisibility());
        // Earlier starts are cleared so the next started activity is the one opened by the
        // make-money button.
        shadowOf(optimize).clearNextStartedActivities();
        optimize.findViewById(R.id.optimize_makemoney_button).performClick();
        assertEquals(MoneyMakeActivity.class.getName(), shadowOf(optimize).getNextStartedActivity().getComponent().getClassName());

        // an app of the card downloads with its notification, opens the installer, and its install is credited to its ad
        Application app = RuntimeEnvironment.getApplication();
        ((View) Jobs.findText(apps, "File Manager").getParent()).performClick();
        // Skips the other started services until the download service's intent is found.
        Intent service = shadowOf(app).getNextStartedService();
        while (!ApkDownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
        Intent installer = null;
        // Waits up to ten seconds for a VIEW intent, the installer. Other screens started
        // meanwhile are dropped.
        for (int i = 0; i < 500 && installer == null; i++) {
            Thread.sleep(20);
            Jobs.idle(0);
            Intent next = shadowOf(app).getNextStartedActivity();
            installer = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }
        assertEquals(Uri.fromFile(new File(ApkDownloader2.getApkPath("File Manager"))), installer.getData());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id comes from the NOTIFY_ID extra of the intent that started the
        // download.
        int id = service.getIntExtra("NOTIFY_ID", 0);
        assertNotNull(shadowOf(nm).getNotification(id));
        // The package-added broadcast for the card's app removes its download notification and
        // logs the install and ad events asserted next.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.files")));
        assertNull(shadowOf(nm).getNotification(id));
        assertTrue(MivinexAgent.getEvents().contains("event|APP_POINT_DOWN_INSTALL|com.example.files"));
        assertTrue(MivinexAgent.getEvents().contains("adv|com.example.files|4|4|401"));

        optimize.findViewById(R.id.layout_back).performClick();
        assertTrue(optimize.isFinishing());
        boolean told = false;
        // told is set if any broadcast the app sent carries "action_optimize_change".
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "action_optimize_change".equals(sent.getAction());
        }
        assertTrue(told);

        // within three minutes the screen opens on its finish page with the saved score
        Jobs.idle(60000);
        // After a minute of looper clock, within the three minutes, the same intent reopens the
        // screen on its finish page: the start layout is gone and the saved score is shown.
        optimize = Robolectric.buildActivity(OptimizeFreeActivity.class, run).setup().get();
        assertEquals(View.GONE, optimize.findViewById(R.id.layout_optimize_free_start).getVisibility());
        assertEquals(String.valueOf(score),
                ((TextView) optimize.findViewById(R.id.optimize_free_wifi_percent)).getText().toString());
    }
}
