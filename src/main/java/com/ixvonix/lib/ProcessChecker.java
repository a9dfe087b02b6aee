package com.ixvonix.lib;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessChecker {

    /**
     * Returns true only when a running process has exactly the name processName. A missing service
     * or process list counts as not running. processName must be non-null.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (processName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
