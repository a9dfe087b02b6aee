/*
 * Schedules and cancels two one-shot wake-up alarms that send broadcasts to BadgeUpdateReceiver: a
 * times-up alarm two hours after the call and a remove-badge alarm 24 hours after that. Both
 * public methods act only when the THEME_STORE_SHORTCUT_CREATED setting is true. Both rebuild
 * their PendingIntents through the same two builders, so the intents they schedule and the ones
 * they cancel match. Both methods are static synchronized, so they lock on the class and never
 * overlap.
 */
package com.ixvonix.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralerix.plugin.receiver.BadgeUpdateReceiver;

import java.util.Calendar;

public class BadgeAlarmScheduler {
    /**
     * Milliseconds in two hours (7,200,000), sent to the receiver as KEY_TIME_GAP_IN_MS; the alarm
     * time itself comes from the Calendar below, not from this value.
     */
    private static final long twoHoursMillis = 2*60*60*1000;
    private BadgeAlarmScheduler(){
        
    }
    public static synchronized void scheduleBadgeUpdate(@Nullable Context context){
        if(context != null && SettingsUtils.getBoolean(context, "THEME_STORE_SHORTCUT_CREATED", false)){
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarmManager != null){
                PendingIntent notifyIntent = buildTimesUpIntent(context);
                Calendar calendar = Calendar.getInstance();
                // Calendar.HOUR adds whole hours to the current time, so a call at 10:00 sets the
                // times-up alarm for 12:00.
                calendar.add(Calendar.HOUR, 2);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), notifyIntent);

                // the badge is removed 24 hours after the times-up alarm
                PendingIntent removeBadgeIntent = buildRemoveBadgeIntent(context);
                // The same calendar is advanced again, so the offset builds on the two hours
                // already added: a call at 10:00 gives 12:00 the next day, 26 hours after the
                // call.
                calendar.add(Calendar.HOUR, 24);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), removeBadgeIntent);
            }
        }
    }
    /**
     * Cancelling works because the intents rebuilt here use the same request codes and receiver
     * class as the scheduled ones. If the shortcut flag has since become false, nothing is
     * cancelled.
     */
    public static synchronized void cancelBadgeUpdate(@Nullable Context context){
        if(context != null && SettingsUtils.getBoolean(context, "THEME_STORE_SHORTCUT_CREATED", false)) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent notifyIntent = buildTimesUpIntent(context);
                PendingIntent removeBadgeIntent = buildRemoveBadgeIntent(context);
                alarmManager.cancel(notifyIntent);
                alarmManager.cancel(removeBadgeIntent);
            }
        }
    }
    @NonNull
    private static PendingIntent buildTimesUpIntent(@NonNull Context context){
        Intent timesUpIntent = new Intent(context, BadgeUpdateReceiver.class);
        timesUpIntent.putExtra("KEY_TIME_GAP_IN_MS", twoHoursMillis);
        timesUpIntent.putExtra("KEY_BADGE_TYPE", "TIMES_UP");

        // Request code 1 plus FLAG_ONE_SHOT means the PendingIntent can be sent only once; a
        // second schedule call builds it again with the same request code.
        return PendingIntent.getBroadcast(context, 1, timesUpIntent, PendingIntent.FLAG_ONE_SHOT);
    }
    @NonNull
    private static PendingIntent buildRemoveBadgeIntent(@NonNull Context context){
        Intent removeBadgeIntent = new Intent(context, BadgeUpdateReceiver.class);
        removeBadgeIntent.putExtra("REMOVE_BADGE_TIMES_UP", "TIMES_UP");

        // a request code of its own keeps this alarm apart from the times-up one
        return PendingIntent.getBroadcast(context, 2, removeBadgeIntent, PendingIntent.FLAG_ONE_SHOT);
    }
}
