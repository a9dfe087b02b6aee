package com.ixvonix.lib;

import android.content.Context;

/**
 * Store-page and package clicks, each logged as an event.
 */
public class AnalyticsHelper {

    /**
     * Logs the click and opens the package's store page.
     */
    public static void trackClick(Context context, String pkgName, String source) {
        Analytics.logEvent(context, source, pkgName);
        openMarket(context, pkgName, source);
    }

    /**
     * Launches the package when it is installed, else opens its store page.
     */
    public static void handlePackageClick(Context context, String pkgName, String source) {
        if (PackageUtils.isPackageInstalled(context, pkgName)) {
            PlayStoreUtils.launchPackage(context, pkgName);
        } else {
            trackClick(context, pkgName, source);
        }
    }

    /**
     * Opens the package's store page with source as its utm_source.
     */
    public static void openMarket(Context context, String pkgName, String source) {
        PlayStoreUtils.openPlayStore(context, PlayStoreUtils.buildPlayStoreUrl(pkgName, source));
    }

    /**
     * A guide that leads to the package may show only while the package is installed.
     */
    public static boolean shouldShow(Context context, String pkgName) {
        return PackageUtils.isPackageInstalled(context, pkgName);
    }
}
