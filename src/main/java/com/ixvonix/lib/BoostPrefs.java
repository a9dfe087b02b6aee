package com.ixvonix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

/**
 * A set of helping methods to quickly access boost feature shared preferences.
 */
public class BoostPrefs {

    /**
     * Default preferences, the same file BackDialogPresenter uses, so keys in that file must stay
     * distinct.
     */
    public static SharedPreferences getPreferences(@NonNull final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Shared prefs of latest boosted timestamp.
     */
    public static final String KEY_LATEST_BOOSTED = "key_latest_boosted";
    public static final String KEY_LATEST_BATTERY_OPTIMIZED = "key_latest_battery_optimized";

}
