/*
 * Drives the info-flow alarm by calling AlarmClockBroadcast.onReceive directly and checks three
 * things: a ring opens AlarmActivity and schedules the next RTC_WAKEUP alarm back to the same
 * receiver, an identical ring straight after opens nothing, and the popup shows the title and the
 * loaded news list. It also checks that the "later" button schedules a nap alarm whose delivery
 * reopens the popup with its count. A second test checks that each shortcut trampoline activity
 * broadcasts its tab action to MainTabActivity's listeners and finishes. Only the first test
 * starts the backend; tearDown stops it after both.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.AlarmActivity;
import com.mivinex.wifiplus.alarm.AlarmClock;
import com.mivinex.wifiplus.alarm.AlarmClockBroadcast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.GlobalCounters;

/** The info-flow alarm (its receiver and popup) and the shortcut trampolines. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTriggerTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void alarmRearmsDropsARepeatedFirstRingAndOpensThePopup() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Static fields outlive a single test in the same JVM, so zeroing this keeps a timestamp
        // left by another test from affecting the first ring below.
        GlobalCounters.lastTimestamp = 0;
        // Written with commit(), which is synchronous, so the value is stored before onReceive
        // runs on this thread.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("INFOFLOW_AUTO_POPUP_TIME", "60").commit();
        Intent ring = new Intent(app, AlarmClockBroadcast.class).putExtra("alarm_clock", new AlarmClock("早间资讯"));
        // Calling onReceive directly runs the receiver synchronously, so its started activity and
        // scheduled alarm can be read right after.
        new AlarmClockBroadcast().onReceive(app, ring);
        // getNextStartedActivity removes the intent from the shadow's queue, which is why the
        // later null check only sees what the second ring started.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), popup.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.type);
        assertEquals(AlarmClockBroadcast.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());

        // The same intent delivered again at once counts as a repeated first ring and must start
        // no popup.
        new AlarmClockBroadcast().onReceive(app, ring);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Built from the popup intent so the activity receives the AlarmClock extra with its
        // title.
        final AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, popup).setup().get();
        assertEquals("早间资讯", ((TextView) activity.findViewById(R.id.tv_alarm_title)).getText().toString());
        final ListView list = (ListView) activity.findViewById(R.id.lv_alarm_news);
        // The news list fills asynchronously, so the test waits for a non-empty adapter before
        // reading rows.
        FeedbackChatTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // the news rows are readable on the panel
        shadowOf(list).populateItems();
        // The panel colour is read from the list's parent; the cast assumes that background is a
        // plain ColorDrawable.
        int panel = ((ColorDrawable) ((View) list.getParent()).getBackground()).getColor();
        assertNotEquals(panel, Jobs.findText(list.getChildAt(0), (String) list.getAdapter().getItem(0)).getCurrentTextColor());
        activity.findViewById(R.id.btn_alarm_later).performClick();
        // The "later" button replaced the next scheduled alarm with a nap alarm whose intent
        // counts one nap so far.
        Intent nap = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(1, nap.getIntExtra("nap_ran_times", 0));
        new AlarmClockBroadcast().onReceive(app, nap);
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("nap_ran_times", 0));
    }

    @Test
    public void trampolinesBroadcastTheirTabAndClose() {
        final List<String> actions = new ArrayList<String>();
        IntentFilter filter = new IntentFilter(MainTabActivity.actionOpenFound);
        filter.addAction(MainTabActivity.actionOpenWifiPager);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        // setupActivity runs create, start and resume; isFinishing shows each trampoline called
        // finish during that.
        assertTrue(Robolectric.setupActivity(TriggerFoundPagerActivity.class).isFinishing());
        assertTrue(Robolectric.setupActivity(TriggerFreeWiFiPagerActivity.class).isFinishing());
        // Registered receivers get their broadcasts through the main looper, so it is idled before
        // the order of actions is compared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(MainTabActivity.actionOpenFound, MainTabActivity.actionOpenWifiPager), actions);
    }
}
