/*
 * Swaps the finished video for the companion image. It stops and removes the video view and
 * removes the info and progress bars, then adds the view that createImageView builds.
 */
package com.ixvonix.lib;

import android.view.View;

import kk.octopusx.vast.VastVideoActivity;

public final class VastFinishRunnable implements Runnable {
    final VastVideoActivity activity;

    public VastFinishRunnable(VastVideoActivity vastActivity) {
        activity = vastActivity;
    }

    @Override
    public final void run() {
        VastVideoActivity.getVideoView(activity).stopPlayback();
        VastVideoActivity.getRootLayout(activity).removeView(VastVideoActivity.getVideoView(activity));
        VastVideoActivity.clearVideoView(activity);
        VastVideoActivity.getRootLayout(activity).removeView(VastVideoActivity.getInfoBar(activity));
        VastVideoActivity.getRootLayout(activity).removeView(VastVideoActivity.getProgressBar(activity));
        View companionView = VastVideoActivity.createImageView(activity);

        // With no companion view the activity simply closes. With one, the countdown is raised
        // above the image, and markVideoEnded lets the next close click finish the activity.
        if (companionView != null) {
            VastVideoActivity.getRootLayout(activity).addView(companionView);
            VastVideoActivity.getCountDownView(activity).bringToFront();
            VastVideoActivity.markVideoEnded(activity);
        } else {
            activity.finish();
        }
    }
}
