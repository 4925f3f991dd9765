/*
 * Checks three rules: how AdSelector picks the next ad by sort weight, how AdFilter compares an
 * AdTargeting with the device's operator, city code and SDK level, and how EventBus delivers a
 * worker-thread post to posting-mode and main-mode subscribers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the ad rotation, the ad targeting and the speed-test screens' bus rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdRotationFilterAndBusTest {

    /**
     * Only sortWeight is set, since selection reads nothing else.
     */
    private static AppEntry ad(int order) {
        AppEntry e = new AppEntry();
        e.sortWeight = order;
        return e;
    }

    @Test
    public void rotationTakesTheNextOrderAndWrapsToTheLowest() {
        // Orders 5, 1 and 3 are left unsorted, so selection cannot depend on list order.
        List<AppEntry> ads = Arrays.asList(ad(5), ad(1), ad(3));
        assertEquals(3, (int) AdSelector.selectAd(ads, 1).sortWeight);
        assertEquals(5, (int) AdSelector.selectByOrder(ads, 3).sortWeight);
        // After 1 the next higher order is 3, and after 3 it is 5. After 5 nothing is higher, so
        // it wraps to 1; an empty list yields null.
        assertEquals(1, (int) AdSelector.selectAd(ads, 5).sortWeight);
        assertNull(AdSelector.selectAd(new ArrayList<AppEntry>(), 0));
    }

    @Test
    public void targetingMatchesZeroAsAnyAndElseTheDevice() {
        Context ctx = RuntimeEnvironment.getApplication();
        DeviceInfo.operator = "中国移动";
        AdPreferences.setLocalCityCode(ctx, "101");
        // A fresh AdTargeting with default zero fields matches any device.
        AdTargeting t = new AdTargeting();
        assertTrue(AdFilter.matches(ctx, t));
        t.operator = 2;
        assertFalse(AdFilter.accepts(ctx, t));
        t.operator = 1;
        // Operator 1 matches the device's operator string, but area 102 differs from the stored
        // city code 101, so the ad is rejected.
        t.area = 102;
        assertFalse(AdFilter.matches(ctx, t));
        t.area = 101;
        assertTrue(AdFilter.matches(ctx, t));
        // A required SDK one above the device's is rejected.
        t.osVer = android.os.Build.VERSION.SDK_INT + 1;
        assertFalse(AdFilter.matches(ctx, t));
    }

    public static class Subscriber {
        final List<String> seen = new ArrayList<String>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMain(TaggedValue v) {
            // Records whether this handler runs on the main looper.
            seen.add("main " + v.getCode() + " " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Subscribe
        public void onPosting(TaggedValue v) {
            seen.add("posting " + v.getCode());
        }
    }

    @Test
    public void busDeliversMainSubscribersOnTheMainThread() throws Exception {
        com.mivinex.wifiplus.Jobs.newBus();
        final Subscriber s = new Subscriber();
        EventBus.getDefault().register(s);
        Thread worker = new Thread() {
            public void run() {
                // Posted from a worker, the posting-mode handler runs at once on that thread,
                // while the main-mode handler is queued on the main looper.
                EventBus.getDefault().post(new TaggedValue(6, null));
            }
        };
        worker.start();
        worker.join();
        assertEquals(Arrays.asList("posting 6"), s.seen);
        // Idling runs the queued main-mode delivery, which sees the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("posting 6", "main 6 true"), s.seen);
        EventBus.getDefault().unregister(s);
        EventBus.getDefault().post(new TaggedValue(1, null));
        // After unregistering, a further post reaches neither handler.
        assertEquals(2, s.seen.size());
    }
}
