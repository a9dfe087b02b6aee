package com.ixvonix.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The launcher badge of one of the app's components.
 */
public class ComponentUtils {

    /**
     * Clears the component's badge once it has been shown.
     */
    public static void clearBadge(Context context, ComponentName componentName) {
        setBadgeCount(context, componentName, 0);
    }

    /**
     * Through the launcher's badge provider where it has one, else the badge broadcast. A launcher
     * that takes neither keeps no badge.
     */
    public static void setBadgeCount(Context context, ComponentName componentName, int count) {
        try {
            BadgeSender sender = new ContentProviderBadgeSender();
            if (sender.getPackageNames().contains(getLauncherPackage(context))) {
                sender.setBadgeCount(context, componentName, count);
            } else {
                Intent intent = new Intent(BadgeActions.BADGE_COUNT_UPDATE);
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", componentName.getPackageName());
                intent.putExtra("badge_count_class_name", componentName.getClassName());
                IntentBroadcaster.sendBadgeBroadcast(context, intent);
            }
        } catch (Exception e) {
            DebugLog.debug("no badge: " + e.getMessage());
        }
    }

    private static String getLauncherPackage(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        android.content.pm.ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }
}
