package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.GameActivity;
import com.mivinex.wifiplus.activity.Game_MessageActivity;
import com.mivinex.wifiplus.info.GameInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mivinex.plugin.statistics.MivinexAgent;

import unnamed.DeviceInfo;
import unnamed.ServerApi;

/** VIP points, tiers and the phone-credit shop, and the game centre, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipGameTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        if (DeviceInfo.imei == null) {
            DeviceInfo.imei = "h7-test";
        }
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private static void toast(final String text) throws Exception {
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void gameCentreGroupsTheListAndOpensTheDetail() throws Exception {
        final GameActivity games = Robolectric.setupActivity(GameActivity.class);
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return games.findViewById(R.id.game_layout).getVisibility() == View.VISIBLE;
            }
        });
        ViewPager banner = (ViewPager) games.findViewById(R.id.game_viewpager);
        assertEquals(2, banner.getAdapter().getCount());
        LinearLayout rows = (LinearLayout) games.findViewById(R.id.game_scroll_linear);
        assertTrue(rows.getChildCount() >= 3);
        assertEquals("Console", ((TextView) rows.getChildAt(1).findViewById(R.id.game_category_title)).getText().toString());
        RecyclerView console = (RecyclerView) rows.getChildAt(1).findViewById(R.id.game_category_recycle);
        shadowOf(Looper.getMainLooper()).idle();
        console.getChildAt(0).findViewById(R.id.game_recycle_image).performClick();
        Intent detail = shadowOf(games).getNextStartedActivity();
        GameInfo game = detail.getParcelableExtra("game");
        assertEquals("Space Pinball", game.name);

        Game_MessageActivity page = Robolectric.buildActivity(Game_MessageActivity.class, detail).setup().get();
        assertEquals("Space Pinball", ((TextView) page.findViewById(R.id.game_message_name)).getText().toString());
        assertEquals(5, ((LinearLayout) page.findViewById(R.id.game_star_layout)).getChildCount());
        assertEquals(game.tags.split("\\|").length, ((LinearLayout) page.findViewById(R.id.game_tagLayout)).getChildCount());

        // The download starts for this game, is reported, and only this game's broadcasts move its bar.
        page.findViewById(R.id.game_message_download_button).performClick();
        Intent service = shadowOf(page).getNextStartedService();
        assertEquals("com.example.pinball", service.getStringExtra("NAME"));
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ServerApi.fetchGameList().contains("\"downloadCount\":15001");
            }
        });
        page.sendBroadcast(new Intent("com.mivinex.lab.gamenavigation.A_D").putExtra("NAME", "com.example.blocks").putExtra("STATE", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MivinexAgent.getEvents().toString().contains("game_download_success"));
        page.sendBroadcast(new Intent("com.mivinex.lab.gamenavigation.A_D").putExtra("NAME", "com.example.pinball").putExtra("STATE", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MivinexAgent.getEvents().toString().contains("game_download_success"));
    }
}
