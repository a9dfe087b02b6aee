/*
 * Runs after a view is attached to an ExpandDialog and keeps the close button on top: an existing
 * button is only raised, otherwise one is created, wired to CloseClickListener and added to the
 * root layout.
 */
package com.ixvonix.lib;

import android.content.res.Resources;
import android.widget.RelativeLayout;

final class CloseButtonRunnable implements Runnable {
    final ExpandDialog dialog;

    CloseButtonRunnable(ExpandDialog expandDialog) {
        dialog = expandDialog;
    }

    @Override
    public final void run() {
        if (dialog.closeButton != null) {
            // bring close button forward
            dialog.closeButton.bringToFront();
        } else {
            // create close button
            final RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams((int) (24 * Resources.getSystem().getDisplayMetrics().density + 0.5f), (int) (24 * Resources.getSystem().getDisplayMetrics().density + 0.5f));
            closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            dialog.closeButton = new CloseButton(dialog.getContext());
            dialog.closeButton.setOnClickListener(new CloseClickListener(this));

            dialog.rootLayout.addView(dialog.closeButton, closeButtonLp);
            dialog.closeButton.bringToFront();
        }
    }
}
