/*
 * A GuidePage built on the short-text source whose hasBanner override answers true.
 */
package com.ixvonix.lib;

/**
 * The short guide with the banner.
 */
public class BannerGuidePage extends GuidePage {
    public BannerGuidePage(ThemeState themeState, AltGuideSource source, GuideListener listener) {
        super(themeState, source, listener);
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }
}
