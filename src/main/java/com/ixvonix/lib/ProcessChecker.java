package com.ixvonix.lib;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessChecker {

    /**
     * Returns true only when a running process has exactly the name str. A missing service or
     * process list counts as not running. str must be non-null.
     */
    public static boolean isProcessRunning(Context mContext, String str) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService("activity");
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo next : runningAppProcesses) {
            if (str.equals(next.processName)) {
                return true;
            }
        }
        return false;
    }
}
