package com.ixvonix.lib;

/**
 * The guide with the source's texts and the banner.
 */
public class FullGuidePage extends GuidePage {
    public FullGuidePage(ThemeState themeState, DefaultGuideSource source, GuideListener listener) {
        super(themeState, source, listener);
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }
}
