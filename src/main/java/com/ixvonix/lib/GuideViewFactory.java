package com.ixvonix.lib;

import com.bralerix.plugin.manager.App;

public class GuideViewFactory {
    public static GuidePage create(GuideListener listener){
        ThemeState themeState = ThemeStateManager.getInstance().getThemeState(App.getAppContext());
        // KEYBOARD_CURRENT gets a full or simple page; other states get a banner page only when both
        // flags are on, otherwise a plain GuidePage.
        if(themeState.getState() == ThemeState.KEYBOARD_CURRENT)
            return FeatureFlags.FULL_GUIDE_ENABLED || FeatureFlags.USE_RESOURCE_LIST ? new FullGuidePage(themeState, new DefaultGuideSource(), listener) : new SimpleGuidePage(themeState, new DefaultGuideSource(), listener);
        else if(FeatureFlags.NATIVE_THEME_APPLY_ENABLED && FeatureFlags.FULL_GUIDE_ENABLED && themeState.getState() != ThemeState.KEYBOARD_CURRENT)
            return new BannerGuidePage(themeState, new AltGuideSource(), listener);

        return new GuidePage(themeState);
    }

}
