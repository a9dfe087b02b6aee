/*
 * Builds two lookup tables indexed by a ViewState or PlacementType constant minus one, each filled
 * slot holding a fixed case number and every unset slot staying 0. Each entry is written in its
 * own static block, so a NoSuchFieldError for a constant absent at run time is swallowed, leaving
 * only that slot at 0 while the others still load.
 */
package com.ixvonix.lib;

/**
 * Switch tables for the ViewState and PlacementType constants.
 */
public final class EnumOrdinalMap {

    /**
     * Sized by values().length, so every constant used below must lie between 1 and that length;
     * one outside it would throw ArrayIndexOutOfBoundsException during class initialisation, which
     * no block catches.
     */
    public static final int stateOrdinals[] = new int[ViewState.values().length];
    public static final int placementOrdinals[] = new int[PlacementType.values().length];
    static {
        try {
            stateOrdinals[ViewState.CENTER - 1] = 7;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            stateOrdinals[ViewState.TOP_RIGHT - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            stateOrdinals[ViewState.TOP_LEFT - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            stateOrdinals[ViewState.BOTTOM_RIGHT - 1] = 6;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            stateOrdinals[ViewState.TOP_CENTER - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            stateOrdinals[ViewState.BOTTOM_CENTER - 1] = 5;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            stateOrdinals[ViewState.BOTTOM_LEFT - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            // Placement slots get 1 to 5 in the order LOADING, HIDDEN, EXPANDED, DEFAULT, RESIZED.
            placementOrdinals[PlacementType.LOADING - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            placementOrdinals[PlacementType.HIDDEN - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            placementOrdinals[PlacementType.EXPANDED - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            placementOrdinals[PlacementType.DEFAULT - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
    }

    static {
        try {
            placementOrdinals[PlacementType.RESIZED - 1] = 5;
        } catch (NoSuchFieldError e) {
        }
    }


}
