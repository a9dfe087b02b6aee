/*
 * Gathers the strings passed to analytics logging as event names, sub-event names and extras keys.
 * Interface fields are implicitly public static final, so any class reads them as EventKeys.NAME
 * and an implementer inherits them unqualified. Most values are the lower-case form of the
 * constant's name.
 */
package com.ixvonix.lib;

/**
 * Defining all keys used for event logging
 */

public interface EventKeys {

    /**
     * Generic click event names, each ending in _click.
     */
    public static final String ACTIVE_CLICK = "active_click";
    public static final String PAGE_CLICK = "page_click";
    public static final String BUTTON_CLICK = "button_click";
    public static final String MORE_CLICK = "more_click";
    /**
     * GUESS_CLICK is logged together with ITEM_RECOMMEND when USE_RESOURCE_LIST is set; otherwise
     * the same recommendation click goes out as THEME_RECOMMEND_CLICK.
     */
    public static final String GUESS_CLICK = "guess_click";
    /**
     * Popup show and privacy clause click keys.
     */
    public static final String POP_SHOW = "pop_show";
    public static final String PRIVACY_CLAUSE_CLICK = "privacy_clause_click";
    /**
     * Keys whose names combine the splash install page or one of its dialogs with show, click,
     * close, cancel or exit.
     */
    public static final String SPLASH_INSTALL_CLICK = "splash_install_click";
    public static final String SPLASH_INSTALL_DIALOG_CLICK = "splash_install_dialog_click";
    public static final String SPLASH_INSTALL_EXIT_DIALOG_CLICK_CANCEL = "splash_install_exit_dialog_click_cancel";
    public static final String SPLASH_INSTALL_EXIT_DIALOG_CLICK_EXIT = "splash_install_exit_dialog_click_exit";
    public static final String SPLASH_INSTALL_DIALOG_CLICK_IMG = "splash_install_dialog_click_img";
    public static final String SPLASH_INSTALL_DIALOG_CLOSE = "splash_install_dialog_close";
    public static final String SPLASH_INSTALL_DIALOG_SHOW = "splash_install_dialog_show";
    public static final String SPLASH_INSTALL_EXIT_DIALOG_SHOW = "splash_install_exit_dialog_show";
    public static final String SPLASH_INSTALL_PAGE = "splash_install_page";
    /**
     * Two splash variants, one carrying the _no_ad suffix.
     */
    public static final String SPLASH_NORMAL = "splash_normal";
    public static final String SPLASH_NORMAL_NO_AD = "splash_normal_no_ad";
    public static final String SHORTCUT_CREATED = "shortcut_created";
    public static final String CLICK = "click";

    /**
     * Keys prefixed page_theme_store, shortcut_theme_store or theme_store, covering the store
     * page, its splash, theme detail, list items, the download button and the clicked item's
     * package.
     */
    public static final String PAGE_THEME_STORE = "page_theme_store";
    public static final String PAGE_THEME_STORE_SPLASH = "page_theme_store_splash";
    public static final String PAGE_THEME_STORE_THEME_DETAIL = "page_theme_store_theme_detail";
    public static final String SHORTCUT_THEME_STORE = "shortcut_theme_store";
    public static final String THEME_STORE_SPLASH = "theme_store_splash";
    public static final String THEME_STORE_SPLASH_AD_READY = "theme_store_splash_ad_ready";
    public static final String THEME_STORE_THEME = "theme_store_theme";
    public static final String THEME_STORE_THEME_LIST_ITEM = "theme_store_theme_list_item";
    public static final String THEME_STORE_THEME_DETAIL_ITEM_DOWNLOAD_BTN = "theme_store_theme_detail_item_download_btn";
    public static final String THEME_STORE_THEME_DETAIL_ITEM_DOWNLOAD_BTN_EXTRA = "theme_store_theme_detail_item_download_btn_extra";
    public static final String THEME_STORE_THEME_CLICKED_ITEM_PKG = "theme_store_theme_clicked_item_pkg";

    /**
     * Privacy popup and app launch keys.
     */
    public static final String EU_PRIVACY_POP = "eu_privacy_pop";
    public static final String APP_LAUNCH = "app_launch";

    public static final String APP_LAYOUTAB = "app_layoutab";
    public static final String APP_START = "app_start";
    /**
     * Also used as an extras key rather than an event: trackRecommendClick stores the item's
     * package name under it.
     */
    public static final String NAME = "name";
    public static final String APP_VERSION = "app_version";
    /**
     * Keyboard package, version and current keyboard name keys.
     */
    public static final String KBD_PKG = "kbd_pkg";
    public static final String KBD_VERSION = "kbd_version";
    public static final String CURRENT_KBD_NAME = "current_kbd_name";

    /**
     * Two cancel keys whose names carry the cause after cancel_due_.
     */
    public static final String CANCEL_DUE_INSTALL_BEFORE_SHOW = "cancel_due_install_before_show";
    public static final String CANCEL_DUE_INSTALL_TASK = "cancel_due_install_task";
    /**
     * Item-level keys, all prefixed item_.
     */
    public static final String ITEM_PREVIEW = "item_preview";
    public static final String ITEM_BUTTON = "item_button";
    public static final String ITEM_RECOMMEND = "item_recommend";
    public static final String ITEM_MORE_URL = "item_more_url";
    public static final String ITEM_MORE_OPEN_APP = "item_more_open_app";
    public static final String LOCK_PROMOTION_ICON_CLICK = "lock_promotion_icon_click";
    public static final String ROTATION_SLIDE = "rotation_slide";
    public static final String LOCK_PROMOTION_BACK = "lock_promotion_back";

    /**
     * Page keys; PAGE is the bare name and the others add the page after page_.
     */
    public static final String PAGE = "page";
    public static final String PAGE_SPLASH = "page_splash";
    public static final String PAGE_MAIN = "page_main";
    public static final String PAGE_ENTER = "page_enter";
    /**
     * Theme keys: install, like or nope preference, reset, and show and click pairs for recommend
     * and banner.
     */
    public static final String THEME_INSTALL = "theme_install";
    public static final String THEME_PREFERENCE_LIKE = "theme_preference_like";
    public static final String THEME_PREFERENCE_NOPE = "theme_preference_nope";
    public static final String THEME_RESET = "theme_reset";
    public static final String THEME_RECOMMEND_SHOW = "theme_recommend_show";
    public static final String THEME_RECOMMEND_CLICK = "theme_recommend_click";
    public static final String THEME_BANNER_CLICK = "theme_banner_click";
    public static final String THEME_BANNER_SHOW = "theme_banner_show";
    /**
     * The RATE_ and BACK_DIALOG_ groups use the same five suffixes, show, ok, not, close and
     * cancel, in the same order.
     */
    public static final String RATE_SHOW = "rate_show";
    public static final String RATE_OK = "rate_ok";
    public static final String RATE_NOT = "rate_not";
    public static final String RATE_CLOSE = "rate_close";
    public static final String RATE_CANCEL = "rate_cancel";
    public static final String BACK_DIALOG_SHOW = "back_dialog_show";
    public static final String BACK_DIALOG_OK = "back_dialog_ok";
    public static final String BACK_DIALOG_NOT = "back_dialog_not";
    public static final String BACK_DIALOG_CLOSE = "back_dialog_close";
    public static final String BACK_DIALOG_CANCEL = "back_dialog_cancel";
    public static final String BACK_CLICK = "back_click";
    public static final String STORE_PAGE_GUIDE_INSTALL_DIALOG = "store_page_guide_install_dialog";
    public static final String SHOW = "show";
    public static final String DISMISS = "dismiss";
    public static final String DISMISS_REASON = "dismiss_reason";
    public static final String ACTIVITY_DESTROY = "activity_destroy";
    public static final String GET_IT_NOW = "get_it_now";
    public static final String CLOSE = "close";
    /**
     * Keyboard activation and layout check keys; the _kb_open variant adds the keyboard-open case.
     */
    public static final String KEYBOARD_ACTIVATE = "keyboard_activate";
    public static final String CHECK_OUT_ACTIVITY_LAYOUT = "check_out_activity_layout";
    public static final String CHECK_OUT_ACTIVITY_LAYOUT_KB_OPEN = "check_out_activity_layout_kb_open";
    /**
     * Two count keys for the splash install flow, one for resumes and one for clicks.
     */
    public static final String SPLASH_INSTALL_RESUME_COUNT = "splash_install_resume_count";

    public static final String SPLASH_INSTALL_CLICK_COUNT = "splash_install_click_count";

    /**
     * Keys for a keyboard being updated, added or removed.
     */
    public static final String KIKA_KB_UPDATED = "kika_kb_updated";
    public static final String KIKA_KB_ADDED = "kika_kb_added";
    public static final String KIKA_KB_REMOVED = "kika_kb_removed";

    /**
     * Unlike the rest, these two values are upper case and match their constant names exactly, so
     * they cannot be derived by lower-casing.
     */
    public static final String WASTICKER_LAYOUT = "WASTICKER_LAYOUT";
    public static final String WASTICKER_ADD = "WASTICKER_ADD";


}
