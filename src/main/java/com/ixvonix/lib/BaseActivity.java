/*
 * Gives every subclass activity the same page reporting on each lifecycle hook. The page name is
 * resolved from the Page annotation on first use and cached in pageName; a class without the
 * annotation reports as "page". onCreate records the start time that onBackPressed later subtracts
 * to report how long the page was open.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.os.Bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Logs enter, resume, pause and back-press duration under the name from getPageName().
 */
public class BaseActivity extends Activity {

    private String pageName;
    /**
     * Wall-clock milliseconds at creation, read back only by onBackPressed.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything is logged, so the back-press duration counts from this point.
        startTime = System.currentTimeMillis();
        Analytics.logEvent(this, getPageName(), EventKeys.PAGE_ENTER);

        Bundle params = new Bundle();
        params.putString("launch_type", "app");
        params.putString("page_name", getPageName());
        // Every creation also reports a Bundle holding launch_type "app" and the page name.
        AnalyticsManager.getEventReporter().report(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getPageTracker().onPageResume(this, getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Always passes no extras and finishing=false, even when the activity is finishing.
        AnalyticsManager.getPageTracker().onPagePause(this, getPageName(), null, false);
    }

    @Override
    public void onBackPressed() {
        // The super call runs first and may finish the activity; the duration is still logged
        // afterwards.
        super.onBackPressed();
        // Milliseconds since onCreate, paused time included, sent as the event name; 4500 ms logs
        // "4500".
        long duration = System.currentTimeMillis() - startTime;
        Analytics.logEvent(this, getPageName(), "" + duration);
    }

    protected String getPageName() {
        // The cache means the annotation is looked up only once per activity instance.
        if (pageName != null) {
            return pageName;
        }
        Page anno = getClass().getAnnotation(Page.class);
        if (anno != null) {
            pageName = anno.name();
        } else {
            // The fallback is cached too, so every event of an unannotated page uses "page".
            pageName = "page";
        }
        return pageName;
    }

    /**
     * RUNTIME retention lets getAnnotation see it.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Page {
        String name();
    }
}
