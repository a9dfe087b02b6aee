/*
 * Reports the device's total RAM from ActivityManager.MemoryInfo, which getMemoryInfo fills in.
 */
package com.ixvonix.lib;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {

    /**
     * Total RAM in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
