package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.HardwareActivity;
import com.mivinex.wifiplus.activity.HardwarePointActivity;
import com.mivinex.wifiplus.activity.OptimizeDeepActivity;
import com.mivinex.wifiplus.activity.OptimizeMainActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.HardwareActionHelper;

/**
 * The points-wall unlock of deep optimize and hardware acceleration: locked, the wall listing the
 * server's apps, and unlocked by the app's own condition (an offered app installed and tried).
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Before
    public void setUp() throws Exception {
        Jobs.startBackend();
        Jobs.connectWifi("HomeNet", -50);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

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
        assertEquals(OptimizeMainActivity2.class.getName(), nextScreen(main));

        HardwareActivity hardware = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        assertEquals(View.VISIBLE, hardware.findViewById(R.id.llyt_state_action).getVisibility());
        hardware.findViewById(R.id.btn_info_action).performClick();
        assertEquals(HardwarePointActivity.class.getName(), nextScreen(hardware));

        // the wall shows the server's first app; activating needs it installed first
        ActivityController<HardwarePointActivity> wall = Robolectric.buildActivity(HardwarePointActivity.class).setup();
        assertEquals("Video Player", ((TextView) wall.get().findViewById(R.id.tv_app_name)).getText().toString());
        assertFalse(wall.get().findViewById(R.id.btn_action).isEnabled());
        wall.get().findViewById(R.id.btn_app_state).performClick();

        PackageInfo player = new PackageInfo();
        player.packageName = "com.example.player";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);
        Jobs.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.player")));
        wall.pause().resume();
        assertTrue(wall.get().findViewById(R.id.btn_action).isEnabled());
        wall.get().findViewById(R.id.btn_action).performClick();
        assertEquals(HardwareActivity.class.getName(), nextScreen(wall.get()));
        assertTrue(HardwareActionHelper.checkHardwareAction(main));

        // unlocked: deep optimize runs, and the hardware page adds its boost
        main.findViewById(R.id.optimized_rightnow).performClick();
        assertEquals(OptimizeDeepActivity.class.getName(), nextScreen(main));
        OptimizeDeepActivity deep = Robolectric.buildActivity(OptimizeDeepActivity.class).setup().get();
        deep.findViewById(R.id.tv_optimize_deep_start).performClick();
        Jobs.idle(30000);
        assertEquals(View.VISIBLE, deep.findViewById(R.id.finish_optimize).getVisibility());
        assertEquals("Deep optimize finished", ((TextView) deep.findViewById(R.id.optimize_finish_lin1)).getText().toString());
        assertTrue(Jobs.pref("DEEP_OPTIMIZED"));

        hardware = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        assertEquals(View.VISIBLE, hardware.findViewById(R.id.llyt_state_add).getVisibility());
        hardware.findViewById(R.id.llyt_state_add).performClick();
        Jobs.idle(30000);
        assertTrue(WifiActivity.getAddHardwareState(hardware));
        assertTrue(hardware.isFinishing());
    }
}
