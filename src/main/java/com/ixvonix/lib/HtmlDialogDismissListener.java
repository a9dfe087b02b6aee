package com.ixvonix.lib;

import android.content.DialogInterface;

import kk.octopusx.mraid.OXBannerView;

final class HtmlDialogDismissListener implements DialogInterface.OnDismissListener {

    final HtmlLoadTask task;

    HtmlDialogDismissListener(HtmlLoadTask htmlLoadTask) {
        task = htmlLoadTask;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The reset is handed to runOnMainThread instead of running inside the dismiss callback.
        OXBannerView.runOnMainThread(task.banner,new HtmlDialogDismissRunnable(this));
    }
}
