package com.ixvonix.lib;

/**
 * The MRAID model of one ad: its placement and its state (a PlacementType constant, starting at
 * LOADING).
 */
public class ContentCallback {
    private final AdPlacement placement;
    private int state = PlacementType.LOADING;

    public ContentCallback(AdPlacement placement) {
        this.placement = placement;
    }

    public AdPlacement getPlacement() {
        return placement;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
