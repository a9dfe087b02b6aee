/*
 * Runs the setup steps for a loaded banner in a set order. It builds the HTML view around the
 * banner's own MRAID model, fills the banner with it and loads the markup. It then sets the model
 * to DEFAULT, sends the ready and stateChange events, and finally tells the listener.
 */
package com.ixvonix.lib;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kk.octopusx.mraid.OXBannerView;

/**
 * Shows a loaded banner ad: its MRAID view in the banner with the ad's markup, in the DEFAULT
 * state, and tells the banner's listener.
 */
public final class BannerInitializer implements Runnable {
    private final OXBannerView banner;
    private final AdProperties properties;

    public BannerInitializer(OXBannerView banner, AdProperties properties) {
        this.banner = banner;
        this.properties = properties;
    }

    @Override
    public void run() {
        // The view gets the same MRAID model object whose state is set to DEFAULT below.
        HtmlAdView adView = OXBannerView.setAdView(banner, new HtmlAdView(banner.getContext(), OXBannerView.getMraidModel(banner), banner));
        banner.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The markup is placed into HTML_TEMPLATE with String.format before it is loaded as UTF-8
        // HTML.
        adView.loadData(String.format(OXBannerView.HTML_TEMPLATE, properties.getMarkup()), "text/html", "UTF-8");
        // The state is set before the events go out, so the stateChange that follows reports
        // DEFAULT.
        OXBannerView.getMraidModel(banner).setState(PlacementType.DEFAULT);
        adView.sendEvent(EventType.ready.name());
        adView.sendEvent(EventType.stateChange.name());
        BannerAdListener listener = OXBannerView.getBannerListener(banner);
        // With no listener attached, the banner still shows and no callback fires.
        if (listener != null) {
            listener.onAdLoaded(banner);
        }
    }
}
