package com.ixvonix.lib;

/**
 * Where an MRAID ad's close control sits: int constants counted from 1, as EnumOrdinalMap keys
 * them.
 */
public final class ViewState {
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int CENTER = 3;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_RIGHT = 5;
    public static final int TOP_CENTER = 6;
    public static final int BOTTOM_CENTER = 7;

    private static final int[] VALUES = {TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER};

    private ViewState() {
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
