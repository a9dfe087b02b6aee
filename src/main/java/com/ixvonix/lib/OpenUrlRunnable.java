/*
 * Opens a click-through URL in an app that handles an ACTION_VIEW intent for it.
 */
package com.ixvonix.lib;

import android.content.Intent;
import android.net.Uri;

import kk.octopusx.vast.VastVideoActivity;

public final class OpenUrlRunnable implements Runnable {
    final VastVideoActivity activity;
    final String url;

    public OpenUrlRunnable(VastVideoActivity vastActivity, String clickThroughUrl) {
        activity = vastActivity;
        url = clickThroughUrl;
    }

    @Override
    public final void run() {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // The intent starts only when canHandleIntent accepts it; otherwise the click does
        // nothing.
        if (VastVideoActivity.canHandleIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }
}
