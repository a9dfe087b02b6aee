/*
 * Show listener for the HTML dialog built in HtmlLoadTask: once the dialog is visible, the
 * banner's MRAID model becomes EXPANDED and the ad view receives a stateChange event.
 */
package com.ixvonix.lib;

import android.content.DialogInterface;

import kk.octopusx.mraid.OXBannerView;

final class HtmlDialogShowListener implements DialogInterface.OnShowListener {
    final HtmlLoadTask task;

    HtmlDialogShowListener(HtmlLoadTask htmlLoadTask) {
        task = htmlLoadTask;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        OXBannerView.getMraidModel(task.banner).setState(PlacementType.EXPANDED);

        // change view state status
        OXBannerView.getAdView(task.banner).sendEvent(EventType.stateChange.name());
    }
}
