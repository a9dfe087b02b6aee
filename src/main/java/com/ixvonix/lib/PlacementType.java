package com.ixvonix.lib;

/**
 * An MRAID ad's state: int constants counted from 1, as EnumOrdinalMap keys them.
 */
public final class PlacementType {
    public static final int LOADING = 1;
    public static final int DEFAULT = 2;
    public static final int EXPANDED = 3;
    public static final int RESIZED = 4;
    public static final int HIDDEN = 5;

    private static final int[] VALUES = {LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN};

    private PlacementType() {
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
