package com.ixvonix.lib;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * JSON package lists kept in SettingsUtils: the notification-tool records (load/save/shouldClaim)
 * and the theme-store records with their current package.
 */
public class InstallRecordStore {

    @Nullable
    public static JsonStringList load(Context context) {
        return read(context, SettingsUtils.KEY_NOTIFICATION_ENABLED_PKGS);
    }

    public static void save(Context context, JsonStringList list) {
        SettingsUtils.putString(context, SettingsUtils.KEY_NOTIFICATION_ENABLED_PKGS, list.toJson());
    }

    /**
     * The first package on record claims the tool; with no records any package may.
     */
    public static boolean shouldClaim(Context context, String packageName) {
        JsonStringList list = load(context);
        return list == null || list.values == null || list.values.isEmpty() || list.values.get(0).equals(packageName);
    }

    @Nullable
    public static JsonStringList loadList(Context context) {
        return read(context, SettingsUtils.KEY_THEME_STORE_ENABLED_PKGS);
    }

    public static void saveList(Context context, JsonStringList list) {
        SettingsUtils.putString(context, SettingsUtils.KEY_THEME_STORE_ENABLED_PKGS, list.toJson());
    }

    /**
     * Replaces the theme-store records with a JSON array; malformed JSON leaves them as they are.
     */
    public static void saveRecord(Context context, String json) {
        JsonStringList list = JsonStringList.fromJson(json);
        if (list != null) {
            saveList(context, list);
        }
    }

    public static boolean hasRecord(Context context, String packageName) {
        JsonStringList list = loadList(context);
        return list != null && list.values.contains(packageName);
    }

    public static boolean hasAnyRecord(Context context) {
        JsonStringList list = loadList(context);
        return list != null && !list.values.isEmpty();
    }

    public static String loadCurrentPkg(Context context) {
        return SettingsUtils.getString(context, SettingsUtils.KEY_THEME_STORE_ACTIVE_PKG);
    }

    public static void saveCurrentPkg(Context context, String packageName) {
        SettingsUtils.putString(context, SettingsUtils.KEY_THEME_STORE_ACTIVE_PKG, packageName);
    }

    @Nullable
    private static JsonStringList read(Context context, String key) {
        String json = SettingsUtils.getString(context, key);
        return json == null ? null : JsonStringList.fromJson(json);
    }
}
