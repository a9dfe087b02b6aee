/*
 * Fires when the banner's ExpandDialog appears: the banner's MRAID model is set to EXPANDED and
 * the ad view gets a stateChange event, so the state changes only once the dialog is actually
 * showing.
 */
package com.ixvonix.lib;

import android.content.DialogInterface;

import kk.octopusx.mraid.OXBannerView;

final class DialogShowListener implements DialogInterface.OnShowListener {
    final BannerDialogTask task;

    DialogShowListener(BannerDialogTask bannerDialogTask) {
        task = bannerDialogTask;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
            OXBannerView.getMraidModel(task.banner).setState(PlacementType.EXPANDED);

            // change view state status
            OXBannerView.getAdView(task.banner).sendEvent(EventType.stateChange.name());
    }
}
