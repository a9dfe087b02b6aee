package com.ixvonix.lib;

import kk.octopusx.mraid.OXBannerView;

/**
 * Told when a banner has its ad shown, or could not get one.
 */
public interface BannerAdListener {
    void onAdLoaded(OXBannerView banner);

    void onAdFailed(OXBannerView banner, String error);
}
