/*
 * Holds fixed integer resource identifiers, grouped into nested classes by kind: attributes,
 * colors, drawables, integers, strings, a theme and views. Other code refers to them by constant
 * name. Every field is a compile-time int constant except the three arrays in StyleableAttrs,
 * which repeat the AttrIds values three at a time and are read with the index constants beside
 * them. In each id class the constants are listed in name order, and their values rise in that
 * same order. Each class has only static fields and an empty constructor, so no instance is ever
 * needed.
 */
package com.ixvonix.lib;

public final class AppResources {

    /**
     * The nine attribute identifiers here reappear, three per array, in StyleableAttrs. Changing a
     * value here without changing the matching array element leaves the two out of step.
     */
    public static final class AttrIds {
        public final static int adSize = 2130968610;
        public final static int adSizes = 2130968611;
        public final static int adUnitId = 2130968612;
        public final static int buttonSize = 2130968654;
        public final static int circleCrop = 2130968669;
        public final static int colorScheme = 2130968686;
        public final static int imageAspectRatio = 2130968774;
        public final static int imageAspectRatioAdjust = 2130968775;
        public final static int scopeUris = 2130968947;

        /**
         * Empty constructor; an instance carries no state, since every member is static.
         */
        public AttrIds() {
        }
    }

    /**
     * Eleven color identifiers with consecutive values, from the first to the last field.
     */
    public static final class ColorIds {
        public final static int common_google_signin_btn_text_dark = 2131099716;
        public final static int common_google_signin_btn_text_dark_default = 2131099717;
        public final static int common_google_signin_btn_text_dark_disabled = 2131099718;
        public final static int common_google_signin_btn_text_dark_focused = 2131099719;
        public final static int common_google_signin_btn_text_dark_pressed = 2131099720;
        public final static int common_google_signin_btn_text_light = 2131099721;
        public final static int common_google_signin_btn_text_light_default = 2131099722;
        public final static int common_google_signin_btn_text_light_disabled = 2131099723;
        public final static int common_google_signin_btn_text_light_focused = 2131099724;
        public final static int common_google_signin_btn_text_light_pressed = 2131099725;
        public final static int common_google_signin_btn_tint = 2131099726;

        /**
         * Empty constructor; the constants are read through the class name.
         */
        public ColorIds() {
        }
    }

    /**
     * The first nineteen drawable identifiers have consecutive values, and the last two form a
     * separate consecutive pair.
     */
    public static final class DrawableIds {
        public final static int common_full_open_on_phone = 2131230861;
        public final static int common_google_signin_btn_icon_dark = 2131230862;
        public final static int common_google_signin_btn_icon_dark_focused = 2131230863;
        public final static int common_google_signin_btn_icon_dark_normal = 2131230864;
        public final static int common_google_signin_btn_icon_dark_normal_background = 2131230865;
        public final static int common_google_signin_btn_icon_disabled = 2131230866;
        public final static int common_google_signin_btn_icon_light = 2131230867;
        public final static int common_google_signin_btn_icon_light_focused = 2131230868;
        public final static int common_google_signin_btn_icon_light_normal = 2131230869;
        public final static int common_google_signin_btn_icon_light_normal_background = 2131230870;
        public final static int common_google_signin_btn_text_dark = 2131230871;
        public final static int common_google_signin_btn_text_dark_focused = 2131230872;
        public final static int common_google_signin_btn_text_dark_normal = 2131230873;
        public final static int common_google_signin_btn_text_dark_normal_background = 2131230874;
        public final static int common_google_signin_btn_text_disabled = 2131230875;
        public final static int common_google_signin_btn_text_light = 2131230876;
        public final static int common_google_signin_btn_text_light_focused = 2131230877;
        public final static int common_google_signin_btn_text_light_normal = 2131230878;
        public final static int common_google_signin_btn_text_light_normal_background = 2131230879;
        public final static int googleg_disabled_color_18 = 2131230988;
        public final static int googleg_standard_color_18 = 2131230989;

        public DrawableIds() {
        }
    }

    /**
     * Holds a single integer resource identifier.
     */
    public static final class IntegerIds {
        public final static int google_play_services_version = 2131427335;

        public IntegerIds() {
        }
    }

    /**
     * String identifiers; the final seven fields keep their short names as they stand.
     */
    public static final class StringIds {
        public final static int common_google_play_services_enable_button = 2131624032;
        public final static int common_google_play_services_enable_text = 2131624033;
        public final static int common_google_play_services_enable_title = 2131624034;
        public final static int common_google_play_services_install_button = 2131624035;
        public final static int common_google_play_services_install_text = 2131624036;
        public final static int common_google_play_services_install_title = 2131624037;
        public final static int common_google_play_services_notification_channel_name = 2131624038;
        public final static int common_google_play_services_notification_ticker = 2131624039;
        public final static int common_google_play_services_unknown_issue = 2131624040;
        public final static int common_google_play_services_unsupported_text = 2131624041;
        public final static int common_google_play_services_update_button = 2131624042;
        public final static int common_google_play_services_update_text = 2131624043;
        public final static int common_google_play_services_update_title = 2131624044;
        public final static int common_google_play_services_updating_text = 2131624045;
        public final static int common_google_play_services_wear_update_text = 2131624046;
        public final static int common_open_on_phone = 2131624047;
        public final static int common_signin_button_text = 2131624048;
        public final static int common_signin_button_text_long = 2131624049;
        public final static int gcm_fallback_notification_channel_label = 2131624130;
        public final static int s1 = 2131624278;
        public final static int s2 = 2131624279;
        public final static int s3 = 2131624280;
        public final static int s4 = 2131624281;
        public final static int s5 = 2131624282;
        public final static int s6 = 2131624283;
        public final static int s7 = 2131624284;

        public StringIds() {
        }
    }

    /**
     * Pairs each attribute array with index constants that give positions in it. For example,
     * AdsAttrs_adSize is 0 and AdsAttrs[0] equals AttrIds.adSize, while AdsAttrs_adUnitId is 2 and
     * AdsAttrs[2] equals AttrIds.adUnitId.
     */
    public static final class StyleableAttrs {
        /**
         * Indexes restart at 0 for each array prefix, so an index is only meaningful together with
         * the array of the same prefix.
         */
        public final static int AdsAttrs_adSize = 0;
        public final static int AdsAttrs_adSizes = 1;
        public final static int AdsAttrs_adUnitId = 2;
        public final static int LoadingImageView_circleCrop = 0;
        public final static int LoadingImageView_imageAspectRatio = 1;
        public final static int LoadingImageView_imageAspectRatioAdjust = 2;
        public final static int SignInButton_buttonSize = 0;
        public final static int SignInButton_colorScheme = 1;
        public final static int SignInButton_scopeUris = 2;
        /**
         * Element order must match the index constants above, and in each array the values also
         * rise in that order. LoadingImageView holds circleCrop, imageAspectRatio and
         * imageAspectRatioAdjust at positions 0, 1 and 2.
         */
        public final static int[] AdsAttrs = {2130968610, 2130968611, 2130968612};
        public final static int[] LoadingImageView = {2130968669, 2130968774, 2130968775};
        /**
         * Holds buttonSize, colorScheme and scopeUris at 0, 1 and 2, matching
         * SignInButton_buttonSize, SignInButton_colorScheme and SignInButton_scopeUris.
         */
        public final static int[] SignInButton = {2130968654, 2130968686, 2130968947};

        public StyleableAttrs() {
        }
    }

    /**
     * Holds a single theme style identifier.
     */
    public static final class ThemeIds {
        public final static int Theme_IAPTheme = 2131689796;

        public ThemeIds() {
        }
    }

    /**
     * View identifiers, in alphabetical order with ascending values. Several names, such as dark,
     * light, wide and icon_only, read like option values rather than widgets, but they are plain
     * ids here like the rest.
     */
    public static final class ViewIds {
        public final static int ad_container = 2131361820;
        public final static int adjust_height = 2131361834;
        public final static int adjust_width = 2131361835;
        public final static int auto = 2131361845;
        public final static int center = 2131361893;
        public final static int dark = 2131361924;
        public final static int icon_only = 2131361982;
        public final static int light = 2131362008;
        public final static int none = 2131362061;
        public final static int normal = 2131362062;
        public final static int radio = 2131362097;
        public final static int standard = 2131362152;
        public final static int text = 2131362169;
        public final static int text2 = 2131362170;
        public final static int toolbar = 2131362185;
        public final static int wide = 2131362216;
        public final static int wrap_content = 2131362219;

        public ViewIds() {
        }
    }

}
