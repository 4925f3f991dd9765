package com.mivinex.wifiplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.wifiplus.activity.DownloadActivity;
import com.mivinex.wifiplus.activity.Game_MessageActivity;
import com.mivinex.wifiplus.box.ApkDownloadService;
import com.mivinex.wifiplus.download.DownloadService;
import com.mivinex.wifiplus.info.GameInfo;
import com.mivinex.wifiplus.service.CheckActiveAppService;
import com.mivinex.wifiplus.view.ProgressImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApkDownloader2;
import unnamed.DownloadDb2;

/** Downloads through ApkDownloader2 and its service against the backend stand-in, and the download centre. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Shared by every helper; Robolectric gives each test a fresh application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every download broadcast in arrival order; helpers only read the entries added after a given
     * index.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private String url;
    private byte[] served;

    @Before
    public void setUp() throws Exception {
        // start() returns the backend's base address, to which the APK's path is appended.
        url = TestBackend.start() + "files/apk/com.example.download.apk";
        served = Files.readAllBytes(new File(TestBackend.server().dataDir, "apk/com.example.download.apk").toPath());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.mivinex.wifiplus.download.A_D"));
        // Opening and closing once here moves SQLite's slow first load out of the timed waits in
        // the tests.
        new DownloadDb2(app).close(); // the first open loads SQLite, which takes seconds
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Runs the download service that was asked for, as the device does, until the download ends. */
    private Intent runDownloadService(Class<? extends Service> service) throws Exception {
        // Pops the intent that startDownload queued, so each call consumes exactly one started
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Broadcasts from earlier downloads in the same test are skipped by starting the scan
        // here.
        int seen = broadcasts.size();
        // Robolectric does not start services by itself; flags 0 and start id 1 mimic a first
        // start.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        // Polls for up to 20 seconds in 50 ms steps, idling the main looper each time so queued
        // broadcasts and posted work reach this thread.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i : broadcasts.subList(seen, broadcasts.size())) {
                // State 2 (paused) or 3 (complete) both end the download run.
                if (i.getIntExtra("STATE", 0) >= 2) {
                    // One more idle lets work posted after the final broadcast, such as starting
                    // the installer, run before the caller asserts.
                    shadowOf(Looper.getMainLooper()).idle();
                    return started;
                }
            }
        }
        // A timeout does not fail here; the caller's assertions on state and files report it.
        return started;
    }

    private int state(String name) {
        // A fresh database handle per query, closed at once, so the row written by the service is
        // read back from storage.
        DownloadDb2 db = new DownloadDb2(app);
        // optInt gives 0 when the row has no state value.
        int state = db.queryDownload(name).optInt("state");
        db.close();
        return state;
    }

    @Test
    public void downloadReportsProgressCompletesItsFileAndRowAndOpensTheInstaller() throws Exception {
        ApkDownloader2.startDownload(app, url + "?kbps=12", "game", "com.example.download", "", "", true, 11);
        // A second start for the same address in the same instant is a repeated tap.
        ApkDownloader2.startDownload(app, url + "?kbps=12", "game", "com.example.download", "", "", true, 11);
        runDownloadService(DownloadService.class);
        // runDownloadService already took the first service intent, so null means the repeated tap
        // queued none.
        assertNull("a second tap within a second is ignored", shadowOf(app).getNextStartedService());

        List<Integer> states = new ArrayList<Integer>();
        for (Intent i : broadcasts) {
            states.add(i.getIntExtra("STATE", -1));
            if (i.getIntExtra("STATE", -1) == 1) {
                // On progress ticks TOTAL is the whole file length, and SIZE never exceeds it.
                assertEquals(served.length, i.getLongExtra("TOTAL", 0));
                assertTrue(i.getLongExtra("SIZE", 0) <= served.length); // a tick may fall on the last read
            }
        }
        assertEquals(Integer.valueOf(0), states.get(0));
        assertTrue("progress " + states, states.contains(1));
        assertEquals(Integer.valueOf(3), states.get(states.size() - 1));

        File apk = new File(ApkDownloader2.getApkPath("game"));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // The finished file goes to the APK path, and the partial .temp file no longer exists.
        assertFalse(new File(ApkDownloader2.getTempPath("game")).exists());
        assertEquals(3, state("game"));
        // Finishing a download starts the package installer with an ACTION_VIEW on the file's URI.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());

        // the start with TYPE 1 installs the downloaded package it names, and shows no splash
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class,
                new Intent(app, LogoActivity.class).putExtra("TYPE", 1).putExtra("APK", "game")).setup().get();
        installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertTrue(logo.isFinishing());
    }

    private int lastState() {
        return broadcasts.get(broadcasts.size() - 1).getIntExtra("STATE", -1);
    }

    @Test
    public void aDownloadThatGetsNothingEndsPausedAndCanStartAgain() throws Exception {
        String missing = url.replace("com.example.download", "com.example.missing");
        ApkDownloader2.startDownload(app, missing, "missing", "com.example.missing", "", "", true, 11);
        runDownloadService(DownloadService.class);
        assertEquals(2, lastState());
        assertEquals(2, state("missing"));
        // The added query makes the address differ, so this start is not a repeated tap of the one
        // before and a service is queued again.
        ApkDownloader2.startDownload(app, missing + "?again", "missing", "com.example.missing", "", "", true, 11);
        assertNotNull(shadowOf(app).getNextStartedService());

        // the server gone while the network is up: paused too, not tried again at once without end
        TestBackend.stop();
        ApkDownloader2.startDownload(app, url, "gone", "com.example.download", "", "", true, 11);
        runDownloadService(DownloadService.class);
        assertEquals(2, lastState());
        assertEquals(2, state("gone"));
    }

    @Test
    public void aServerThatIgnoresTheRangeOrEndsEarlyStillGivesTheWholeFile() throws Exception {
        DownloadDb2 db = new DownloadDb2(app);
        // A paused row (state 2) with the full length, plus a half-written .temp file, make this
        // look like a download to resume.
        db.saveDownload("whole", url, served.length, 2, "com.example.download");
        db.close();
        File temp = new File(ApkDownloader2.getTempPath("whole"));
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), Arrays.copyOf(served, served.length / 2));
        ApkDownloader2.startDownload(app, url + "?norange", "whole", "com.example.download", "", "", true, 11);
        runDownloadService(DownloadService.class);
        assertArrayEquals(served, Files.readAllBytes(new File(ApkDownloader2.getApkPath("whole")).toPath()));

        // the first connection drops halfway: the rest is asked for before the file counts as done
        ApkDownloader2.startDownload(app, url + "?cut", "cut", "com.example.download", "", "", true, 11);
        runDownloadService(DownloadService.class);
        assertEquals(3, lastState());
        assertArrayEquals(served, Files.readAllBytes(new File(ApkDownloader2.getApkPath("cut")).toPath()));
    }

    @Test
    public void aDownloadOfUnknownLengthCanBePaused() throws Exception {
        String slow = url + "?kbps=4&nolength";
        ApkDownloader2.startDownload(app, slow, "unsized", "com.example.download", "", "", true, 11);
        // Started by hand, not through runDownloadService, because that helper would wait until
        // the end and the download has to be paused while it runs.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // once it reports progress (after a second, so the tap is no repeat), paused as the download centre does
        for (int i = 0; i < 500 && (broadcasts.isEmpty() || lastState() != 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The same address with the boolean set to false is the pause request.
        ApkDownloader2.startDownload(app, slow, "unsized", "com.example.download", "", "", false, 11);
        for (int i = 0; i < 500 && (broadcasts.isEmpty() || lastState() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, lastState());
        // A paused download never produces the final APK file.
        assertFalse(new File(ApkDownloader2.getApkPath("unsized")).exists());
    }

    @Test
    public void downloadCentreListsResumesAndClears() throws Exception {
        DownloadDb2 db = new DownloadDb2(app);
        // One paused row and one finished row give each of the centre's two lists one entry.
        db.saveDownload("paused", url, served.length, 2, "com.example.paused");
        db.saveDownload("done", url, served.length, 3, "com.example.done");
        db.close();
        File temp = new File(ApkDownloader2.getTempPath("paused"));
        temp.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(temp);
        // Half of the served bytes in the .temp file is what the centre shows as 50%.
        out.write(Arrays.copyOf(served, served.length / 2));
        out.close();
        File done = new File(ApkDownloader2.getApkPath("done"));
        Files.write(done.toPath(), served);

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        TextView started = (TextView) activity.findViewById(R.id.tv_start);
        TextView finished = (TextView) activity.findViewById(R.id.tv_finish);
        // The centre fills its counters asynchronously; this waits up to 5 seconds for the first
        // one to get text.
        for (long end = System.currentTimeMillis() + 5000; started.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("进行中（1）", started.getText().toString());
        assertEquals("已下载（1）", finished.getText().toString());
        LinearLayout startList = (LinearLayout) activity.findViewById(R.id.llyt_list_start);
        assertEquals("50%", ((TextView) startList.getChildAt(0).findViewById(R.id.tv_percent)).getText().toString());
        Button resume = (Button) startList.getChildAt(0).findViewById(R.id.btn_state);
        assertEquals("继续", resume.getText().toString());

        // resume from the .temp file: the rest of the file is asked for, and the row moves to the finished list
        resume.performClick();
        runDownloadService(DownloadService.class);
        assertArrayEquals(served, Files.readAllBytes(new File(ApkDownloader2.getApkPath("paused")).toPath()));
        // After the resumed download completes, the counters show 0 in progress and 2 finished.
        assertEquals("进行中（0）", started.getText().toString());
        assertEquals("已下载（2）", finished.getText().toString());

        // Clearing the finished list removes its views, deletes the finished APK file and leaves
        // no rows in the database, including the row that was just resumed.
        activity.findViewById(R.id.tv_clean).performClick();
        assertEquals("已下载（0）", finished.getText().toString());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llyt_list_finish)).getChildCount());
        assertFalse(done.exists());
        db = new DownloadDb2(app);
        assertEquals(0, db.queryAll().length());
        db.close();
    }

    @Test
    public void aGameDownloadPausedAndResumedInTheDownloadCentreFillsTheGamePageBar() throws Exception {
        GameInfo game = new GameInfo();
        game.id = 9;
        game.name = "Pinball";
        game.packageName = "com.example.download";
        game.downloadUrl = url + "?kbps=4";
        game.score = "4.5";
        game.size = "1M";
        game.tags = "Arcade";
        game.downloadCount = "1";
        // The page receives the game as an intent extra; its download button starts
        // ApkDownloadService, not DownloadService.
        Game_MessageActivity page = Robolectric.buildActivity(Game_MessageActivity.class,
                new Intent(app, Game_MessageActivity.class).putExtra("game", game)).setup().get();
        page.findViewById(R.id.game_message_download_button).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
        // Waits at most 10 seconds for a progress broadcast, so the pause below hits a running
        // download.
        for (int i = 0; i < 500 && (broadcasts.isEmpty() || broadcasts.get(broadcasts.size() - 1).getIntExtra("STATE", 0) != 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(1000); // a tap on the same address within a second counts as a repeat

        DownloadActivity centre = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        LinearLayout startList = (LinearLayout) centre.findViewById(R.id.llyt_list_start);
        for (int i = 0; i < 250 && startList.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The running game download appears as a row in the centre's in-progress list.
        Button button = (Button) startList.getChildAt(0).findViewById(R.id.btn_state);
        // The first click pauses the download; the loop then waits until the button shows the
        // resume label.
        button.performClick();
        for (int i = 0; i < 250 && !"继续".contentEquals(button.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Another second passes so the resume click is not taken as a repeat of the pause.
        Thread.sleep(1000);
        // The resume from the centre runs through DownloadService, yet the game page's bar must
        // still reach the end.
        button.performClick();
        runDownloadService(DownloadService.class);

        // The bar's progress is a private field, so it is read through reflection; 100 means full.
        Field bar = ProgressImageView.class.getDeclaredField("progress");
        bar.setAccessible(true);
        assertEquals(100, bar.getInt(page.findViewById(R.id.game_download)));
        assertTrue(MivinexAgent.getEvents().contains("event|game_download_success"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the NOTIFY_ID extra of the intent that started
        // ApkDownloadService.
        assertEquals("下载完成，点击安装", shadowOf(shadowOf(nm).getNotification(service.getIntExtra("NOTIFY_ID", 0))).getContentText());
        DownloadDb2 db = new DownloadDb2(app);
        // The row for the game can be looked up by its package name and stores that package.
        assertEquals(game.packageName, db.queryDownload(game.packageName).optString("pkg"));
        db.close();
    }

    @Test
    public void anAppInstalledForUnlockingCountsAsActiveOnceItRuns() {
        // The service is started before the app is added.
        Robolectric.buildService(CheckActiveAppService.class).create().startCommand(0, 1);
        CheckActiveAppService.addApp("com.example.player");
        // After four seconds with the app not running, no preference exists for the package.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.contains("com.example.player"));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.player";
        process.pkgList = new String[]{"com.example.player"};
        // The package is now listed as a running process, so the next four seconds of looper time
        // are spent with the app active.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(4, prefs.getInt("com.example.player", 0));
    }
}
