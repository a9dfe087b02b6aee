/*
 * Finds the broadcast receivers for an intent and sends each one its own package-targeted copy. If
 * none exist, it throws. On API 26 and up, sendBadgeBroadcast first tries the plugin badge action
 * and falls back to the original intent when that finds no receiver.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Collections;
import java.util.List;

public class IntentBroadcaster {

    public static List<ResolveInfo> queryReceivers(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Treats a null result as an empty list, so callers only check the size.
        return list == null ? Collections.<ResolveInfo>emptyList() : list;
    }

    /**
     * 发送广播
     */
    public static void broadcastToReceivers(Context context,
                                            Intent intent) throws Exception {
        List<ResolveInfo> receivers = queryReceivers(context, intent);
        if (receivers.size() == 0) {
            // This exception is what makes sendBadgeBroadcast fall back to the original action.
            throw new Exception("unable to resolve intent: " + intent.toString());
        }
        for (ResolveInfo info : receivers) {
            // A copy per receiver, made explicit with setPackage, so each launcher receives a
            // targeted broadcast.
            Intent launcherIntent = new Intent(intent);
            if (info != null) {
                launcherIntent.setPackage(info.activityInfo.packageName);
                context.sendBroadcast(launcherIntent);
            }
        }
    }

    /**
     * 发送角标广播
     */
    public static void sendBadgeBroadcast(Context context, Intent intent) throws Exception {
        boolean isSent = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The copy keeps the original extras; only the action changes.
            Intent pluginIntent = new Intent(intent);
            pluginIntent.setAction(BadgeActions.PLUGIN_BADGE_COUNT_UPDATE);
            try {
                broadcastToReceivers(context, pluginIntent);
                isSent = true;
            } catch (Exception e) {
                isSent = false;
            }
        }

        if (!isSent) {
            // Below API 26 this always runs; an exception here reaches the caller.
            broadcastToReceivers(context, intent);
        }
    }
}
