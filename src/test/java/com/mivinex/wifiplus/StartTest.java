/*
 * Robolectric tests of the app's launch. They cover the splash's timed jump to the guide on a
 * first open and to the main screen later, the guide's last-page button, the splash ad's skip
 * button and the TYPE extra that routes straight to the manager screen. Each test brings up the
 * test server through Jobs and stops it afterwards. The first-open flag written by the main screen
 * carries over between activities within a test, so the order of steps in the first test matters.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.GuideActivity;
import com.mivinex.wifiplus.activity.ManagerActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CommonUtils;
import unnamed.LogoAdManager;

/** The launch: splash, first-open guide, main screen, the splash ad's skip and the TYPE extra. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Brings up the test server that tearDown stops.
        Jobs.startBackend();
        // a main screen left alive by an earlier test in this JVM sets it, and the splash then skips
        LogoAdManager.gameGuideEnabled = false;
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void splashOpensTheGuideOnFirstOpenAndTheMainScreenLater() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Runs just over three seconds of looper time so the splash's timed jump fires.
        Jobs.idle(3100);
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPagerGuide);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last of the three pages without animation. The idle lets the pager build
        // the views around it.
        pager.setCurrentItem(2, false);
        Jobs.idle(0);
        View lastPage = null;
        // The pager keeps neighbouring pages as children in no fixed order, so the loop picks the
        // child whose text_guide is visible. If none is, lastPage stays null and the click below
        // fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.text_guide).getVisibility() == View.VISIBLE) {
                lastPage = pager.getChildAt(i);
            }
        }
        lastPage.findViewById(R.id.guide_btn).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // the main screen marks the first open done, so the next start skips the guide
        Robolectric.buildActivity(MainTabActivity.class, next).setup();
        // A second splash, started after the main screen's setup, must jump to the main screen
        // instead.
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Jobs.idle(3100);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOnTheSplashAdOpensTheMainScreenOnceAndType2OpensTheManager() throws Exception {
        // a first start caches the picture of the stand-in's welcome ad, which the next start shows
        Robolectric.buildActivity(LogoActivity.class).setup().destroy();
        // The first splash caches the welcome picture in the background. The loop waits up to 250
        // x 20 ms = 5 s for the cached file to reach the size of the server's copy, and a file
        // that does not exist yet has length 0.
        File picture = CommonUtils.findExternalFile(RuntimeEnvironment.getApplication(), "ImgCach", "wifi_logo_301");
        for (int i = 0; i < 250 && picture.length() != new File("stubs/server/data/img/welcome.png").length(); i++) {
            Thread.sleep(20);
        }

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The skip text is found by its string. The digit image sits at index 1 of the same
        // parent.
        TextView skip = Jobs.findText(logo.getWindow().getDecorView(), logo.getString(R.string.string_common_skip));
        // this second splash in the process shows its countdown digit from a live bitmap
        ImageView digit = (ImageView) ((ViewGroup) skip.getParent()).getChildAt(1);
        assertFalse(((BitmapDrawable) digit.getDrawable()).getBitmap().isRecycled());
        ((View) skip.getParent()).performClick();
        // Clicking the skip text's parent must start the main screen.
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        // Four more seconds of looper time let any countdown run out, and no second start may
        // follow.
        Jobs.idle(4000);
        assertNull(shadowOf(logo).getNextStartedActivity());

        // TYPE 2 starts the manager screen during setup itself, so no idling is needed before the
        // check.
        logo = Robolectric.buildActivity(LogoActivity.class, new Intent().putExtra("TYPE", 2)).setup().get();
        assertEquals(ManagerActivity.class.getName(),
                shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }
}
