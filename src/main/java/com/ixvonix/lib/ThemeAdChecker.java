package com.ixvonix.lib;

/**
 * Decides whether an ad can run when a theme is applied, and shows it.
 */
public abstract class ThemeAdChecker {

    public boolean isAdEnabled() {
        return GuideManager.getInstance().isAdEnabled();
    }

    public abstract boolean isThemeApplyAvailable();

    public abstract boolean showAdForTheme(GuideListener callback);
}
