/*
 * Reports how far the device is from using TARGET_KEYBOARD. It ranks the state using the current
 * input method setting, then the enabled input method list, then the installed packages. One
 * lazily created instance is shared.
 */
package com.ixvonix.lib;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * What the device's keyboard setup looks like to the theme.
 */
public class ThemeStateManager {
    /**
     * The keyboard this theme is for.
     */
    public static final String TARGET_KEYBOARD = "com.emoji.coolkeyboard";
    private static ThemeStateManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ThemeStateManager getInstance() {
        if (instance == null) {
            instance = new ThemeStateManager();
        }
        return instance;
    }

    /**
     * The current input method, or null when none is set.
     */
    @Nullable
    public ComponentName getCurrentKeyboard(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a flattened component name, so it is split back into its package and
        // class.
        return id == null ? null : ComponentName.unflattenFromString(id);
    }

    /**
     * The keyboard app the theme is for (its package only).
     */
    public ComponentName getTargetApp(Context context) {
        // The class part is empty, so only the package name is meaningful.
        return new ComponentName(TARGET_KEYBOARD, "");
    }

    public ThemeState getThemeState(Context context) {
        ComponentName current = getCurrentKeyboard(context);
        // Checks run from closest to farthest and return at the first match. An enabled keyboard
        // that is also current therefore reports KEYBOARD_CURRENT, not KEYBOARD_NOT_CURRENT.
        if (current != null && TARGET_KEYBOARD.equals(current.getPackageName())) {
            return new ThemeState(ThemeState.KEYBOARD_CURRENT);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (TARGET_KEYBOARD.equals(info.getPackageName())) {
                return new ThemeState(ThemeState.KEYBOARD_NOT_CURRENT);
            }
        }
        // Reached only when the keyboard is neither current nor enabled; an installed package then
        // counts as DISABLED.
        return new ThemeState(PackageUtils.isPackageInstalled(context, TARGET_KEYBOARD)
                ? ThemeState.KEYBOARD_DISABLED : ThemeState.KEYBOARD_MISSING);
    }
}
