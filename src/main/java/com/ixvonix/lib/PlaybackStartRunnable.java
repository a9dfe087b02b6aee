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
        // The quartile timer and the start URLs follow right after the video starts. The URLs fire
        // every time this runs, since fireStart has no once-only guard.
        VastVideoActivity.getCountDownView(owner.activity).setVisibility(View.VISIBLE);
        VastVideoActivity.getCountDownView(owner.activity).startCountDown();
        VastVideoActivity.markCanSkip(owner.activity);
        VastVideoActivity.getVideoView(owner.activity).start();
        VastVideoActivity.startTimersOf(owner.activity);
        VastVideoActivity.getPresenter(owner.activity).fireStart();
        VastVideoActivity.getProgressBar(owner.activity).setVisibility(View.GONE);
    }
}
