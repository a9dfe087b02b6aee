/*
 * Provides static typed get and put helpers for settings, backed by a process-wide in-memory map
 * and a private SharedPreferences file named PREFS_NAME. A put returns early when the cache
 * already holds an equal value of the same type; otherwise it updates the cache and applies the
 * change asynchronously. A get checks the cache first, then the named file if that file holds the
 * key, then the context's default shared preferences. Gets never fill the cache, so only puts
 * populate it. Cache access is guarded by a lock, while preference calls run outside it.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class SettingsUtils {
    /**
     * Guards every read and write of the cache, since HashMap is not safe for concurrent use.
     */
    private static final Object lock = new Object();
    /**
     * Each key holds a boxed value of whatever type was last put. A getter of a different type
     * ignores that entry and goes on to the preference files.
     */
    private static Map<String, Object> cache = new HashMap<>();// 用一个字典作为缓存
    public static final String PREFS_NAME = "NEW_SHARED_PREFERENCES";

    public static final String KEY_BATTERY = "pref_key_battry";
    public static final String KEY_BATTERY_LOCK = "pref_key_battry_lock";

    public static final String KEY_CUR_NOTIFICATION_TOOL_PKG = "pref_key_cur_notification_tool_pkg";
    public static final String KEY_SHOW_NOTIFICATION_TOOL = "pref_key_show_notification_tool_show";
    public static final String KEY_NOTIFICATION_ENABLED_PKGS = "pref_key_notification_enabled_pkgs";

    public static final String KEY_THEME_STORE_ENABLED_PKGS = "pref_key_theme_store_enabled_pkgs";
    public static final String KEY_THEME_STORE_ACTIVE_PKG = "pref_key_theme_store_active_pkg";
    public static final String KEY_INSTALLED_THEME_PACKAGES = "pref_key_installed_theme_packages";


    /**
     * Example: if the cache holds true for a key, putBoolean with true returns at once and writes
     * nothing. Putting false there, or putting true while the cache holds an Integer, goes on to
     * persist.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Boolean && (boolean) oldValue == value) {
                    return;
                }
            }
        }
        // With no context nothing is cached or stored, so a value reaches the cache only when it
        // can also be written.
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (null != sp) {
            synchronized (lock) {
                // The cache is updated before apply, so a get that follows at once returns the new
                // value even while the disk write is still pending.
                cache.put(key, value);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Example: an uncached key missing from the named file is read from the default preferences.
     * If that file also lacks it, defaultValue comes back from sp.getBoolean.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Boolean) {
                    return (boolean) oldValue;
                }
            }
        }
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean result = defaultValue;
        if (null != sp && sp.contains(key)) {
            result = sp.getBoolean(key, defaultValue);
        } else {
            // The default preferences file is read only when the named file lacks the key. The put
            // methods here write only to the named file, so this branch finds keys stored there by
            // other code.
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (null != sp) {
                result = sp.getBoolean(key, defaultValue);
            }
        }
        return result;
    }

    /**
     * Same lookup as getBoolean(context, key, false) as the default, which also covers a null context.
     */
    public static boolean getBoolean(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Boolean) {
                    return (boolean) oldValue;
                }
            }
        }
        // With no context the result is false, the same as a key found nowhere.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp && sp.contains(key)) {
            return sp.getBoolean(key, false);
        }
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (null != sp) {
            return sp.getBoolean(key, false);
        }
        return false;
    }

    /**
     * Follows the same cache check, cache update and apply order as putBoolean.
     */
    public static void putInt(Context context, String key, int value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Integer && (int) oldValue == value) {
                    return;
                }
            }
        }
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp) {
            synchronized (lock) {
                cache.put(key, value);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * Same lookup order as getBoolean(context, key, defaultValue).
     */
    public static int getIntOr(Context context, String key, int defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Integer) {
                    return (int) oldValue;
                }
            }
        }
        // With no context an uncached key yields defaultValue, not a sentinel.
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int result = defaultValue;
        if (null != sp && sp.contains(key)) {
            result = sp.getInt(key, defaultValue);
        } else {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (null != sp) {
                result = sp.getInt(key, defaultValue);
            }
        }
        return result;
    }

    /**
     * Two different fallbacks apply here. A null context, or no readable file, gives -1, while a
     * key missing from both files gives 0 from sp.getInt. Callers therefore cannot tell a stored 0
     * from a missing key.
     */
    public static int getInt(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Integer) {
                    return (int) oldValue;
                }
            }
        }
        if (context == null) {
            return -1;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp && sp.contains(key)) {
            return sp.getInt(key, 0);
        }
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (null != sp) {
            return sp.getInt(key, 0);
        }
        return -1;
    }

    /**
     * Follows the same early return, cache update and apply order as putInt, comparing as long.
     */
    public static void putLong(Context context, String key, long value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Long && (long) oldValue == value) {
                    return;
                }
            }
        }
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (null != sp) {
            synchronized (lock) {
                cache.put(key, value);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * Uses the same lookup order as getIntOr, returning defaultValue on a null context or a key
     * found nowhere.
     */
    public static long getLongOr(Context context, String key, long defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Long) {
                    return (long) oldValue;
                }
            }
        }
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long result = defaultValue;
        if (null != sp && sp.contains(key)) {
            result = sp.getLong(key, defaultValue);
        } else {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (null != sp) {
                result = sp.getLong(key, defaultValue);
            }
        }
        return result;
    }

    /**
     * A null context gives -1L, while a key missing from both files gives 0L, as in getInt.
     */
    public static long getLong(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Long) {
                    return (long) oldValue;
                }
            }
        }
        if (context == null) {
            return -1L;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp && sp.contains(key)) {
            return sp.getLong(key, 0L);
        }
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (null != sp) {
            return sp.getLong(key, 0L);
        }
        return -1L;
    }

    public static void putFloat(Context context, String key, float value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. So
                // repeated NaN puts return early, but switching between 0.0f and -0.0f is written.
                if (oldValue instanceof Float && Float.compare((float) oldValue, value) == 0) {
                    return;
                }
            }
        }
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp) {
            synchronized (lock) {
                cache.put(key, value);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    /**
     * Uses the same lookup order as getLongOr, with float values.
     */
    public static float getFloatOr(Context context, String key, float defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Float) {
                    return (float) oldValue;
                }
            }
        }
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        float result = defaultValue;
        if (null != sp && sp.contains(key)) {
            result = sp.getFloat(key, defaultValue);
        } else {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (null != sp) {
                result = sp.getFloat(key, defaultValue);
            }
        }
        return result;
    }

    /**
     * A null context gives -1.0f, while a key missing from both files gives 0.0f.
     */
    public static float getFloat(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                if (oldValue instanceof Float) {
                    return (float) oldValue;
                }
            }
        }
        if (context == null) {
            return -1.0f;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp && sp.contains(key)) {
            return sp.getFloat(key, 0.0f);
        }
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (null != sp) {
            return sp.getFloat(key, 0.0f);
        }
        return -1.0f;
    }

    public static void putString(Context context, String key, String value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object oldValue = cache.get(key);
                // A cached null equals a null value, so a repeated putString(key, null) returns
                // early.
                if ((oldValue instanceof String && oldValue.equals(value)) || (oldValue == null && value == null)) {
                    return;
                }
            }
        }
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp) {
            synchronized (lock) {
                // A null value is cached as a null entry. That entry is not a String, so later
                // string getters skip it and read the files.
                cache.put(key, value);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static String getStringOr(Context context, String key, String defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                // The map accepts a null key once any put used one. A null key found there returns
                // null and ignores defaultValue.
                if (key == null) {
                    return null;
                }
                Object oldValue = cache.get(key);
                if (oldValue instanceof String) {
                    return (String) oldValue;
                }
            }
        }
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String result = defaultValue;
        // The default only takes effect when neither file supplies a value for the key.
        if (null != sp && sp.contains(key)) {
            result = sp.getString(key, defaultValue);
        } else {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (null != sp) {
                result = sp.getString(key, defaultValue);
            }
        }
        return result;
    }

    /**
     * A null context returns null, as does a key found nowhere, so null does not distinguish the
     * two cases.
     */
    public static String getString(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                if (key == null) {
                    return null;
                }
                Object oldValue = cache.get(key);
                if (oldValue instanceof String) {
                    return (String) oldValue;
                }
            }
        }
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp && sp.contains(key)) {
            return sp.getString(key, null);
        }
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (null != sp) {
            return sp.getString(key, null);
        }
        return null;
    }

    /**
     * Any cached key counts as present, whatever its type and even if its value is null.
     */
    public static boolean contains(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                return true;
            }
        }
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default file is consulted only when the named file is missing or lacks the key.
        if (null == sp || !sp.contains(key)) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (null != sp) {
                return sp.contains(key);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears the cache entry first so later gets read the files. The key is then removed from the
     * named file if it holds it, otherwise from the default file, never both. A copy left in the
     * default file can still be found by later gets.
     */
    public static void remove(Context context, String key) {
        synchronized (lock) {
            cache.remove(key);
        }
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp && sp.contains(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        } else {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (null != sp) {
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(key);
                editor.apply();
            }
        }
    }
}
