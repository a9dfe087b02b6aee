/*
 * A ready callback that shows the info bar by posting ShowViewRunnable to the activity's handler.
 */
package com.ixvonix.lib;

import kk.octopusx.vast.VastVideoActivity;

public final class VastShowViewCallback implements ReadyCallback {
    final VastVideoActivity activity;

    public VastShowViewCallback(VastVideoActivity vastActivity) {
        activity = vastActivity;
    }

    @Override
    public final void onReady() {
        VastVideoActivity.getHandlerFrom(activity).post(new ShowViewRunnable(this));
    }
}
