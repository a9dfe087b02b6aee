package com.ixvonix.lib;

import android.content.DialogInterface;

import kk.octopusx.mraid.OXBannerView;

final class DialogShowListener implements DialogInterface.OnShowListener {
    final BannerDialogTask task;

    DialogShowListener(BannerDialogTask hideDialogTask) {
        task = hideDialogTask;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
            // Once the dialog is shown, placement becomes EXPANDED, then the state change is
            // logged.
            OXBannerView.getMraidModel(task.banner).setPlacementType(PlacementType.EXPANDED);

            // change view state status
            OXBannerView.getLogger(task.banner).logEvent(EventType.stateChange.name());
    }
}
