package com.ixvonix.lib;

import android.view.View;

/**
 * Takes a view back out of its expand dialog, the reverse of ViewAttachRunnable.
 */
final class ViewReplacer implements Runnable {
    private final ExpandDialog dialog;
    private final View view;

    ViewReplacer(ExpandDialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void run() {
        if (view.getParent() == dialog.rootLayout) {
            dialog.rootLayout.removeView(view);
        }
    }
}
