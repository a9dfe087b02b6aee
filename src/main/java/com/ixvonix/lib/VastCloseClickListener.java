/*
 * Handles the close button; clicks do nothing until the countdown has finished.
 */
package com.ixvonix.lib;

import android.view.View;

import kk.octopusx.vast.VastVideoActivity;

public final class VastCloseClickListener implements View.OnClickListener {
    final VastVideoActivity activity;

    public VastCloseClickListener(VastVideoActivity vastActivity) { activity = vastActivity; }

    @Override
    public final void onClick(View view) {
        if (VastVideoActivity.getCountDownView(activity).isFinished()) {
            // Without a companion, the first allowed click closes the activity. With one, the
            // click goes through postFinish, and the close happens on a later click, after the
            // video has been marked as ended.
            if (VastVideoActivity.isVideoEnded(activity) || !VastVideoActivity.getPresenter(activity).hasCompanionAd()) {
                activity.finish();
            } else {
                VastVideoActivity.postFinish(activity);
            }
        }
    }
}
