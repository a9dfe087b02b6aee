package com.ixvonix.lib;

import android.view.View;

import kk.octopusx.vast.VastVideoActivity;

final class PlaybackStartRunnable implements Runnable {
    final VastPreparedListener owner;

    PlaybackStartRunnable(VastPreparedListener ownerHolder) {
        owner = ownerHolder;
    }

    @Override
    public final void run() {
        // Start URLs fire right after the video starts. They fire every time this runs, since
        // fireStart has no once-only guard.
        VastVideoActivity.getCountDownView(owner.activity).setVisibility(View.VISIBLE);
        VastVideoActivity.getCountDownView(owner.activity).startCountDown();
        VastVideoActivity.markCanSkip(owner.activity);
        VastVideoActivity.getVideoView(owner.activity).start();
        VastVideoActivity.getPresenter(owner.activity).fireStart();
        VastVideoActivity.getProgressBar(owner.activity).setVisibility(View.GONE);
    }
}
