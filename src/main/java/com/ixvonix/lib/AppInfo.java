package com.ixvonix.lib;

import android.content.Context;

/**
 * Facts about the app and its device for event extras.
 */
public class AppInfo {

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
