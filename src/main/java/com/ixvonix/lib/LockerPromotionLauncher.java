/*
 * Starts the promotion activity in a new task, passing three string lists and a starting page
 * index as intent extras. Null lists are sent as empty lists, and a null context makes the call do
 * nothing.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import net.valleto.prmotion.LockerPromotionActivity;

public class LockerPromotionLauncher {

    public static void launch(@Nullable Context context, @Nullable ArrayList<String> appUrls,
                              @Nullable ArrayList<String> appPkgNames, @Nullable ArrayList<String> hiLockerImgUrls,
                              int initialPage) {
        // A null context skips the launch silently instead of throwing.
        if (context != null) {
            final Intent intent = new Intent(context, LockerPromotionActivity.class);
            // NEW_TASK lets callers pass a non-activity context, such as the application context,
            // which startActivity otherwise rejects.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Replacing null with an empty list means the receiver always finds each of the three
            // keys present.
            if (appUrls == null) {
                intent.putStringArrayListExtra("LOCKER_APP_URLS", new ArrayList<String>());
            } else {
                intent.putStringArrayListExtra("LOCKER_APP_URLS", appUrls);
            }
            if (appPkgNames == null) {
                intent.putStringArrayListExtra("LOCKER_APP_PKG_NAMES", new ArrayList<String>());
            } else {
                intent.putStringArrayListExtra("LOCKER_APP_PKG_NAMES", appPkgNames);
            }
            if (hiLockerImgUrls == null) {
                intent.putStringArrayListExtra("HILOCKER_IMG_URLS", new ArrayList<String>());
            } else {
                intent.putStringArrayListExtra("HILOCKER_IMG_URLS", hiLockerImgUrls);
            }
            // The index is passed as given; it is never checked against the list sizes here.
            intent.putExtra("INITIAL_PAGE_IDX", initialPage);
            context.startActivity(intent);
        }
    }
}
