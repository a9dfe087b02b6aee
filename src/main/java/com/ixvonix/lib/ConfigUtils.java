package com.ixvonix.lib;

import android.content.Context;

/**
 * Config values by key: the remote feature config's value, else the app's string resource of that
 * name, or null when there is neither.
 */
public class ConfigUtils {

    public static String getString(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return FeatureConfig.getInstance().getString(key, id == 0 ? null : context.getString(id));
    }
}
