/*
 * Intent action strings for badge-count update broadcasts.
 */
package com.ixvonix.lib;

/**
 * 角标广播Action
 */
public interface BadgeActions {

    String BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    String PLUGIN_BADGE_COUNT_UPDATE = "com.bralerix.plugin.badger.BADGE_COUNT_UPDATE";

}
