package com.ixvonix.lib;

import android.content.Context;
import android.util.Log;

/**
 * The app's event front. There is no analytics backend: each event is logged with its extras.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logPageEvent(Context context, String page, String event) {
        Log.i(TAG, page + " " + event);
    }

    public static void logEvent(Context context, String layout, String item, TrackManager.Extras extras) {
        Log.i(TAG, layout + " " + item + (extras == null ? "" : " " + extras));
    }
}
