/*
 * After the ExpandDialog from BannerDialogTask is dismissed, returns the ad view to the banner at
 * full size, sets the MRAID state back to DEFAULT and sends the ad a stateChange event.
 */
package com.ixvonix.lib;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kk.octopusx.mraid.OXBannerView;

final class DialogDismissRunnable implements Runnable {
    final DialogDismissListener dismissListener;

    DialogDismissRunnable(DialogDismissListener dialogDismissListener) {
        dismissListener = dialogDismissListener;
    }

    @Override
    public final void run() {
        // take the banner's view back from the dialog and re-attach it to OXBannerView
        OXBannerView.getExpandDialog(dismissListener.task.banner).replaceContent(OXBannerView.getAdView(dismissListener.task.banner));

        // replaceContent has already taken the view out of the dialog synchronously, which matters
        // because addView throws for a view that still has a parent.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dismissListener.task.banner.addView(OXBannerView.getAdView(dismissListener.task.banner), params);
        OXBannerView.getMraidModel(dismissListener.task.banner).setState(PlacementType.DEFAULT);

        OXBannerView.getAdView(dismissListener.task.banner).sendEvent(EventType.stateChange.name());
    }
}
