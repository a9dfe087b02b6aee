/*
 * Posted by ExpandDialog.attachView: moves a view into the dialog's root layout at full size,
 * detaching it from any other parent first, then posts CloseButtonRunnable so the close button is
 * handled after the view.
 */
package com.ixvonix.lib;

import android.view.View;
import android.view.ViewGroup;

final class ViewAttachRunnable implements Runnable {
    final ExpandDialog dialog;
    final View view;

    ViewAttachRunnable(ExpandDialog expandDialog, View view) {
        dialog = expandDialog;
        this.view = view;
    }

    @Override
    public final void run() {
        // A view already in the root layout is left where it is, so a repeat attach adds nothing.
        if (view.getParent() != dialog.rootLayout) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.rootLayout.addView(view, layoutParams);
        }
        // Runs on every attach, so the button is raised again above newly added content.
        dialog.postOnMain(new CloseButtonRunnable(dialog));
    }
}
