package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    public static class Probe extends MyActivity {
        int progress, activityMessages;

        @Override
        protected void handleProgressMessage(Message msg) {
            progress = msg.what;
        }

        @Override
        protected void handleActivityMessage(Message msg) {
            activityMessages++;
        }
    }

    @Test
    public void eachHandlerNameReachesTheHooksOnTheMainThread() {
        Probe p = Robolectric.buildActivity(Probe.class).setup().get();
        assertEquals(p, p.context);
        p.messageHandler.sendEmptyMessage(7);
        p.mHandler.sendEmptyMessage(8);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, p.progress);
        assertEquals(2, p.activityMessages);
        assertEquals("Probe", p.tag);
    }
}
