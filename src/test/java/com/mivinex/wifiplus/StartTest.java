package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.GuideActivity;
import com.mivinex.wifiplus.activity.ManagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CommonUtils;

/** The launch: splash, first-open guide, main screen, the splash ad's skip and the TYPE extra. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Jobs.startBackend();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void splashOpensTheGuideOnFirstOpenAndTheMainScreenLater() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Jobs.idle(3100);
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPagerGuide);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        Jobs.idle(0);
        View lastPage = null;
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
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Jobs.idle(3100);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOnTheSplashAdOpensTheMainScreenOnceAndType2OpensTheManager() throws Exception {
        // a welcome ad that an earlier start downloaded: its id and its picture in the cache
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("LOGO_AD_ID", 7).putString("LOGO_AD_URL", "http://127.0.0.1/ad").commit();
        File picture = CommonUtils.findExternalFile(RuntimeEnvironment.getApplication(), "ImgCach", "wifi_logo_7");
        picture.getParentFile().mkdirs();
        Bitmap noise = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt());
            }
        }
        FileOutputStream out = new FileOutputStream(picture);
        noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        TextView skip = Jobs.findText(logo.getWindow().getDecorView(), logo.getString(R.string.string_common_skip));
        ((View) skip.getParent()).performClick();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        Jobs.idle(4000);
        assertNull(shadowOf(logo).getNextStartedActivity());

        logo = Robolectric.buildActivity(LogoActivity.class, new Intent().putExtra("TYPE", 2)).setup().get();
        assertEquals(ManagerActivity.class.getName(),
                shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }
}
