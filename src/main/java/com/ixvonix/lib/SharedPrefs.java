/*
 * Caches typed key-value settings in a static in-memory map and persists them to a private
 * SharedPreferences file named by PREFS_NAME. Setters compare against the cached value and return
 * early when it is unchanged; otherwise they update the cache and then queue an asynchronous write
 * with apply(). Getters check the cache first, then the named file, then the app's default
 * SharedPreferences, and finally the supplied or fixed default. Values read from disk are never
 * put back into the cache. A null context makes each method log an error and return after its
 * cache step.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.bralerix.datacollect.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefs {

    public final static String PREFS_NAME = "NEW_SHARED_PREFERENCES";

    public static final String GA_ID_KEY = "pref_ga_id";
    public static final String DEVICE_ID_KEY = "pref_device_id";

    /**
     * Guards only the cache map; preference reads and writes happen outside it.
     */
    private static final Object lock = new Object();
    /**
     * Holds only values that went through a setter (or were dropped by remove) in this process,
     * and it outlives any one Context. A key can map to null after setString with a null value.
     */
    private static Map<String, Object> cache = new HashMap<String,Object>();

    /**
     * Example: calling setBoolean(ctx, k, true) twice writes once, because the second call finds a
     * cached Boolean true and returns before touching disk. A cached value of another type, such
     * as an Integer, does not match and gets replaced.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Boolean) && ((boolean) obj == value)) {
                    return;
                }
            }
        }

        // The context check comes after the cache compare, so an unchanged value returns quietly
        // even when no context is given.
        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.setBoolean!"));
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref == null) {
            return;
        }

        // The cache is updated before the editor write, so getters in this process see the new
        // value at once even though apply() persists it later.
        synchronized (lock) {
            cache.put(key, value);
        }

        Editor prefsPrivateEditor = pref.edit();
        prefsPrivateEditor.putBoolean(key, value);
        prefsPrivateEditor.apply();
    }

    /**
     * A cached entry of another type, or a null entry, is skipped and the lookup falls through to
     * disk. The named file is used only when it contains the key; otherwise the default
     * preferences are asked, and defaultValue covers a miss there too.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Boolean)) {
                    return (boolean)obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getBoolean!"));
            return defaultValue;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(key)) {
            return pref.getBoolean(key, defaultValue);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Same lookup as getBoolean, with false as the result of every miss.
     */
    public static boolean getBooleanOrFalse(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Boolean)) {
                    return (boolean)obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getBoolean2!"));
            return false;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(key)) {
            return pref.getBoolean(key, false);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getBoolean(key, false);
        } else {
            return false;
        }
    }

    /**
     * Same flow as setBoolean. The cache check unboxes only when the entry is an Integer, so a
     * cached Long holding the same number counts as different and is overwritten.
     */
    public static void setInt(Context context, String key, int value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Integer) && ((int) obj == value)) {
                    return;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.setInt!"));
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref == null) {
            return;
        }

        synchronized (lock) {
            cache.put(key, value);
        }

        Editor prefsPrivateEditor = pref.edit();
        prefsPrivateEditor.putInt(key, value);
        prefsPrivateEditor.apply();
    }

    /**
     * Looks in the cache, then the named file, then the default preferences, the same way
     * getBoolean does.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Integer)) {
                    return (int) obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getInt!"));
            return defaultValue;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(key)) {
            return pref.getInt(key, defaultValue);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns -1 only when the context is null or the default preferences are null. A key absent
     * from both files gives 0, because both disk reads pass 0 as their default.
     */
    public static int getIntOrMinusOne(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Integer)) {
                    return (int)obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getInt2!"));
            return -1;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(key)) {
            return pref.getInt(key, 0);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getInt(key, 0);
        } else {
            return -1;
        }
    }

    /**
     * Same flow as setInt for long values; a cached Integer never matches here.
     */
    public static void setLong(Context context, String key, long value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Long) && ((long) obj == value)) {
                    return;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.setLong!"));
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref == null) {
            return;
        }

        synchronized (lock) {
            cache.put(key, value);
        }

        Editor prefsPrivateEditor = pref.edit();
        prefsPrivateEditor.putLong(key, value);
        prefsPrivateEditor.apply();
    }

    /**
     * Same cache, named-file and default-preferences lookup as getInt, for long values.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Long)) {
                    return (long)obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getLong!"));
            return defaultValue;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(key)) {
            return pref.getLong(key, defaultValue);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * As in getIntOrMinusOne, -1 comes only from a null context or null default preferences, and a
     * key missing from both files yields 0.
     */
    public static long getLongOrMinusOne(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Long)) {
                    return (long)obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getLong2!"));
            return -1;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(key)) {
            return pref.getLong(key, 0);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getLong(key, 0);
        } else {
            return -1;
        }
    }

    public static void setFloat(Context context, String key, float value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                // Float.compare is used instead of ==, so NaN matches a cached NaN and skips the
                // write, while 0.0f and -0.0f count as different and are written.
                if ((obj instanceof Float) && Float.compare((float) obj, value) == 0) {
                    return;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.setFloat!"));
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref == null) {
            return;
        }

        synchronized (lock) {
            cache.put(key, value);
        }

        Editor prefsPrivateEditor = pref.edit();
        prefsPrivateEditor.putFloat(key, value);
        prefsPrivateEditor.apply();
    }

    /**
     * Same lookup order as getInt, for float values.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Float)) {
                    return (float)obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getFloat!"));
            return defaultValue;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(key)) {
            return pref.getFloat(key, defaultValue);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getFloat(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Like getIntOrMinusOne: a missing key reads as 0f from disk, and -1 appears only for a null
     * context or null default preferences.
     */
    public static float getFloatOrMinusOne(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((obj instanceof Float)) {
                    return (float) obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getFloat2!"));
            return -1;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(key)) {
            return pref.getFloat(key, 0);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getFloat(key, 0);
        } else {
            return -1;
        }
    }

    public static void setString(Context context, String key, String value) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                // A null value matches a cached null, so repeated null writes are skipped. The
                // cache keeps the key mapped to null, while putString with null removes the key
                // from the file.
                if (((obj instanceof String) && obj.equals(value)) || (obj == null && value == null)) {
                    return;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.setString!"));
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref == null) {
            return;
        }

        synchronized (lock) {
            cache.put(key, value);
        }

        Editor prefsPrivateEditor = pref.edit();
        prefsPrivateEditor.putString(key, value);
        prefsPrivateEditor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                // This test fires only when a null key has been cached, and then null is returned
                // instead of defaultValue. A cached null under a non-null key is not a String, so
                // the lookup goes on to disk.
                if ((key == null)) {
                    return null;
                } else if ((obj instanceof String)) {
                    return (String)obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getString!"));
            return defaultValue;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (pref != null && pref.contains(key)) {
            return pref.getString(key, defaultValue);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Same lookup as getString, with null as the result of every miss.
     */
    public static String getStringOrNull(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object obj = cache.get(key);
                if ((key == null)) {
                    return null;
                } else if ((obj instanceof String)) {
                    return (String)obj;
                }
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.getString2!"));
            return null;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (pref != null && pref.contains(key)) {
            return pref.getString(key, null);
        }

        // 当PREFS_NAME的SharedPreferences没有时, 读取DefaultSharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getString(key, null);
        } else {
            return null;
        }
    }

    /**
     * A cached key counts as present even when it maps to null. For example, after setString(ctx,
     * k, null) this returns true although that call removed k from the file.
     */
    public static boolean contains(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                return true;
            }
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.contains!"));
            return false;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to the default preferences only when the named file is missing or lacks the
        // key.
        if (pref == null || !pref.contains(key)) {
            pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref != null ? pref.contains(key) : false;
        }

        return true;
    }

    /**
     * Drops the cached entry first, so later getters go to disk even when the context is null and
     * no file is changed.
     */
    public static void remove(Context context, String key) {
        synchronized (lock) {
            cache.remove(key);
        }

        if (context == null) {
            LogUtils.error(new Exception("context is nul in SharedPreferencesUtils.remove!"));
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor;
        // Only one file is edited: the named file when it holds the key, otherwise the default
        // preferences. A key stored in both files keeps its copy in the default preferences, and
        // getters return that copy once the named file no longer has the key.
        if (pref == null || !pref.contains(key)) {
            // 当PREFS_NAME的SharedPreferences没有时, 从DefaultSharedPreferences中删除
            pref = PreferenceManager.getDefaultSharedPreferences(context);
            if (pref != null) {
                editor = pref.edit();
                editor.remove(key);
                editor.apply();
            }
            return;
        }

        editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }


}
