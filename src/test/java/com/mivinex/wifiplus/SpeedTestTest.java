package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivinex.wifiplus.activity.SpeedTestHistoryActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceInfo;
import unnamed.ServerApi;

/** The speed test against the backend stand-in, its result screen and its history. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        DeviceInfo.imei = "358240051111110";
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private static void waitUntil(Callable<Boolean> done, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void historyShowsTheEmptyViewThenTheServersRecordsOnReload() throws Exception {
        SpeedTestHistoryActivity screen = Robolectric.buildActivity(SpeedTestHistoryActivity.class).setup().get();
        final ViewSwitcher error = (ViewSwitcher) screen.findViewById(R.id.vsError);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvHistoryList);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return error.getDisplayedChild() == 1;
            }
        }, 5000);
        assertEquals(1, error.getDisplayedChild());

        ServerApi.reportSpeedInfo(DeviceInfo.imei, 23, 900, 640);
        screen.findViewById(R.id.tvReload).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        }, 5000);
        assertEquals(0, error.getDisplayedChild());
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.vsLoading)).getDisplayedChild());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("23ms", ((TextView) row.findViewById(R.id.tv_item_latency)).getText().toString());
        assertEquals("640KB/S", ((TextView) row.findViewById(R.id.tv_item_average)).getText().toString());
        assertEquals("900KB/S", ((TextView) row.findViewById(R.id.tv_item_fastest)).getText().toString());
    }
}
