/*
 * Makes the activity's info bar visible; VastShowViewCallback posts it on the activity's handler
 * once it is ready.
 */
package com.ixvonix.lib;

import android.view.View;

import kk.octopusx.vast.VastVideoActivity;

final class ShowViewRunnable implements Runnable {
    final VastShowViewCallback callbackOwner;

    ShowViewRunnable(VastShowViewCallback owner) {
        callbackOwner = owner;
    }

    @Override
    public final void run() {
        VastVideoActivity.getInfoBar(callbackOwner.activity).setVisibility(View.VISIBLE);
    }
}
