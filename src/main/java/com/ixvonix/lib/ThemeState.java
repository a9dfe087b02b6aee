package com.ixvonix.lib;

/**
 * How far the device is from using the theme: the keyboard it is for is missing, installed but
 * not enabled, enabled but not the current one, or current.
 */
public class ThemeState {
    public static final int KEYBOARD_MISSING = 1;
    public static final int KEYBOARD_DISABLED = 2;
    public static final int KEYBOARD_NOT_CURRENT = 3;
    public static final int KEYBOARD_CURRENT = 4;

    private final int state;

    public ThemeState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
