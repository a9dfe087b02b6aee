package com.ixvonix.lib;

import android.util.Log;

/**
 * Log wrapper with one tag for the library.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Logs the caller's stack.
     */
    public static void trace() {
        Log.d(TAG, "trace", new Throwable());
    }
}
