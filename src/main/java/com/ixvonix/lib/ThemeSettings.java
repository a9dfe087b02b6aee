/*
 * Sends the user to a package's store listing through PlayStoreUtils.
 */
package com.ixvonix.lib;

import android.content.Context;

public class ThemeSettings {

    /**
     * Opens the package's store page.
     */
    public static void openStore(String packageName, Context context) {
        // The market details link picks out the app by its package name.
        PlayStoreUtils.openPlayStore(context, "market://details?id=" + packageName);
    }
}
