package com.ixvonix.lib;

import android.view.View;

/**
 * The expand dialog's close button: dismissing the dialog hands the ad back to its banner.
 */
final class CloseClickListener implements View.OnClickListener {
    private final CloseButtonRunnable owner;

    CloseClickListener(CloseButtonRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
