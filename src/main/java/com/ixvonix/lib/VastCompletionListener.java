/*
 * Connects MediaPlayer completion to the activity: the completion work runs as a
 * CompletionRunnable posted on the activity's handler instead of inside the player callback.
 */
package com.ixvonix.lib;

import android.media.MediaPlayer;

import kk.octopusx.vast.VastVideoActivity;

public final class VastCompletionListener implements MediaPlayer.OnCompletionListener {
    final VastVideoActivity activity;

    public VastCompletionListener(VastVideoActivity vastActivity) {
        activity = vastActivity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        VastVideoActivity.getHandlerFrom(activity).post(new CompletionRunnable(this));
    }
}
