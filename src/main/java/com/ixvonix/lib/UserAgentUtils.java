package com.ixvonix.lib;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The User-Agent the app's own HTTP requests send: the system's, followed by the app and its
 * version.
 */
public class UserAgentUtils {

    public static String getUserAgent(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e("no package info: " + e.getMessage());
        }
        return System.getProperty("http.agent", "Android") + " " + context.getPackageName() + "/" + version;
    }
}
