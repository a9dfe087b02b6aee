package com.ixvonix.lib;

/**
 * Where an "Ad" tag sits on a card.
 */
public class AdPosition {
    public enum Corner {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
}
