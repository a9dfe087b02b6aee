/*
 * Sets the badge count by calling a method on a launcher badge content provider, with the count
 * passed in a Bundle. The component name is ignored.
 */
package com.ixvonix.lib;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * BadgeSender that sets the badge count through the launcher's badge content provider.
 */

public class ContentProviderBadgeSender implements BadgeSender {

    private final Uri badgeUri = Uri.parse("content://com.android.badge/badge");

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setBadgeCount(final Context context, final ComponentName componentName,
                              final int badgeCount) {
        Bundle extras = new Bundle();
        extras.putInt("app_badge_count", badgeCount);
        // ContentResolver.call needs API 11, which the TargetApi annotation declares. Its result
        // is discarded.
        context.getContentResolver().call(badgeUri, "setAppBadgeCount", null, extras);
    }

    @Override
    public List<String> getPackageNames() {
        // Applies to exactly one launcher package.
        return Collections.singletonList("com.zui.launcher");
    }
}
