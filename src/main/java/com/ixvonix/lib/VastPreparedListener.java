/*
 * Starts playback once the media is prepared, but only while the activity's keep-playing flag is
 * set; the start work is posted as a PlaybackStartRunnable.
 */
package com.ixvonix.lib;

import android.media.MediaPlayer;

import kk.octopusx.vast.VastVideoActivity;

public final class VastPreparedListener implements MediaPlayer.OnPreparedListener {
    final VastVideoActivity activity;

    public VastPreparedListener(VastVideoActivity vastActivity) {
        activity = vastActivity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (VastVideoActivity.isKeepPlaying(activity)) {
            VastVideoActivity.getHandlerFrom(activity).post(new PlaybackStartRunnable(this));
            // Clearing the flag makes a later onPrepared skip the start sequence until the flag is
            // set again.
            VastVideoActivity.clearKeepPlaying(activity);
        }
    }
}
