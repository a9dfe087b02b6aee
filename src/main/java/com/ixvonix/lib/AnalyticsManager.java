/*
 * Hands out one EventReporter and one PageTracker, created when the class loads, through static
 * getters. Both only write info lines under the "AnalyticsManager" tag.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Page-time tracking and event reports. There is no analytics backend: each is logged.
 */
public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    private static final EventReporter eventReporter = new EventReporter();
    private static final PageTracker pageTracker = new PageTracker();

    public static EventReporter getEventReporter() {
        return eventReporter;
    }

    public static PageTracker getPageTracker() {
        return pageTracker;
    }

    public static class EventReporter {
        public void report(Bundle params) {
            Log.i(TAG, "report " + params);
        }
    }

    public static class PageTracker {
        /**
         * Writes the page name only; the activity is not read.
         */
        public void onPageResume(Activity activity, String page) {
            Log.i(TAG, "resume " + page);
        }

        /**
         * The activity, extras and finishing flag are accepted but not logged; only the page name
         * reaches the log.
         */
        public void onPagePause(Activity activity, String page, Bundle extras, boolean finishing) {
            Log.i(TAG, "pause " + page);
        }
    }
}
