/*
 * Robolectric tests of the locks on deep optimize and hardware acceleration, and of the points
 * walls that lift them. Before each test, setUp clears the cached offers singleton by reflection,
 * starts the backend through Jobs and connects Wi-Fi; tearDown stops the backend. The tests tap
 * buttons, use nextScreen to wait for the activity that was started, and then build that activity
 * themselves. Server responses are varied by editing the backend's data through TestBackend, and
 * the offer-wall points through DevInit's static setters. install stands in for the system
 * installer, and an unlock holds until the app's own condition is met.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.HardwareActivity;
import com.mivinex.wifiplus.activity.HardwarePointActivity;
import com.mivinex.wifiplus.activity.OptimizeActiveActivity;
import com.mivinex.wifiplus.activity.OptimizeDeepActivity;
import com.mivinex.wifiplus.activity.OptimizeActiveActivity2;
import com.mivinex.wifiplus.activity.OptimizeMainActivity;
import com.mivinex.wifiplus.activity.OptimizeMainActivity2;
import com.mivinex.wifiplus.download.DownloadService;
import com.wifixhzqq.DevInit;
import com.wifixhzqq.GetTotalMoneyListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApkDownloader2;
import unnamed.HardwareActionHelper;
import unnamed.IntegralWallModel;
import unnamed.OptimizeStats;

/**
 * The points-wall unlocks of deep optimize and hardware acceleration: locked, the wall listing the
 * server's apps, and unlocked by the app's own condition (an offered app installed and tried, or
 * the offer wall's points spent).
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Before
    public void setUp() throws Exception {
        // the offers list is kept for the process; each test starts as a new process, with its own backend
        Field offers = IntegralWallModel.class.getDeclaredField("instance");
        // The field is private and static, so it is opened and set to null on the class itself,
        // with no instance.
        offers.setAccessible(true);
        offers.set(null, null);
        Jobs.startBackend();
        Jobs.connectWifi("HomeNet", -50);
    }

    @After
    public void tearDown() {
        // Stopping also deletes the temporary copy of the server data, so the next test's edits
        // start from the original files.
        TestBackend.stop();
    }

    /**
     * Polls up to 250 times, sleeping 20 ms and running Jobs.idle(100) each round, and returns the
     * class name of the first activity started from the screen. If none starts, next stays null
     * and the test fails with a NullPointerException.
     */
    private static String nextScreen(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            Jobs.idle(100);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next.getComponent().getClassName();
    }

    @Test
    public void lockedUntilAnOfferedAppIsInstalledThenDeepOptimizeAndTheBoostOpen() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Jobs.idle(0);
        main.findViewById(R.id.optimized_rightnow).performClick();
        // While locked, the optimize button leads to OptimizeMainActivity2; after unlocking it
        // leads to OptimizeDeepActivity, as checked further down.
        assertEquals(OptimizeMainActivity2.class.getName(), nextScreen(main));

        HardwareActivity hardware = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        // The locked hardware page shows the action block; once unlocked it shows llyt_state_add
        // instead.
        assertEquals(View.VISIBLE, hardware.findViewById(R.id.llyt_state_action).getVisibility());
        hardware.findViewById(R.id.btn_info_action).performClick();
        assertEquals(HardwarePointActivity.class.getName(), nextScreen(hardware));

        // the wall shows the server's first app; activating needs it installed first
        ActivityController<HardwarePointActivity> wall = Robolectric.buildActivity(HardwarePointActivity.class).setup();
        assertEquals("Video Player", ((TextView) wall.get().findViewById(R.id.tv_app_name)).getText().toString());
        // Activate stays disabled until the offered app is installed.
        assertFalse(wall.get().findViewById(R.id.btn_action).isEnabled());
        wall.get().findViewById(R.id.btn_app_state).performClick();

        install("com.example.player");
        // The pause and resume give the wall its resume pass, where the test expects the new
        // install to be noticed and activate to be enabled.
        wall.pause().resume();
        assertTrue(wall.get().findViewById(R.id.btn_action).isShown());
        assertTrue(wall.get().findViewById(R.id.btn_action).isEnabled());
        wall.get().findViewById(R.id.btn_action).performClick();
        assertEquals(HardwareActivity.class.getName(), nextScreen(wall.get()));
        // Activation records the unlock that HardwareActionHelper reads back, using any context of
        // the app.
        assertTrue(HardwareActionHelper.checkHardwareAction(main));

        // unlocked: deep optimize runs, and the hardware page adds its boost
        main.findViewById(R.id.optimized_rightnow).performClick();
        assertEquals(OptimizeDeepActivity.class.getName(), nextScreen(main));
        OptimizeDeepActivity deep = Robolectric.buildActivity(OptimizeDeepActivity.class).setup().get();
        deep.findViewById(R.id.tv_optimize_deep_start).performClick();
        Jobs.idle(1000);
        deep.findViewById(R.id.tv_optimize_deep_start).performClick(); // a second tap starts the run over
        // The long idle gives the deep optimize run time to reach its finished view.
        Jobs.idle(30000);
        assertEquals(View.VISIBLE, deep.findViewById(R.id.finish_optimize).getVisibility());
        assertEquals("Deep optimize finished", ((TextView) deep.findViewById(R.id.optimize_finish_lin1)).getText().toString());
        assertTrue(Jobs.pref("DEEP_OPTIMIZED"));

        hardware = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        // The add block appears only on the unlocked page, as opposed to the action block seen at
        // the start.
        assertEquals(View.VISIBLE, hardware.findViewById(R.id.llyt_state_add).getVisibility());
        hardware.findViewById(R.id.llyt_state_add).performClick();
        Jobs.idle(30000);
        assertTrue(WifiActivity.getAddHardwareState(hardware));
        assertTrue(hardware.isFinishing());
    }
    @Test
    public void theLockedScreensReturnToTheMainScreenOnTheBackKeyAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each locked screen is opened with its own flag for returning to the main screen.
        Intent[] opened = {new Intent(app, OptimizeMainActivity2.class).putExtra(OptimizeStats.EXTRA_BACK_TO_MAIN, true),
                new Intent(app, OptimizeMainActivity.class).putExtra(OptimizeStats.sourceKey, true)};
        for (Intent open : opened) {
            // The activity class comes from the intent's component, so one loop can build each
            // screen with its own intent.
            Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName())
                    .asSubclass(Activity.class), open).setup().get();
            // A key other than back must start nothing.
            screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertNull(shadowOf(screen).getNextStartedActivity());
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(MainTabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theWallOpensItsActiveScreenOnceAndATypedDownloadKeepsItsTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the wall's offers are held on their way while the user taps twice
        String base = TestBackend.server().baseUrl();
        // Port 0 picks a free port, and a backlog of 1 is enough for the single request the wall
        // makes.
        ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept gives up after 10 s, so a wall that never asks fails the test instead of hanging
        // it.
        held.setSoTimeout(10000);
        TestBackend.setMetaData("BACKEND_URL", "http://127.0.0.1:" + held.getLocalPort() + "/");
        OptimizeMainActivity wall = Robolectric.buildActivity(OptimizeMainActivity.class).setup().get();
        // Accepting before the taps ensures the wall's request is in flight, and still unanswered,
        // while the user taps twice.
        Socket request = held.accept();
        wall.findViewById(R.id.tv_action).performClick();
        wall.findViewById(R.id.tv_action).performClick();
        BufferedReader asked = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
        // Reads header lines until the blank line that ends the HTTP head; the request body is
        // never read.
        while (asked.readLine().length() > 0) {
            // the request's head
        }
        // The real offers are fetched from the backend address saved before BACKEND_URL was
        // redirected; the "\A" delimiter returns the whole stream as one token.
        String offers = new Scanner(new URL(base + "adv/wall").openStream(), "UTF-8").useDelimiter("\\A").next();
        // An HTTP/1.0 reply without Content-Length ends at the close on the next line, which tells
        // the client the body is complete.
        request.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + offers).getBytes("UTF-8"));
        request.close();
        held.close();
        int opened = 0;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            Jobs.idle(100);
            // Each round drains every started activity, so a second start of the active screen
            // cannot be missed.
            for (Intent next = shadowOf(wall).getNextStartedActivity(); next != null; next = shadowOf(wall).getNextStartedActivity()) {
                opened += OptimizeActiveActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
            }
        }
        assertEquals(1, opened);

        // a typed offer chosen on an earlier visit: its download goes on under its typed tag
        OptimizeActiveActivity.adType = 6;
        // optimizeApps was filled by the wall loaded above, so this step depends on the first part
        // of the test having run.
        OptimizeActiveActivity.saveDownloadInfo(app, OptimizeActiveActivity.optimizeApps.getJSONObject(0).toString());
        OptimizeActiveActivity active = Robolectric.buildActivity(OptimizeActiveActivity.class).setup().get();
        active.findViewById(R.id.tv_optimize_active_state).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        // Skips the other services the screen started until DownloadService; if it never appears,
        // download becomes null and the test fails.
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        // The stats tag carries the adType of 6 set above.
        assertEquals("APP_POINT_DOWN_6_", download.getStringExtra("STATS"));
    }

    @Test
    public void anOfferedAppInstalledWithoutALauncherScreenIsNotOpened() throws Exception {
        ActivityController<HardwarePointActivity> wall = Robolectric.buildActivity(HardwarePointActivity.class).setup();
        wall.get().findViewById(R.id.btn_app_state).performClick();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.player";
        // Unlike install, this package gets no launcher activity, so there is nothing to launch it
        // with.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        wall.get().findViewById(R.id.btn_app_state).performClick();
        assertNull(shadowOf(wall.get()).getNextStartedActivity());
    }

    @Test
    public void onTheOfferWallActivateNeedsItsPointsAndSpendsThem() throws Exception {
        // the server switches the points wall to the offer wall (platform 2), which holds one offer
        JSONObject info = (JSONObject) TestBackend.server().data("point_offers");
        // The server reads its data files at each request, so writing the edited object back
        // switches the platform for the requests that follow.
        info.getJSONObject("advPlatform").put("platformId", 2);
        TestBackend.writeData("point_offers", info);
        HashMap<String, String> offer = new HashMap<String, String>();
        String[] fields = {"name", "Chess Club", "pack_name", "com.example.chess", "icon", "", "text", "Play chess",
                "size", "1.5M", "ad_type", "1", "number", "80", "all_down_count", "500", "setup_tips", "win a game"};
        // fields holds key and value pairs, hence the step of 2.
        for (int i = 0; i < fields.length; i += 2) {
            offer.put(fields[i], fields[i + 1]);
        }
        DevInit.setOffers(Collections.singletonList(offer));
        DevInit.setTotalMoney(0);

        HardwareActivity hardware = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        hardware.findViewById(R.id.btn_info_action).performClick();
        assertEquals(HardwarePointActivity.class.getName(), nextScreen(hardware));
        ActivityController<HardwarePointActivity> wall = Robolectric.buildActivity(HardwarePointActivity.class).setup();
        assertEquals("Chess Club", ((TextView) wall.get().findViewById(R.id.tv_app_name)).getText().toString());
        wall.get().findViewById(R.id.btn_app_state).performClick();
        install("com.example.chess");
        wall.pause().resume();
        View activate = wall.get().findViewById(R.id.btn_action);
        assertTrue(activate.isShown() && activate.isEnabled());

        // no points yet: the task's dialog, and nothing unlocks
        activate.performClick();
        Jobs.idle(0);
        // The dialog's message ends with the offer's setup_tips text, "win a game".
        assertEquals("您还未完成任务哦，请打开下载的产品,然后win a game",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(HardwareActionHelper.checkHardwareAction(hardware));
        assertNull(shadowOf(wall.get()).getNextStartedActivity());

        // With 120 points set and an offer worth 80, activation succeeds, and the balance read
        // back afterwards is 0.
        DevInit.setTotalMoney(120);
        activate.performClick();
        Jobs.idle(0);
        assertEquals(HardwareActivity.class.getName(), shadowOf(wall.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(HardwareActionHelper.checkHardwareAction(hardware));
        // The one-element array lets the anonymous listener hand back its value; -1 remains if the
        // success callback never runs.
        final long[] left = {-1};
        DevInit.getTotalMoney(hardware, new GetTotalMoneyListener() {
            public void getTotalMoneySuccessed(String currency, long money) {
                left[0] = money;
            }

            public void getTotalMoneyFailed(String error) {
            }
        });
        Jobs.idle(0);
        assertEquals(0, left[0]);
    }

    @Test
    public void anOfferListMissingAnAppsNameShowsTheReload() throws Exception {
        JSONObject wall = (JSONObject) TestBackend.server().data("offer_wall");
        // Only the first delivery loses its name, and that is enough for the screen to show its
        // reload view instead of the list.
        wall.getJSONArray("deliveries").getJSONObject(0).remove("advName");
        TestBackend.writeData("offer_wall", wall);
        OptimizeActiveActivity2 screen = Robolectric.buildActivity(OptimizeActiveActivity2.class).setup().get();
        View reload = screen.findViewById(R.id.bg_reloading);
        for (int i = 0; i < 250 && reload.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            Jobs.idle(0);
        }
        // The extra wait and idle check that the reload view is still visible afterwards, not just
        // shown for a moment.
        Thread.sleep(200);
        Jobs.idle(0);
        assertEquals(View.VISIBLE, reload.getVisibility());
    }

    @Test
    public void deepOptimizeUnlocksOnceTheDownloadedAppIsInstalledAndOpened() throws Exception {
        Jobs.startApp(); // the server's config: the points offers come from the backend (platform 1)
        Application app = RuntimeEnvironment.getApplication();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Jobs.idle(0);
        main.findViewById(R.id.optimized_rightnow).performClick();
        assertEquals(OptimizeMainActivity2.class.getName(), nextScreen(main));
        OptimizeMainActivity2 locked = Robolectric.buildActivity(OptimizeMainActivity2.class).setup().get();
        locked.findViewById(R.id.tv_action).performClick();
        assertEquals(OptimizeActiveActivity2.class.getName(), nextScreen(locked));

        ActivityController<OptimizeActiveActivity2> screen = Robolectric.buildActivity(OptimizeActiveActivity2.class).setup();
        TextView name = (TextView) screen.get().findViewById(R.id.optimize_deep_active_name);
        for (int i = 0; i < 250 && name.getText().length() == 0; i++) {
            Thread.sleep(20);
            Jobs.idle(0);
        }
        assertEquals("Smart Keyboard", name.getText().toString());
        TextView button = (TextView) screen.get().findViewById(R.id.tv_optimize_active_state);
        assertEquals("Activate", button.getText().toString());
        // the services that the screen started: the app's watch, and the download of the offered app
        final List<Integer> states = new ArrayList<Integer>();
        // Collects the STATE extra of each download broadcast; the loop below waits, for up to 250
        // rounds, until one carries 3, after which the apk is expected to be downloaded.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("STATE", -1));
            }
        }, new IntentFilter("com.mivinex.wifiplus.download.A_D"));
        String pkg = null;
        // Robolectric only records started services, so each recorded intent is run by hand
        // through create and startCommand. The last intent with a PKG extra supplies the offered
        // app's package.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                    .create().startCommand(0, 1);
            pkg = i.hasExtra("PKG") ? i.getStringExtra("PKG") : pkg;
        }
        for (int i = 0; i < 250 && !states.contains(3); i++) {
            Thread.sleep(20);
            Jobs.idle(0);
        }
        assertTrue(ApkDownloader2.isApkDownloaded(app, "Smart Keyboard"));
        button.performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        // After the download, the button starts the installer as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, installer.getAction());

        // installed, and back without having opened it: not yet
        screen.pause();
        install(pkg);
        // The label has already changed before the resume, so the PACKAGE_ADDED delivered by
        // install updates the button.
        assertEquals("Active Success", button.getText().toString());
        screen.resume();
        Jobs.idle(600);
        // An app that is installed but not yet opened does not unlock.
        assertFalse(screen.get().isFinishing());

        // opened from the button; the watch sees it run
        button.performClick();
        assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = pkg;
        // Listing the package as a running process is what the watch service is expected to see.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Jobs.idle(3000);
        // The preference keyed by the package name reaches 4 once the watch has seen the app
        // running.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt(pkg, 0));
        screen.pause().resume();
        Jobs.idle(600);
        assertEquals("Activated", ShadowToast.getTextOfLatestToast());
        // With the unlock done, the screen goes on to deep optimize and finishes itself.
        assertEquals(OptimizeDeepActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }

    /** Installs pkg with a launcher screen, as the installer does, and tells the app. */
    private static void install(String pkg) {
        // Mirrors a real install. The package gets a launcher activity with a MAIN and LAUNCHER
        // filter, so a launch intent can be resolved for it, and the app is sent the PACKAGE_ADDED
        // broadcast with a package: URI, as the system would send it.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(pm).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        Jobs.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }
}
