package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.wifiplus.activity.WifiConnectedHotActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LogoAdManager;

/**
 * A Wi-Fi connection while the app is in the background: the receiver opens the connected page
 * and shows the Wi-Fi notification; the page runs its progress and fills its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectedTest {

    @Before
    public void setUp() throws Exception {
        Jobs.startBackend();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void aConnectionOpensTheConnectedPageWithItsProgressAndCards() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // twelve hot apps, App 1 to App 12 by their order
        File file = new File(TestBackend.server().dataDir, "hot_recommend.json");
        JSONObject hotList = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        JSONArray hotApps = new JSONArray();
        for (int i = 1; i <= 12; i++) {
            hotApps.put(new JSONObject(hotList.getJSONArray("hotRecommends").getJSONObject(0).toString())
                    .put("advName", "App " + i).put("advOrder", i));
        }
        TestBackend.writeData("hot_recommend", hotList.put("hotRecommends", hotApps));
        // a returning start has read the server's switches: the page's hot card loads the hot list too
        Robolectric.buildActivity(LogoActivity.class).setup();
        for (int i = 0; i < 250 && !LogoAdManager.exitEnabled; i++) {
            Thread.sleep(20);
        }
        Jobs.connectWifi("CafeNet", -55);
        Jobs.deliver(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        Intent page = null;
        for (int i = 0; i < 250 && page == null; i++) {
            Thread.sleep(20);
            Jobs.idle(0);
            // the splash's own jump aside
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            page = page != null && WifiConnectedHotActivity.class.getName().equals(page.getComponent().getClassName()) ? page : null;
        }
        // its Wi-Fi probe fetched a picture from the stand-in, which as a static host takes no POST
        assertNotNull(page);

        int before = MivinexAgent.getEvents().size();
        WifiConnectedHotActivity hot = Robolectric.buildActivity(WifiConnectedHotActivity.class, page).setup().get();
        ViewGroup news = (ViewGroup) hot.findViewById(R.id.news_content_list);
        View optimize = hot.findViewById(R.id.btn_optimize);
        for (int i = 0; i < 300 && (news.getChildCount() == 0 || optimize.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(10);
            Jobs.idle(100);
        }
        // at the end of the progress the score and the Optimize button show
        assertEquals(View.VISIBLE, optimize.getVisibility());
        assertTrue(((TextView) hot.findViewById(R.id.connect_percent)).getText().toString().endsWith("%"));
        assertEquals(View.VISIBLE, hot.findViewById(R.id.layout_news).getVisibility());
        assertTrue(news.getChildCount() > 0);
        // a feed row is not marked as promoted; the promoted news in the third slot is
        assertEquals(View.GONE, news.getChildAt(0).findViewById(R.id.item_news_tuiguang).getVisibility());
        assertEquals(View.VISIBLE, news.getChildAt(2).findViewById(R.id.item_news_tuiguang).getVisibility());
        // the promoted row's display is counted as a show, not as a click
        List<String> events = MivinexAgent.getEvents().subList(before, MivinexAgent.getEvents().size());
        String promoted = null;
        for (String event : events) {
            promoted = event.startsWith("event|CONNECT_WIFI_HOT_NEWS_TG_SHOW|") ? event.substring(36) : promoted;
        }
        assertTrue(events.contains("flow|" + promoted + "||||1|3"));
        assertFalse(events.contains("flow|" + promoted + "||||2|3"));
        // the hot card and the app card load the hot list together, and each lists the first hot apps once
        ViewGroup apps = (ViewGroup) hot.findViewById(R.id.layout_appItems);
        ViewGroup card = (ViewGroup) hot.findViewById(R.id.layout_you_mi_ad);
        for (int i = 0; i < 300 && (apps.getChildCount() == 0 || card.getChildCount() == 0); i++) {
            Thread.sleep(10);
            Jobs.idle(0);
        }
        assertEquals(7, apps.getChildCount());
        for (int i = 0; i < 7; i++) {
            assertEquals("App " + (i + 1), ((TextView) apps.getChildAt(i).findViewById(R.id.wifi_hot_appname)).getText().toString());
        }
        ViewGroup row = (ViewGroup) card.getChildAt(0);
        for (int i = 0; i < 4; i++) {
            assertEquals("App " + (i + 1), ((TextView) row.getChildAt(i).findViewById(R.id.hot_recommend_name)).getText().toString());
        }

        optimize.performClick();
        Intent next = shadowOf(hot).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("showDailyRecommend", 0));
    }
}
