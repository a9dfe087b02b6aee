/*
 * Builds the activity's views, then installs the root layout as the content view.
 */
package com.ixvonix.lib;

import kk.octopusx.vast.VastVideoActivity;

public final class VastLayoutRunnable implements Runnable {
    final VastVideoActivity activity;

    public VastLayoutRunnable(VastVideoActivity vastActivity) {
        activity = vastActivity;
    }

    @Override
    public final void run() {
        // buildLayout runs first so that getRootLayout returns the root it just built.
        VastVideoActivity.buildLayout(activity);

        activity.setContentView(VastVideoActivity.getRootLayout(activity));
    }
}
