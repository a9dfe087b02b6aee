package com.ixvonix.lib;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kk.octopusx.mraid.OXBannerView;

/**
 * Undoes BannerExpander by taking the banner's view out of the container and back into the banner.
 */
public final class BannerCollapser implements Runnable {
    final OXBannerView banner;

    public BannerCollapser(OXBannerView bannerView) {
        banner = bannerView;
    }

    /**
     * Requires the container built by BannerExpander; getContainer must be non-null here.
     */
    @Override
    public final void run() {
        // remove the banner's view from the container
        OXBannerView.getContainer(banner).removeView(OXBannerView.getAdView(banner));

        // remove the close button from the container
        OXBannerView.getContainer(banner).removeView(OXBannerView.getCloseButton(banner));

        // take the container off the activity window
        ((ViewGroup) OXBannerView.getContainer(banner).getParent()).removeView(OXBannerView.getContainer(banner));

        // drop the close button and the container
        OXBannerView.setCloseButton(banner, null);
        // With the container null, the next BannerExpander run builds a new one.
        OXBannerView.setContainer(banner, null);

        // new layout params
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Re-added only after removal from the container, since a view takes a single parent.
        banner.addView(OXBannerView.getAdView(banner), params);

        OXBannerView.getMraidModel(banner).setState(PlacementType.DEFAULT);

        OXBannerView.getAdView(banner).sendEvent(EventType.stateChange.name());
    }
}
