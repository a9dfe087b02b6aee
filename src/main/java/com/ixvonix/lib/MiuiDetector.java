/*
 * Decides whether the device runs one vendor's system by trying several signals in order and
 * returning true at the first hit. The signals are the manufacturer string, whether a
 * vendor-specific permission-editor intent resolves through IntentResolver, then the build ID, the
 * brand and the model text. It returns false only when every check misses.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MiuiDetector {
    // MIUI related
    public static boolean isMiuiDevice(Context context) {
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        }
        // The intent names a specific action and settings component, so a positive answer from
        // IntentResolver.canResolve counts as evidence by itself.
        Intent miuiAppPrefIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        miuiAppPrefIntent.setClassName("com.android.settings",
                "com.miui.securitycenter.permission.AppPermissionsEditor");
        if (canResolveIntent(context, miuiAppPrefIntent)) {
            return true;
        }
        // Detection using build ID and brand
        if ("miui".equalsIgnoreCase(android.os.Build.ID)) {
            return true;
        }
        if ("xiaomi".equalsIgnoreCase(android.os.Build.BRAND)) {
            return true;
        }
        // Detection using model
        if (android.os.Build.MODEL != null) {
            String model = android.os.Build.MODEL.toLowerCase();
            if (model.contains("xiaomi")) {
                return true;
            }
            if (model.contains("miui")) {
                return true;
            }
        }
        return false;
    }

    private static boolean canResolveIntent(Context context, Intent miuiAppPrefIntent) {
        return IntentResolver.canResolve(context, miuiAppPrefIntent);
    }
}
