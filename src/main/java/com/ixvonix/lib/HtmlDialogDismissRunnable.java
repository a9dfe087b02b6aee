/*
 * Runs after the HTML ExpandDialog from HtmlLoadTask is dismissed, setting the banner's MRAID
 * model back to DEFAULT and sending the ad view a stateChange event; unlike DialogDismissRunnable
 * it moves no view back.
 */
package com.ixvonix.lib;

import kk.octopusx.mraid.OXBannerView;

final class HtmlDialogDismissRunnable implements Runnable {
    final HtmlDialogDismissListener dismissListener;

    HtmlDialogDismissRunnable(HtmlDialogDismissListener htmlDialogDismissListener) {
        dismissListener = htmlDialogDismissListener;
    }

    @Override
    public final void run() {
        OXBannerView.getMraidModel(dismissListener.task.banner).setState(PlacementType.DEFAULT);

        // change view state status
        OXBannerView.getAdView(dismissListener.task.banner).sendEvent(EventType.stateChange.name());
    }
}
