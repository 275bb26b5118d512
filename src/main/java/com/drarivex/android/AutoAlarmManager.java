/*
 * Schedules and cancels one wake-up alarm whose broadcast goes to AlarmBroadcastReceiver. addAlarm
 * and stopAlarm both build a broadcast PendingIntent for that receiver with request code 0, so
 * they refer to the same system-held intent and stopAlarm cancels whatever addAlarm set.
 */
package com.drarivex.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AutoAlarmManager {
    Context context;
    AlarmManager alarmManager;
    private PendingIntent mAlarmSender;
    private static final String TAG = "AutoAlarmManager";

    public AutoAlarmManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * time is wall-clock milliseconds; scheduling again with the same PendingIntent replaces the
     * earlier alarm rather than adding a second one.
     */
    public void addAlarm(long time) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        mAlarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Picks the most exact call the device offers: an alarm clock from API 21, setExact from
        // API 19, plain set below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API21以降
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, null), mAlarmSender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, mAlarmSender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, mAlarmSender);
        }
    }

    public void stopAlarm() {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // アラームを解除
        alarmManager.cancel(pendingIntent);
        // PendingIntentも解除
        pendingIntent.cancel();
    }

    private PendingIntent getPendingIntent() {
        Intent alarmIntent = new Intent(context,AutoAlarmService.class);
        return PendingIntent.getService(context, 1 << 30, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
