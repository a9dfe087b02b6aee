package com.ixvonix.lib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AppCompat base of the app's screens: logs the page named by its PageName annotation when it
 * opens.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageName pageName = getClass().getAnnotation(PageName.class);
        if (pageName != null) {
            Analytics.logPageEvent(this, pageName.value(), "page_enter");
        }
    }

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PageName {
        String value();
    }
}
