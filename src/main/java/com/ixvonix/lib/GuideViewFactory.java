package com.ixvonix.lib;

import com.bralerix.plugin.manager.App;

public class GuideViewFactory {
    public static GuidePage create(GuideListener listener){
        ThemeState themeState = ThemeStateManager.getInstance().getThemeState(App.getAppContext());
        // State 4 gets a full or simple page; other states get a banner page only when both flags
        // are on, otherwise a plain GuidePage.
        if(themeState.getState() == 4)
            return FeatureFlags.FULL_GUIDE_ENABLED || FeatureFlags.USE_RESOURCE_LIST ? new FullGuidePage(themeState, new DefaultGuideSource(), listener) : new SimpleGuidePage(themeState, new DefaultGuideSource(), listener);
        else if(FeatureFlags.NATIVE_THEME_APPLY_ENABLED && FeatureFlags.FULL_GUIDE_ENABLED && themeState.getState() != 4)
            return new BannerGuidePage(themeState, new AltGuideSource(), listener);

        return new GuidePage(themeState);
    }

}
