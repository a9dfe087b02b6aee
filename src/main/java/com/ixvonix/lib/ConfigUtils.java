package com.ixvonix.lib;

import android.content.Context;

/**
 * Config values by key: the app's string resource of that name, or null when there is none.
 */
public class ConfigUtils {

    public static String getString(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
