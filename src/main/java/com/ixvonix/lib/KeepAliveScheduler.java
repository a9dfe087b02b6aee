/*
 * Sets up periodic wake-ups of a keep-alive component. Below Lollipop it registers a repeating
 * RTC_WAKEUP alarm that starts the given service every two minutes. From Lollipop on it schedules
 * a persisted, periodic JobScheduler job for AliveJobService that needs the device to be charging.
 * cancelAll drops the app's JobScheduler jobs. Both methods return quietly when a system service
 * is missing or a scheduling call throws.
 */
package com.ixvonix.lib;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class KeepAliveScheduler {
    private static final int JOB_ID = 1001;
    /**
     * Fifteen minutes, the smallest periodic interval JobScheduler accepts from Nougat on.
     */
    private static final long PERIOD_MS = 15 * 60 * 1000L;
    /**
     * On Nougat and above, the job may run anywhere in the last 5 minutes of each 15-minute
     * period.
     */
    private static final long FLEX_MS = 5 * 60 * 1000L;
    /**
     * Two minutes, used both as the delay before the first alarm and as the repeat interval.
     */
    private static final int ALARM_INTERVAL_MS = 2 * 60 * 1000;

    /**
     * keepAliveServiceClass is used only on the alarm path; the job path always targets
     * AliveJobService.
     */
    public static void schedule(Context context, Class keepAliveServiceClass) {
        if (isPreLollipop()) {
            //use alarm
            Intent intentService = new Intent(context, keepAliveServiceClass);
            // Request code 0 with FLAG_UPDATE_CURRENT gives back a matching PendingIntent for the
            // same service class on every call, so the cancel below removes an alarm set by an
            // earlier call before a new one is set.
            PendingIntent pendingIntent = PendingIntent.getService(context,
                    0,
                    intentService,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }
            alarmManager.cancel(pendingIntent);
            // The first start comes two minutes from now and then every two minutes after;
            // RTC_WAKEUP wakes the device, and from KitKat on the system may batch repeating
            // alarms, so the times are inexact.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
                            ALARM_INTERVAL_MS, ALARM_INTERVAL_MS,
                    pendingIntent);
        } else {
            // No job is scheduled while the job service reports itself running.
            if (AliveJobService.isRunning()) {
                return;
            }
            //use job scheduler
            JobInfo info = null;
            // Nougat and above get the flex window; API 21 to 23 use setPeriodic with the period
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setPersisted keeps the job across reboots, which the platform allows only when
                // the app holds RECEIVE_BOOT_COMPLETED; without it, scheduling throws and the
                // catch below ends the call.
                info = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class))
                        .setPeriodic(PERIOD_MS, FLEX_MS)
                        .setPersisted(true)
                        .setRequiresCharging(true)
                        .build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                info = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class))
                        .setPeriodic(PERIOD_MS)
                        .setPersisted(true)
                        .setRequiresCharging(true)
                        .build();
            }
            try {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (scheduler == null || info == null) {
                    return;
                }
                // Scheduling with an existing JOB_ID replaces that job, so repeated calls keep one
                // job with this id.
                scheduler.schedule(info);
                int resultCode = scheduler.schedule(info);
                if (resultCode == JobScheduler.RESULT_SUCCESS) {
                    Log.d("AliveJobService", "AliveJobService Job scheduled successfully");
                } else {
                    Log.d("AliveJobService", "AliveJobService Job scheduling failed");
                }
            } catch (Exception e) {
                // Any exception ends the call without logging and without retrying.
                return;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void cancelAll(Context context) {
        if (isPreLollipop()) {
            return;
        }
        if (context == null) {
            return;
        }
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                // Cancels every job this app has scheduled, not just JOB_ID.
                scheduler.cancelAll();
            }
        } catch (Exception e) {
            return;
        }
    }

    private static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
