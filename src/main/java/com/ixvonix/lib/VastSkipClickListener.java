package com.ixvonix.lib;

import android.view.View;

import kk.octopusx.vast.VastVideoActivity;

/**
 * Click on the companion image: opens its click-through through the activity.
 */
public final class VastSkipClickListener implements View.OnClickListener {
    final VastVideoActivity activity;

    public VastSkipClickListener(VastVideoActivity vastActivity) { activity = vastActivity; }


    @Override
    public final void onClick(View view) {
        VastVideoActivity.openClickThrough(activity);
    }
}
