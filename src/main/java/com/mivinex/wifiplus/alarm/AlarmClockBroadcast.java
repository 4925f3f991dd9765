/*
 * Handles a scheduled alarm broadcast. It reports an event and schedules the next alarm using the
 * interval from LogoAdManager. It then opens AlarmActivity with the same alarm_clock parcel, and a
 * 3-second window kept in GlobalCounters drops a repeated first ring.
 */
package com.mivinex.wifiplus.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.mivinex.wifiplus.activity.AlarmActivity;

import unnamed.AlarmScheduler;
import unnamed.GlobalCounters;
import unnamed.LogoAdManager;
import unnamed.StatisticsReporter;

public class AlarmClockBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StatisticsReporter.reportEvent(context, "ALARM_OPEN_INFO_NEWS");
        AlarmClock alarmClock = intent.getParcelableExtra("alarm_clock");
        // Rescheduling happens before the duplicate check, so even a broadcast that is dropped
        // still books the next alarm.
        AlarmScheduler.scheduleAlarmInMinutes(context, LogoAdManager.getInfoflowAutoPopupTime(context));
        int napRanTimes = intent.getIntExtra("nap_ran_times", 0);
        long now = SystemClock.elapsedRealtime();
        // For example, first rings at 10000 and 12000 ms: the first stores 10000, and the second
        // falls inside 3000 ms after a first ring, so it returns. A ring at 14000 ms is over 3000
        // ms away, so it moves the timestamp and goes through.
        if(GlobalCounters.lastTimestamp == 0) {
        	GlobalCounters.lastTimestamp = now;
        } else if(now - GlobalCounters.lastTimestamp <= 3000) {
        	if(napRanTimes == 0 & GlobalCounters.lastRingType == 1) {
        		return;
        	}
        } else {
        	GlobalCounters.lastTimestamp = now;
        }
        Intent intentAlarm = new Intent(context, AlarmActivity.class);
        // lastRingType 1 marks a first ring and 2 marks a repeat. Only repeats pass nap_ran_times
        // on.
        if(napRanTimes == 0) {
        	GlobalCounters.lastRingType = 1;
        } else {
        	GlobalCounters.lastRingType = 2;
            intentAlarm.putExtra("nap_ran_times", napRanTimes);
        }
        intentAlarm.putExtra("alarm_clock", alarmClock);
        // NEW_TASK is needed to start an activity from a receiver's context.
        intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentAlarm);
    }
}
