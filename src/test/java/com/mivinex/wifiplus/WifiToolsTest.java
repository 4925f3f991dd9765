/*
 * Exercises the Wi-Fi manager screen, the free Wi-Fi list, the safety check and the connected menu
 * against Wi-Fi state faked through Robolectric's shadows. Before each test, setUp calls nearby,
 * which turns Wi-Fi on, sets four scan results, sets the connection to "Home" and marks the Wi-Fi
 * network as connected. Each test then builds its activity on that state and idles the main looper
 * so work posted during creation runs before any view is read. Tests that switch networks call
 * connect, which replaces only the connection info, and then idle again so the screen can react.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.ManagerActivity;
import com.mivinex.wifiplus.activity.SafeCheckActivity;
import com.mivinex.wifiplus.activity.WebQQActivity;
import com.mivinex.wifiplus.activity.WifiConnectedActivity;
import com.mivinex.wifiplus.activity.WifiScanerActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

/** The Wi-Fi manager and the free Wi-Fi list on Wi-Fi state set through Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class WifiToolsTest {

    /**
     * The application context from setUp; tests read its Wi-Fi service and preferences through it.
     */
    private Application app;
    /**
     * Shadow returned by nearby, kept so a test can replace the scan results or stop Wi-Fi from
     * being switched.
     */
    private ShadowWifiManager wifi;

    /**
     * The BSSID's last part is derived from the level as 10 + |level| % 80: -50 gives 60 and -70
     * gives 80. The two "Cafe" results therefore get different BSSIDs while sharing one SSID.
     */
    static ScanResult scan(String ssid, int level, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "00:11:22:33:44:" + (10 + Math.abs(level) % 80);
        r.level = level;
        r.capabilities = caps;
        return r;
    }

    /** Wi-Fi on, connected to "Home", with "Cafe" twice (WPA) and the open "Library" nearby. */
    static ShadowWifiManager nearby(Context app) {
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(true);
        ShadowWifiManager wifi = shadowOf(manager);
        // "Cafe" appears twice at different levels, so the manager and list tests, which expect
        // three rows, show that one row is kept per SSID.
        wifi.setScanResults(Arrays.asList(scan("Cafe", -50, "[WPA2-PSK-CCMP]"), scan("Cafe", -70, "[WPA2-PSK-CCMP]"),
                scan("Library", -60, "[ESS]"), scan("Home", -40, "[WPA2-PSK-CCMP]")));
        connect(app, "Home");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as the connected network type; connect() never changes this, so it stays
        // connected for the whole test.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return wifi;
    }

    static void connect(Context app, String ssid) {
        // Builds a fresh WifiInfo with a fixed RSSI of -40 and makes it the WifiManager's current
        // connection. Scan results and network info are left as they are.
        WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(-40);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts from the same nearby state.
        wifi = nearby(app);
    }

    private static String rowSsid(LinearLayout list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_ssid)).getText().toString();
    }

    @Test
    public void managerListsNearbyNetworksAndConnectsWithThePassword() {
        // Stores a password under "SSID_PASSWORD_" plus the SSID; the test later expects it to
        // fill the password field when "Cafe" is chosen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SSID_PASSWORD_Cafe", "latte123").commit();
        ManagerActivity manager = Robolectric.setupActivity(ManagerActivity.class);
        // Runs the work posted while the activity was set up, so the list and the connected label
        // are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) manager.findViewById(R.id.tv_connect)).getText().toString().endsWith("Home"));
        LinearLayout list = (LinearLayout) manager.findViewById(R.id.llyt_list);
        // Three rows: "Cafe" once, "Library", and a third row for "Home" that stays hidden because
        // it is the connected network.
        assertEquals(3, list.getChildCount());
        assertEquals("Cafe", rowSsid(list, 0));
        assertEquals("Library", rowSsid(list, 1));
        assertEquals(View.GONE, list.getChildAt(2).getVisibility());

        // Once connected elsewhere, the row hidden for "Home" shows again.
        connect(app, "Library");
        // Lets a second of main-looper time pass so the screen can refresh after the connection
        // changed; the rows are then expected to swap visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, list.getChildAt(2).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());

        // Row 0 is "Cafe"; clicking it opens the connect panel with the saved password filled in.
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rlyt_connect).getVisibility());
        EditText password = (EditText) manager.findViewById(R.id.edt_password);
        assertEquals("latte123", password.getText().toString());
        password.setText("espresso9");
        // Connecting with an edited password is expected to replace the saved one and to add a
        // configured network.
        manager.findViewById(R.id.btn_connect).performClick();
        assertEquals("正在连接，请稍候", ShadowToast.getTextOfLatestToast());
        assertEquals("espresso9", ManagerActivity.getSavedPassword(app, "Cafe"));
        // The configured SSID is wrapped in double quotes, as WifiConfiguration expects; get(0)
        // relies on the shadow holding no configured networks before this click.
        assertEquals("\"Cafe\"", ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void managerConnectsToAWepNetworkWithItsKey() {
        // A single WEP network replaces the nearby list, so row 0 is "OldRouter".
        wifi.setScanResults(Arrays.asList(scan("OldRouter", -50, "[WEP][ESS]")));
        ManagerActivity manager = Robolectric.setupActivity(ManagerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) manager.findViewById(R.id.llyt_list)).getChildAt(0).performClick();
        ((EditText) manager.findViewById(R.id.edt_password)).setText("abcde");
        manager.findViewById(R.id.btn_connect).performClick();
        WifiConfiguration added = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0);
        assertEquals("\"OldRouter\"", added.SSID);
        // The five-character key is expected in slot 0, in quotes, the form WifiConfiguration
        // takes for an ASCII WEP key.
        assertEquals("\"abcde\"", added.wepKeys[0]);
    }

    @Test
    public void managerConnectFailsWhenWifiCannotBeTurnedOn() {
        ManagerActivity manager = Robolectric.setupActivity(ManagerActivity.class);
        // Row 1 is the open "Library" network, since the connection is still "Home".
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) manager.findViewById(R.id.llyt_list)).getChildAt(1).performClick();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With the shadow unmodifiable, setWifiEnabled no longer changes the state, so the screen
        // cannot turn Wi-Fi back on before connecting.
        wifi.setWifiModifiable(false);
        manager.findViewById(R.id.btn_connect).performClick();
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        // A failed connect saves no password, and an unknown SSID reads back as an empty string.
        assertEquals("", ManagerActivity.getSavedPassword(app, "Library"));
    }

    @Test
    public void freeWifiListShowsNearbyNetworksAndGoesBack() {
        // Recreated, as on rotation, the screen keeps the one list it restores.
        WifiScanerActivity scaner = Robolectric.buildActivity(WifiScanerActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the content holds a single child, so the restored screen does not add a
        // second list.
        assertEquals(1, ((ViewGroup) scaner.findViewById(R.id.content)).getChildCount());
        ListView list = (ListView) scaner.findViewById(R.id.lv_wifi);
        assertEquals(3, list.getAdapter().getCount());
        // Passing no convertView makes the adapter build a fresh row for position 0.
        View cafe = list.getAdapter().getView(0, null, list);
        assertEquals("Cafe", ((TextView) cafe.findViewById(R.id.item_speed_wifi_name)).getText().toString());
        assertTrue(((TextView) cafe.findViewById(R.id.item_speed_wifi_percent)).getText().toString().endsWith("%"));
        View back = scaner.findViewById(R.id.layout_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(scaner.isFinishing());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void safeCheckCountsToHundredAndEndsSafe() {
        SafeCheckActivity check = Robolectric.setupActivity(SafeCheckActivity.class);
        // Fifteen seconds of looper time let every timed step of the check run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("WiFi安全状态：超级安全", text(check, R.id.tv_check_prompt_1));
        assertEquals("防火墙已启动", text(check, R.id.tv_check_5));
        assertEquals("完成", text(check, R.id.btn_check));
        check.findViewById(R.id.btn_check).performClick();
        assertTrue(check.isFinishing());
    }

    @Test
    public void safeCheckRestartedRightAfterACancelCountsOnce() {
        // Only created: the check's first step is still queued when it is cancelled and restarted.
        SafeCheckActivity check = Robolectric.buildActivity(SafeCheckActivity.class).create().get();
        check.findViewById(R.id.btn_check).performClick();
        // The first click cancels and the second restarts while the first step is still queued;
        // the results below are expected to match a single full run.
        check.findViewById(R.id.btn_check).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("WiFi安全状态：超级安全", text(check, R.id.tv_check_prompt_1));
        assertEquals("完成", text(check, R.id.btn_check));
    }

    @Test
    public void safeCheckCancelRecheckAndTheWifiSwitch() {
        // Only created: the check runs, but no frames are drawn yet to move the clock on.
        ActivityController<SafeCheckActivity> controller = Robolectric.buildActivity(SafeCheckActivity.class).create();
        SafeCheckActivity check = controller.get();
        // While a check runs, the Wi-Fi switch only shows a toast and leaves Wi-Fi as it is.
        check.findViewById(R.id.btn_wifi_switch).performClick();
        assertEquals("正在安全检测，请勿关闭", ShadowToast.getTextOfLatestToast());
        check.findViewById(R.id.btn_check).performClick();
        assertEquals("检测已中断...", text(check, R.id.tv_check_prompt_1));
        assertEquals("重新检测", text(check, R.id.btn_check));
        assertTrue(check.findViewById(R.id.btn_home).isEnabled());
        check.findViewById(R.id.btn_check).performClick();
        assertEquals("取消检测", text(check, R.id.btn_check));
        // Cancels the restarted check, so the switch toggles Wi-Fi once the activity is visible.
        check.findViewById(R.id.btn_check).performClick();
        controller.start().resume().visible();

        check.findViewById(R.id.btn_wifi_switch).performClick();
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals(false, manager.isWifiEnabled());
        // The state broadcast is sent here and delivered by the idle below, so the screen's
        // handler redraws the switch.
        check.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Checks which drawable the switch background was created from, here the off icon.
        assertEquals(R.drawable.ic_wifi_switch_off, shadowOf(check.findViewById(R.id.btn_wifi_switch).getBackground()).getCreatedFromResId());
        check.findViewById(R.id.v_manager).performClick();
        // With Wi-Fi off, the manager entry shows a toast instead of opening the manager; once
        // Wi-Fi is on it starts ManagerActivity.
        assertEquals("请先打开WiFi", ShadowToast.getTextOfLatestToast());
        manager.setWifiEnabled(true);
        check.findViewById(R.id.v_manager).performClick();
        assertEquals(ManagerActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiConnectedMenuOpensItsEntries() {
        // The menu's static title and URLs are set before setup so the menu shows them when it is
        // created.
        WifiConnectedActivity.menuTitle1 = "Local news";
        WifiConnectedActivity.menuUrl1 = "http://127.0.0.1/news";
        WifiConnectedActivity.menuUrl2 = "http://127.0.0.1/empty";
        WifiConnectedActivity menu = Robolectric.setupActivity(WifiConnectedActivity.class);
        assertEquals("Local news", text(menu, R.id.tv_menu_title_1));
        menu.findViewById(R.id.v_menu_2).performClick();
        // The second entry is expected to start no activity.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        menu.findViewById(R.id.v_menu_1).performClick();
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebQQActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", web.getStringExtra("URL"));
        // The first entry opens WebQQActivity with its URL and a TYPE of 4.
        assertEquals(4, web.getIntExtra("TYPE", 0));
        menu.findViewById(R.id.v_menu_wifi).performClick();
        // The Wi-Fi entry starts LogoActivity and finishes the menu.
        assertEquals(LogoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
