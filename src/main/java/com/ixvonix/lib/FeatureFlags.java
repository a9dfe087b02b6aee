/*
 * Build-time switches held as public static, non-final booleans, so any code can read them and
 * also reassign them at run time. The pro, brand-logo and tracking-off switches start false. Local
 * push, the guides, the notification tool, the theme store and every other switch start true.
 */
package com.ixvonix.lib;

/**
 * Build-time feature switches.
 */
public class FeatureFlags {
    public static boolean isPro = false;
    public static boolean useBrandLogo = false;
    public static boolean localPushEnabled = true;
    public static boolean trackingDisabled = false;

    public static boolean INS_AD_ENABLED = true;
    public static boolean NATIVE_THEME_APPLY_ENABLED = true;
    public static boolean FULL_GUIDE_ENABLED = true;
    public static boolean EXIT_GUIDE_ENABLED = true;
    public static boolean INSTALL_GUIDE_ENABLED = true;
    public static boolean NOTIFICATION_TOOL_ENABLED = true;
    public static boolean SHOW_EMOJI_DESCRIPTION = true;

    public static boolean USE_RESOURCE_LIST = true;
    public static boolean KIKA_LOGO_ENABLED = true;
    public static boolean THEME_STORE_ENABLED = true;
}
