/*
 * Decides whether a theme-apply ad is available and shows it.
 * FeatureFlags.NATIVE_THEME_APPLY_ENABLED chooses between two paths. One path uses cached native
 * ads from GuideManager for Native_Theme_Apply, falling back to Native_Theme_Apply_Default. The
 * other uses the Ins_active interstitial placement. isThemeApplyAvailable also requires the
 * inherited isAdEnabled, which showAdForTheme does not check.
 */
package com.ixvonix.lib;

import com.bralerix.plugin.manager.App;

public class ThemeAdStrategy extends ThemeAdChecker {
    /**
     * The same flag picks the test, either a cached native ad or a ready interstitial, so the
     * placement must belong to the active path.
     */
    private boolean isUnitAvailable(int placement) {
        if (FeatureFlags.NATIVE_THEME_APPLY_ENABLED) {
            return GuideManager.getInstance().hasCachedAd(placement);
        } else {
            return GuideManager.getInstance().isInterstitialReady(placement);
        }
    }

    @Override
    public boolean isThemeApplyAvailable() {
        boolean enable = false;
        if (FeatureFlags.NATIVE_THEME_APPLY_ENABLED) {
            enable = isAdEnabled() && (isUnitAvailable(AdConstants.GuideKind.Native_Theme_Apply.ordinal()) || isUnitAvailable(AdConstants.GuideKind.Native_Theme_Apply_Default.ordinal()));
        } else {
            enable = isAdEnabled() && isUnitAvailable(AdConstants.GuideKind.Ins_active.ordinal());
        }

        return enable;
    }

    @Override
    public boolean showAdForTheme(GuideListener callback) {
        boolean showed = false;
        if (FeatureFlags.NATIVE_THEME_APPLY_ENABLED) {
            int placement;
            // The primary placement wins when both are available. With neither, false is returned
            // and the callback is never called.
            if (isUnitAvailable(AdConstants.GuideKind.Native_Theme_Apply.ordinal())) {
                placement = AdConstants.GuideKind.Native_Theme_Apply.ordinal();
            } else if (isUnitAvailable(AdConstants.GuideKind.Native_Theme_Apply_Default.ordinal())) {
                placement = AdConstants.GuideKind.Native_Theme_Apply_Default.ordinal();
            } else {
                return showed;
            }

            showed = GuideManager.getInstance().showNativeAd(placement, App.getAppContext(), callback);
        } else {
            // The interstitial path skips the availability check and returns whatever showAdUnit
            // reports.
            showed = GuideManager.getInstance().showAdUnit(AdConstants.GuideKind.Ins_active.ordinal(), callback, false);
        }

        return showed;
    }
}
