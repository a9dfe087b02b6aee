/*
 * Runs on the activity's handler when playback completes. It pings the complete URLs and ends the
 * countdown, then calls postFinish only when a companion exists. Without a companion the activity
 * stays open until it is closed.
 */
package com.ixvonix.lib;

import kk.octopusx.vast.VastVideoActivity;

final class CompletionRunnable implements Runnable {
    final VastCompletionListener owner;

    CompletionRunnable(VastCompletionListener vastCompletionListener) {
        owner = vastCompletionListener;
    }

    @Override
    public final void run() {
        VastVideoActivity.getPresenter(owner.activity).fireComplete();
        VastVideoActivity.getCountDownView(owner.activity).finishCountDown();
        if (VastVideoActivity.getPresenter(owner.activity).hasCompanionAd()) {
            VastVideoActivity.postFinish(owner.activity);
        }
    }
}
