/*
 * Every overload funnels into the four-argument logEvent, which writes one info line under the
 * "Analytics" tag; the context is taken but never read.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.util.Log;

/**
 * The app's event front. There is no analytics backend: each event is logged with its extras.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String event) {
        logEvent(context, event, null, null);
    }

    public static void logEvent(Context context, String event, TrackManager.Extras extras) {
        logEvent(context, event, null, extras);
    }

    public static void logEvent(Context context, String layout, String item) {
        logEvent(context, layout, item, null);
    }

    public static void logEvent(Context context, String layout, String item, String type, TrackManager.Extras extras) {
        // The type is folded into the item as "item [type]"; a null type prints as "item [null]".
        logEvent(context, layout, item + " [" + type + "]", extras);
    }

    public static void logEvent(Context context, String layout, String item, TrackManager.Extras extras) {
        // A null item or null extras is simply left out, so logEvent(ctx, "home", null, null) logs
        // just "home".
        Log.i(TAG, layout + (item == null ? "" : " " + item) + (extras == null ? "" : " " + extras));
    }
}
