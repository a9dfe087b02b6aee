/*
 * Moves a banner's ad view into a newly created ExpandDialog and shows it; the show and dismiss
 * listeners then switch the MRAID state to expanded and back. Each run replaces the dialog stored
 * on the banner.
 */
package com.ixvonix.lib;

import kk.octopusx.mraid.OXBannerView;

public final class BannerDialogTask implements Runnable {
    final OXBannerView banner;

    public BannerDialogTask(OXBannerView bannerView) {
        banner = bannerView;
    }

    @Override
    public final void run() {
        // Moves the banner's view into a new dialog and shows it
        banner.removeView(OXBannerView.getAdView(banner));

        OXBannerView.setExpandDialog(banner,new ExpandDialog(banner.getContext()));
        OXBannerView.getExpandDialog(banner).setMraidModel(OXBannerView.getMraidModel(banner));

        // attachView posts the move, so the view enters the dialog on a later main-thread turn,
        // after removeView above has detached it.
        OXBannerView.getExpandDialog(banner).attachView(OXBannerView.getAdView(banner));

        OXBannerView.getExpandDialog(banner).setOnShowListener(new DialogShowListener(this));
        OXBannerView.getExpandDialog(banner).setOnDismissListener(new DialogDismissListener(this));
        OXBannerView.getExpandDialog(banner).show();
    }
}
