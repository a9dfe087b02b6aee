package com.ixvonix.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check for the ad and splash paths, and when to ask for a rating.
 */
public class RateChecker {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks for a rating once the theme is in use: the keyboard it is for is the current one.
     */
    public static boolean shouldRate(Context context) {
        return ThemeStateManager.getInstance().getThemeState(context).getState() == ThemeState.KEYBOARD_CURRENT;
    }
}
