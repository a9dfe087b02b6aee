package com.ixvonix.lib;

import android.view.View;

import kk.octopusx.vast.VastVideoActivity;

/**
 * Skip control: advances to the next ad in the activity.
 */
public final class VastSkipClickListener implements View.OnClickListener {
    final VastVideoActivity activity;

    public VastSkipClickListener(VastVideoActivity vastActivity) { activity = vastActivity; }


    @Override
    public final void onClick(View view) {
        VastVideoActivity.showNextAd(activity);
    }
}
