package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.themestore.ThemeStore;
import com.ixvonix.lib.ComponentUtils;

/**
 * The theme store's badge alarms: TIMES_UP shows a badge on the store, REMOVE_BADGE_TIMES_UP
 * takes it away.
 */
public class BadgeUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName store = new ComponentName(context, ThemeStore.class);
        if (intent.hasExtra("REMOVE_BADGE_TIMES_UP")) {
            ComponentUtils.setBadgeCount(context, store, 0);
        } else if ("TIMES_UP".equals(intent.getStringExtra("KEY_BADGE_TYPE"))) {
            ComponentUtils.setBadgeCount(context, store, 1);
        }
    }
}
