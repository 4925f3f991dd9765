/*
 * Robolectric tests that drive the ad SDK through its public classes against TestBackend's local
 * HTTP server. setUp clears the SDK's singleton and points the SDK at the backend. The tests then
 * poll, idling the main looper between short sleeps until a listener event, a started screen or a
 * server record appears. Listener callbacks append strings to a shared event list that waitFor
 * searches. The server's records endpoint is read back to check reports, clicks and landings.
 */
package com.evlara.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlara.customize.core.AdController;
import com.evlara.customize.core.AdListener2;
import com.evlara.customize.core.AdManager2;
import com.evlara.customize.icon.IconAd;
import com.evlara.customize.icon.IconAdPreloadListener;
import com.evlara.customize.interstitial.InterstitialAd;
import com.evlara.customize.interstitial.InterstitialAdListener;
import com.evlara.customize.store.UiResources;
import com.mivinex.wifiplus.Jobs;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.TestBackend;
import com.mivinex.wifiplus.activity.OptimizeActiveActivity2;
import com.mivinex.wifiplus.activity.OptimizeDeepActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import unnamed.LogoAdManager;

/**
 * The ad SDK's jobs, as the app's screens call it, against the ad server stand-in: the
 * interstitial (load, show, close, click to its landing), the content ad on deep optimize's card,
 * the icon ad with the store screen, and the failures that reach the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class EvlaraAdsTest {
    /**
     * Filled from SDK callbacks that may run on other threads; hear and waitFor lock it before
     * touching it.
     */
    private final List<String> events = new ArrayList<String>();
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the SDK's singletons outlive a test; each test starts with the SDK as a new process has it
        Field instance = AdManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // base is the backend's root plus the SDK path; records reads the server's log from the
        // same root.
        base = TestBackend.start() + "evlara/";
        AdManager.getInstance(app).init("YOUR_APP_ID", "YOUR_APP_SECRET");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Runs the main looper until the event has been heard (background requests end on it).
     */
    private void waitFor(String event) throws Exception {
        // 1500 rounds of idle plus a 10 ms sleep give each wait at least about 15 seconds before
        // it fails with the events heard so far.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                if (events.contains(event)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        fail("no " + event + " in " + events);
    }

    /** Runs the main looper until the app starts a screen (a click's landing goes through the ad server). */
    private Intent nextScreen() throws Exception {
        Intent next = null;
        // Unlike waitFor, this does not fail on timeout; it returns null.
        for (int i = 0; i < 1500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    private void hear(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * What the ad server recorded of one kind (report, landing, click), once it has n of them.
     */
    private JSONArray records(String kind, int n) throws Exception {
        for (int i = 0; i < 1500; i++) {
            InputStream in = new URL(base + "records").openStream();
            // The \A delimiter makes Scanner return the whole response body as one token.
            JSONObject records = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            // A missing array counts as not yet recorded. The main looper is idled between reads
            // so that queued reporting work can run.
            if (records.optJSONArray(kind) != null && records.getJSONArray(kind).length() >= n) {
                return records.getJSONArray(kind);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("the server has fewer than " + n + " " + kind);
        return null;
    }

    private static View find(View view, Class<?> type, String text) {
        // Depth-first, so the first match in tree order wins. When text is given the view is cast
        // to TextView, which means text matching works only for TextView types such as Button;
        // ImageButton is searched with null text.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * WifiSpeedFragment's interstitial: loaded, shown with show(1) in AdActivity.
     */
    private Activity showInterstitial() throws Exception {
        Activity host = loadInterstitial();
        // The listener calls show(1) as soon as the ad loads, so by this point the ad screen's
        // start has been requested.
        waitFor("loaded");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, which is where the displayed callback is expected
        // to have fired.
        Activity adActivity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertTrue(events.contains("displayed"));
        return adActivity;
    }

    /** Starts the interstitial's load from a host screen, which it gives. */
    private Activity loadInterstitial() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final InterstitialAd interstitialAd = new InterstitialAd(host);
        interstitialAd.setAnimationType(InterstitialAd.ANIM_NONE);
        interstitialAd.setListener(new InterstitialAdListener() {
            public void onError(AdError adError) {
                hear("error " + adError);
            }

            public void onAdLoaded() {
                hear("loaded");
                // Showing from inside the loaded callback makes loading and showing happen in one
                // step.
                interstitialAd.show(1);
            }

            public void onAdClicked() {
                hear("clicked");
            }

            public void onDisplayed() {
                hear("displayed");
            }

            public void onDismissed() {
                hear("dismissed");
            }
        });
        interstitialAd.loadAd();
        return host;
    }

    @Test
    public void interstitialShowsItsCampaignAndClosesAfterItsCloseButtonAppears() throws Exception {
        Activity adActivity = showInterstitial();
        View root = adActivity.getWindow().getDecorView();
        View title = find(root, TextView.class, "Weather Now");
        assertNotNull(find(root, Button.class, "Install"));
        // The close button is absent at first and appears only after a delay.
        assertEquals(null, find(root, ImageButton.class, null));
        // the info row beside the icon: title, badge, rating, size and arrow each get a height
        ViewGroup infoRow = (ViewGroup) title.getParent();
        for (int i = 0; i < infoRow.getChildCount(); i++) {
            assertTrue("info row view " + i, infoRow.getChildAt(i).getHeight() > 0);
        }
        // Advancing the looper clock by three seconds makes the close button appear.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        find(root, ImageButton.class, null).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adActivity.isFinishing());
        // Exactly one dismissed callback is expected, so closing must not report twice.
        assertEquals(1, java.util.Collections.frequency(events, "dismissed"));
        // the impression was reported when the close button appeared
        assertEquals("0", records("report", 1).getJSONObject(0).getString("type"));
    }

    @Test
    public void interstitialWithoutAPictureShowsItsCampaign() throws Exception {
        JSONObject data = (JSONObject) TestBackend.server().data("ad_campaigns");
        // Placement 2806 holds the interstitial's campaign, as the next test shows by removing it.
        // Dropping its pic field checks that the layout still works without a picture.
        data.getJSONObject("placements").getJSONArray("2806").getJSONObject(0).remove("pic");
        TestBackend.writeData("ad_campaigns", data);
        Activity adActivity = showInterstitial();
        assertNotNull(find(adActivity.getWindow().getDecorView(), TextView.class, "Weather Now"));
    }

    @Test
    public void interstitialWithNoCampaignFailsThroughItsListener() throws Exception {
        JSONObject data = (JSONObject) TestBackend.server().data("ad_campaigns");
        // Without the placement the interstitial has nothing to load, which must reach onError as
        // NO_FILL.
        data.getJSONObject("placements").remove("2806");
        TestBackend.writeData("ad_campaigns", data);
        loadInterstitial();
        waitFor("error " + AdError.NO_FILL);
    }

    @Test
    public void interstitialClickOpensItsLandingThroughTheServerRedirect() throws Exception {
        Activity adActivity = showInterstitial();
        find(adActivity.getWindow().getDecorView(), Button.class, "Install").performClick();
        // The click callback is checked right after the press, before any network work has been
        // awaited.
        assertTrue(events.contains("clicked"));
        // The landing goes through the server's redirect, so the test waits for a started screen
        // instead of reading it at once.
        Intent landing = nextScreen();
        assertEquals("market://details?id=com.example.weathernow", landing.getDataString());
        assertEquals("301", records("click", 1).getJSONObject(0).getString("id"));
        assertEquals("market://details?id=com.example.weathernow", records("landing", 1).getJSONObject(0).getString("landing"));
        // The click comes before the close button's three-second delay, so the first report
        // recorded is type 1 rather than the impression's type 0.
        assertEquals("1", records("report", 1).getJSONObject(0).getString("type"));
    }

    @Test
    public void contentAdShowsItsCampaignOnDeepOptimizesCardWhoseClickAndInstallCount() throws Exception {
        // the server's switch puts the ad SDK on the points offers (platform 2)
        JSONObject config = (JSONObject) TestBackend.server().data("busi_config");
        // Rewrites the adv_platform entry's JSON text by string replacement, so this depends on
        // the exact spacing of "point": 1.
        for (int i = 0; i < config.getJSONArray("config").length(); i++) {
            JSONObject entry = config.getJSONArray("config").getJSONObject(i);
            if (entry.getString("name").equals("adv_platform")) {
                entry.put("content", entry.getString("content").replace("\"point\": 1", "\"point\": 2"));
            }
        }
        TestBackend.writeData("busi_config", config);
        try {
            Jobs.startApp();
            Activity screen = Robolectric.buildActivity(OptimizeActiveActivity2.class).setup().get();
            // Polls until the card's name view exists, because the ad loads in the background.
            for (int i = 0; i < 1500 && screen.findViewById(R.id.you_mi_optimize_deep_active_name) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            TextView name = (TextView) screen.findViewById(R.id.you_mi_optimize_deep_active_name);
            assertEquals("Notes Plus", name.getText().toString());
            assertEquals("Fast notes, synced", ((TextView) screen.findViewById(R.id.you_mi_optimize_deep_active_slogan)).getText().toString());
            name.performClick();
            Intent landing = nextScreen();
            assertEquals("market://details?id=com.example.notesplus", landing.getDataString());
            assertEquals("101", records("click", 1).getJSONObject(0).getString("id"));
            // installing the ad's app unlocks deep optimize
            Jobs.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notesplus")));
            // The unlock shows up as OptimizeDeepActivity being the next screen started.
            assertEquals(OptimizeDeepActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            LogoAdManager.properties = new Properties(); // the config as a new process has it
        }
    }

    @Test
    public void iconAdOpensTheStoreWithItsAppAndGameLists() throws Exception {
        final IconAd iconAd = new IconAd(app);
        iconAd.setIconAdListener(new IconAdPreloadListener() {
            public void onLoadError(int i) {
                hear("error " + i);
            }

            public void onLoadSuccess(String url) {
                hear("icon " + url);
            }

            public void onIconAdLoading() {
                hear("loading");
            }
        });
        iconAd.loadIconAd();
        // The load succeeds with the backend's icon image URL.
        waitFor("icon " + base + "img/icon2.png");
        iconAd.show();
        // show starts the store screen as the application's next activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // attached to its window before it resumes, as on a device (where the lists it loads on
        // resume cannot come back before the window is shown)
        Activity store = Robolectric.buildActivity(AdActivity.class, intent).create().start().visible().resume().get();
        final RecyclerView hot = (RecyclerView) store.findViewById(UiResources.ViewIds.hotList);
        // Waits for the hot list to fill from the backend before asserting on it.
        for (int i = 0; i < 1500 && hot.getAdapter().getItemCount() < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // three apps and three games
        assertEquals(6, hot.getAdapter().getItemCount());
        assertEquals(View.GONE, store.findViewById(UiResources.ViewIds.loadingView).getVisibility());
        assertEquals("App Store Picks", ((TextView) store.findViewById(UiResources.ViewIds.toolbarTitle)).getText().toString());
    }

    /**
     * Every error is recorded as "error " plus its numeric code, which is what the failures test
     * waits for.
     */
    private ContentAd load(int placement) {
        ContentAd ad = new ContentAd(app, placement);
        ad.setAdListener(new AdListener() {
            public void onError(AdError error) {
                hear("error " + error.getCode());
            }

            public void onAdLoaded() {
                hear("loaded");
            }

            public void onAdClicked() {
            }
        });
        ad.loadAd();
        return ad;
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // a placement with no campaigns: no fill
        load(2899);
        waitFor("error " + AdError.NO_FILL.getCode());
        // Clearing between cases matters: NO_FILL is expected again later, and a leftover entry
        // would let that wait pass at once.
        events.clear();

        // a server that fails
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A length of -1 sends the 500 status with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        failing.start();
        // This metadata entry sends the SDK's requests to the failing server.
        TestBackend.setMetaData("EVLARA_SERVER", "http://127.0.0.1:" + failing.getAddress().getPort() + "/evlara/");
        load(2801);
        // A server failure reaches the listener as code -1.
        waitFor("error -1");
        failing.stop(0);
        events.clear();

        // a server whose success holds no campaigns
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Seven bytes is exactly the length of the JSON written below: a well-formed body
                // with no campaign data.
                exchange.sendResponseHeaders(200, 7);
                exchange.getResponseBody().write("{\"c\":0}".getBytes("UTF-8"));
                exchange.close();
            }
        });
        empty.start();
        TestBackend.setMetaData("EVLARA_SERVER", "http://127.0.0.1:" + empty.getAddress().getPort() + "/evlara/");
        load(2801);
        // A well-formed reply without campaigns is expected to fail as INTERNAL_ERROR, not as
        // NO_FILL.
        waitFor("error " + AdError.INTERNAL_ERROR.getCode());
        empty.stop(0);
        events.clear();

        // a placement whose control config lists no ad types
        TestBackend.setMetaData("EVLARA_SERVER", base);
        // Stores a control entry for placement 2805 with an empty ad-type list, stamped with the
        // current time.
        app.getSharedPreferences("evlara_control", Context.MODE_PRIVATE).edit()
                .putString("adtypes_2805", "[]").putLong("time_2805", System.currentTimeMillis()).commit();
        load(2805);
        waitFor("error " + AdError.NO_FILL.getCode());
        events.clear();

        // a load while the controller's last request is still in flight
        AdController controller = new AdController(app, 2801);
        controller.setListener(new AdListener2() {
            public void onAdLoaded() {
            }

            public void onAdFailed(AdError error) {
                hear("error " + error.getCode());
            }
        });
        // Marks a request as already running, so this load is refused with INTERNAL_ERROR.
        controller.setRequestInFlight(true);
        controller.loadAd();
        waitFor("error " + AdError.INTERNAL_ERROR.getCode());
        events.clear();

        // no network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the load is expected to fail with NETWORK_ERROR.
        shadowOf(cm).setActiveNetworkInfo(null);
        load(2801);
        waitFor("error " + AdError.NETWORK_ERROR.getCode());
    }
}
