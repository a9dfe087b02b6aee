/*
 * Any touch on the attached view opens the ad's click-through.
 */
package com.ixvonix.lib;

import android.view.MotionEvent;
import android.view.View;

import kk.octopusx.vast.VastVideoActivity;

public final class VastTouchListener implements View.OnTouchListener {
    final VastVideoActivity activity;

    public VastTouchListener(VastVideoActivity vastActivity) {
        activity = vastActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // This runs for every MotionEvent, not only taps. Exceptions from openClickThrough are
        // swallowed, and returning false leaves the touch for other handlers.
        try {
            VastVideoActivity.openClickThrough(activity);
        } catch (Exception ignore) {

        } // no operation
        return false;
    }
}
