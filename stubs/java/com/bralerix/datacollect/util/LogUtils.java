/*
 * Stand-in for the data-collection SDK's log helper (another company's, not served here): errors go
 * to the Android log.
 */
package com.bralerix.datacollect.util;

import android.util.Log;

public class LogUtils {

    public static void error(Throwable error) {
        Log.e("LogUtils", error.getMessage(), error);
    }
}
