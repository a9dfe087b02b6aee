package com.ixvonix.lib;

/**
 * The guide with the source's texts and no banner.
 */
public class SimpleGuidePage extends GuidePage {
    public SimpleGuidePage(ThemeState themeState, DefaultGuideSource source, GuideListener listener) {
        super(themeState, source, listener);
    }
}
