package com.ixvonix.lib;

import android.content.DialogInterface;

import kk.octopusx.mraid.OXBannerView;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final BannerDialogTask task;

    DialogDismissListener(BannerDialogTask bannerDialogTask) {
        task = bannerDialogTask;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The restore is handed to runOnMainThread instead of running inside the dismiss callback.
        OXBannerView.runOnMainThread(task.banner,new DialogDismissRunnable(this));
    }
}
