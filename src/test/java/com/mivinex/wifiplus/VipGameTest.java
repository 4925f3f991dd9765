/*
 * Drives the VIP and game screens under Robolectric against a local test backend that setUp starts
 * and tearDown stops around every test. Points are earned through the server's install report, and
 * then the screen is built again so that it fetches the new balance. Asynchronous results are
 * awaited by polling through FeedbackChatTest.waitFor. The tests cover the credit shop and its
 * phone-number check, tier activation and the server's own balance check, the game centre's
 * grouping, detail page, download and banner timer, the booster's Wi-Fi switch and steps, and
 * badge reset on reused adapter rows.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.GameActivity;
import com.mivinex.wifiplus.activity.GameAddActivity;
import com.mivinex.wifiplus.activity.Game_MessageActivity;
import com.mivinex.wifiplus.activity.VipActivity;
import com.mivinex.wifiplus.activity.VipLevelActivity;
import com.mivinex.wifiplus.box.ApkDownloadService;
import com.mivinex.wifiplus.info.GameInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mivinex.plugin.statistics.MivinexAgent;

import unnamed.ApkDownloader2;
import unnamed.ConsoleGameAdapter;
import unnamed.DeviceInfo;
import unnamed.GameRecycleAdapter;
import unnamed.ServerApi;

/** VIP points, tiers and the phone-credit shop, and the game centre, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipGameTest {

    @Before
    public void setUp() throws Exception {
        // Every test gets a fresh backend, so the points earned in one test do not carry into the
        // next.
        TestBackend.start();
        // A device id is set only when none exists, so requests always carry one and an id set
        // earlier in the same process is kept.
        if (DeviceInfo.imei == null) {
            DeviceInfo.imei = "test-device";
        }
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Polls until the latest toast shows exactly this text. This is for toasts that appear only
     * after a server reply, unlike the refusals that the tests assert at once.
     */
    private static void toast(final String text) throws Exception {
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Builds a new VipActivity on each call, so a reload after reportInstalls reads the server's
     * new balance. The loading view turning GONE is the sign that the screen has its data.
     */
    private static VipActivity loadVip() throws Exception {
        final VipActivity vip = Robolectric.setupActivity(VipActivity.class);
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return vip.findViewById(R.id.rlyt_load).getVisibility() == View.GONE;
            }
        });
        return vip;
    }

    /** The device earns points as the app does when an offered app is installed: by its install report. */
    private static void reportInstalls(int count) {
        // Every report must succeed. As the assertions below show, each one adds 100 points: the
        // 100-point gift plus 3 reports gives 400, and plus 2 reports gives 300.
        for (int i = 0; i < count; i++) {
            assertTrue(ServerApi.isResponseOk(ServerApi.reportAdvClick(1, "com.example.keyboard", "Keyboard", 2048)));
        }
    }

    @Test
    public void vipShopExchangesEarnedPointsForPhoneCredit() throws Exception {
        VipActivity vip = loadVip();
        // a new device's gift is less than the cheapest exchange (400)
        assertEquals("100", ((TextView) vip.findViewById(R.id.tv_point)).getText().toString());
        // The gift dialog from the first load shows the same 100 that the balance shows.
        assertEquals("赠送100积分", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_point)).getText().toString());
        LinearLayout shop = (LinearLayout) vip.findViewById(R.id.llyt_vip_shop);
        assertEquals(3, shop.getChildCount());
        // At 100 points the first row's button is refused locally, so the toast is there with no
        // wait.
        shop.getChildAt(0).findViewById(R.id.btn_goods).performClick();
        assertEquals("积分不足，无法兑换", ShadowToast.getTextOfLatestToast());
        // 100 + 3 × 100 = 400, exactly the price of the cheapest exchange.
        reportInstalls(3);
        vip = loadVip();
        assertEquals("400", ((TextView) vip.findViewById(R.id.tv_point)).getText().toString());
        shop = (LinearLayout) vip.findViewById(R.id.llyt_vip_shop);
        shop.getChildAt(0).findViewById(R.id.btn_goods).performClick();
        // The exchange dialog is awaited rather than read at once, so the test does not depend on
        // when the click opens it.
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.edt_exchange) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_exchange)).setText("1380013");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入有效手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edt_exchange)).setText("13800138000");
        dialog.findViewById(R.id.btn_submit).performClick();
        // An 11-digit number passes the check, and the success toast comes only after the server
        // answers.
        toast("兑换成功");
        // The balance falls from 400 to 0, both in the view and in the figure that
        // VipActivity.getAvailablePoint returns.
        assertEquals("0", ((TextView) vip.findViewById(R.id.tv_point)).getText().toString());
        assertEquals(0, VipActivity.getAvailablePoint(vip));
        vip.findViewById(R.id.llyt_level).performClick();
        assertEquals(VipLevelActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipShopCountsDownToAnExchangeDaysAhead() throws Exception {
        JSONObject data = (JSONObject) TestBackend.server().data("vip");
        // Formats a time five days ahead (5 × 24 × 3600 × 1000 = 432,000,000 ms) in the pattern
        // that the backend's startTime field uses.
        String fiveDays = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 5 * 24 * 3600 * 1000L));
        data.getJSONArray("activities").getJSONObject(0).put("startTime", fiveDays);
        // The changed data is written before the screen loads, so the first fetch already sees the
        // future start.
        TestBackend.writeData("vip", data);
        View row = ((LinearLayout) loadVip().findViewById(R.id.llyt_vip_shop)).getChildAt(0);
        // A start still ahead shows the countdown row and hides the state mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.llyt_time).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.v_state).getVisibility());
    }

    @Test
    public void vipLevelUpgradesWithEarnedPointsAndIsRefusedWithout() throws Exception {
        // Loading the VIP screen first leaves the device with only its 100-point gift.
        loadVip();
        // a new device's gift is less than level 1 (300)
        Robolectric.setupActivity(VipLevelActivity.class).findViewById(R.id.tv_vip_1).performClick();
        assertEquals("积分不足，无法激活", ShadowToast.getTextOfLatestToast());
        // 100 + 2 × 100 = 300, which is enough for level 1 and still short of level 3.
        reportInstalls(2);
        final VipLevelActivity level = Robolectric.setupActivity(VipLevelActivity.class);
        // The level screen fetches its balance after it starts, so the test waits for 300 to show.
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "300".contentEquals(((TextView) level.findViewById(R.id.tv_point)).getText());
            }
        });
        level.findViewById(R.id.tv_vip_3).performClick();
        assertEquals("积分不足，无法激活", ShadowToast.getTextOfLatestToast());
        level.findViewById(R.id.tv_vip_1).performClick();
        // Activating level 1 spends all 300 points, sets the static vipLevel and opens a
        // confirmation dialog.
        toast("恭喜您，激活成功");
        assertEquals(1, VipActivity.vipLevel);
        assertEquals("0", ((TextView) level.findViewById(R.id.tv_point)).getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        // The server keeps its own count: a local balance it never granted is refused there.
        VipActivity.userPoint = 5000;
        // The local check now passes, and the refusal arrives as a different toast from the
        // server, with the level unchanged.
        level.findViewById(R.id.tv_vip_3).performClick();
        toast("积分不够");
        assertEquals(1, VipActivity.vipLevel);
    }

    @Test
    public void gameCentreGroupsTheListAndOpensTheDetail() throws Exception {
        // The controller is kept so that the screen can be paused, stopped and destroyed at the
        // end.
        ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity games = screen.get();
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return games.findViewById(R.id.game_layout).getVisibility() == View.VISIBLE;
            }
        });
        ViewPager banner = (ViewPager) games.findViewById(R.id.game_viewpager);
        // The banner pager holds two pages, and at least three category rows follow, the second of
        // them titled Console.
        assertEquals(2, banner.getAdapter().getCount());
        LinearLayout rows = (LinearLayout) games.findViewById(R.id.game_scroll_linear);
        assertTrue(rows.getChildCount() >= 3);
        assertEquals("Console", ((TextView) rows.getChildAt(1).findViewById(R.id.game_category_title)).getText().toString());
        RecyclerView console = (RecyclerView) rows.getChildAt(1).findViewById(R.id.game_category_recycle);
        // Idling lets the RecyclerView lay out its items; before that, getChildAt(0) would find no
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        console.getChildAt(0).findViewById(R.id.game_recycle_image).performClick();
        // Clicking a game's image starts the detail screen with the game as the parcelable "game"
        // extra.
        Intent detail = shadowOf(games).getNextStartedActivity();
        GameInfo game = detail.getParcelableExtra("game");
        assertEquals("Space Pinball", game.name);

        // The detail screen is built from that same intent, so it shows the clicked game.
        Game_MessageActivity page = Robolectric.buildActivity(Game_MessageActivity.class, detail).setup().get();
        assertEquals("Space Pinball", ((TextView) page.findViewById(R.id.game_message_name)).getText().toString());
        // There are five star views, and one tag view for each '|'-separated part of the game's
        // tags.
        assertEquals(5, ((LinearLayout) page.findViewById(R.id.game_star_layout)).getChildCount());
        assertEquals(game.tags.split("\\|").length, ((LinearLayout) page.findViewById(R.id.game_tagLayout)).getChildCount());

        // The download starts for this game and is reported; a finished download is counted.
        page.findViewById(R.id.game_message_download_button).performClick();
        // The download button starts a service whose NAME extra is the game's package.
        Intent service = shadowOf(page).getNextStartedService();
        assertEquals("com.example.pinball", service.getStringExtra("NAME"));
        // Polls the game list until this game's showCount reads 15001, which shows that the
        // download was reported to the server.
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ServerApi.fetchGameList().contains("\"showCount\":15001");
            }
        });
        // A STATE of 2 in the download broadcast counts as finished and logs a
        // game_download_success event.
        page.sendBroadcast(new Intent("com.mivinex.lab.gamenavigation.A_D").putExtra("NAME", "com.example.pinball").putExtra("STATE", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MivinexAgent.getEvents().toString().contains("game_download_success"));

        // The download fetches the game's package from the stand-in and opens the installer.
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
        final Application app = RuntimeEnvironment.getApplication();
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // The installer's data is the file at getApkPath. Its length equals the backend's package
        // file, so the whole package was written.
        File apk = new File(ApkDownloader2.getApkPath("com.example.pinball"));
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(new File(TestBackend.server().dataDir, "apk/com.example.pinball.apk").length(), apk.length());

        // Once the screen is gone, its banner no longer turns every 3 s.
        int item = banner.getCurrentItem();
        // After the destroy, two idles of 3.5 s, each longer than the 3 s turn, must leave the
        // banner page as it was.
        screen.pause().stop().destroy();
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            assertEquals(item, banner.getCurrentItem());
        }
    }

    @Test
    public void gameBoosterWifiSwitchShowsOnWhileWifiIsConnected() {
        // Simulates a connected Wi-Fi network before the screen reads its state on start.
        Jobs.connectWifi("HomeNet", -50);
        GameAddActivity booster = Robolectric.setupActivity(GameAddActivity.class);
        View wifiSwitch = booster.findViewById(R.id.btn_wifi_switch);
        assertEquals(R.drawable.ic_wifi_switch_on, shadowOf(wifiSwitch.getBackground()).getCreatedFromResId());
        // A connectivity broadcast while Wi-Fi is still connected must leave the switch on.
        booster.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_wifi_switch_on, shadowOf(wifiSwitch.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aGameRowShowsOnlyItsOwnBadge() {
        GameActivity games = Robolectric.setupActivity(GameActivity.class);
        // Only the first game has isHot set, so only its binding should show the badge.
        GameInfo hot = new GameInfo();
        hot.isHot = 1;
        List<GameInfo> list = Arrays.asList(hot, new GameInfo());
        RecyclerView.Adapter[] adapters = {new ConsoleGameAdapter(games, list), new GameRecycleAdapter(games, list)};
        for (RecyclerView.Adapter adapter : adapters) {
            // Each adapter gets a bare parent and view type 0, and one holder is bound twice to
            // simulate row reuse.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new LinearLayout(games), 0);
            adapter.onBindViewHolder(row, 0);
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.game_recycle_tag).getVisibility());
            adapter.onBindViewHolder(row, 1); // the row reused for a game without a badge
            assertEquals(View.GONE, row.itemView.findViewById(R.id.game_recycle_tag).getVisibility());
            assertEquals(View.GONE, row.itemView.findViewById(R.id.game_recycle_corner).getVisibility());
        }
    }

    @Test
    public void gameBoosterRunsItsStepsToTheSummary() {
        // The host answers no memory figures for processes, so the scan is given none to read.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        GameAddActivity booster = Robolectric.setupActivity(GameAddActivity.class);
        booster.findViewById(R.id.btn_start).performClick();
        // Thirty seconds of looper time lets every timed step run through to the summary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The fifth step shows its done text, the summary begins with the memory-cleared text and
        // the home button is enabled.
        assertEquals("已完成", ((TextView) booster.findViewById(R.id.tv_add_percent_5)).getText().toString());
        assertTrue(((TextView) booster.findViewById(R.id.tv_add_ok)).getText().toString().startsWith("已清理内存"));
        assertTrue(booster.findViewById(R.id.btn_home).isEnabled());
    }
}
