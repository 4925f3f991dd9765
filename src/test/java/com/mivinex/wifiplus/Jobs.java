package com.mivinex.wifiplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.mivinex.plugin.statistics.MivinexAgent;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** Test helper of the start's jobs: the backend with the measured hosts here, the start, Wi-Fi input, views. */
public final class Jobs {

    private Jobs() {
    }

    /**
     * The backend stand-in (it also takes the speed test's hosts), with the Wi-Fi probe's hosts pointed at it.
     * The probe divides by its download's time, so it downloads at a slow link's pace: from this machine a
     * small file can arrive within the millisecond, which no network does.
     */
    static String startBackend() throws IOException {
        String base = TestBackend.start();
        TestBackend.setMetaData("WIFI_PROBE_URL", base + "files/apk/com.example.alarm.apk?kbps=100");
        TestBackend.setMetaData("WIFI_PROBE_URL2", base + "files/apk/com.example.battery.apk?kbps=100");
        return base;
    }

    /**
     * Starts the app from its launcher and waits, as its splash does, until the start's thread has
     * read the server's config and ads (its closing LOAD_DATA event); then closes the splash, whose
     * jump a test of another job does not follow.
     */
    public static void startApp() throws InterruptedException {
        int before = MivinexAgent.getEvents().size();
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        for (int i = 0; i < 500 && !String.valueOf(eventsSince(before)).contains("event|LOAD_DATA_"); i++) {
            Thread.sleep(20);
        }
        logo.pause().stop().destroy();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // passed over
        }
    }

    private static List<String> eventsSince(int index) {
        List<String> events = MivinexAgent.getEvents();
        return events.subList(index, events.size());
    }

    /**
     * The bus as a new process has it. The default bus outlives a test, and a main-thread delivery
     * that a test leaves pending is dropped with its looper, after which that bus delivers none.
     */
    public static void newBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper for ms of clock time (0: what is due now). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Connects the device to Wi-Fi network ssid at rssi dBm. */
    static void connectWifi(String ssid, int rssi) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        // Robolectric's signal levels come from this share, not from the rssi: -100..-55 dBm
        ShadowWifiManager.setSignalLevelInPercent(Math.max(0f, Math.min(1f, (rssi + 100) / 45f)));
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
    }

    /**
     * Delivers a system broadcast to the app's receivers that match it, as the system does (the
     * shadow's own sendBroadcast matches no manifest receiver with a data scheme).
     */
    public static void deliver(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        idle(0);
    }

    /** A boolean that the app keeps in the default preferences (false when absent). */
    static boolean pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(key, false);
    }

    /** The first shown TextView under root whose text is text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
