/*
 * Holds the size, offset, close-control position and off-screen flag of an MRAID resize request.
 * The values are read once from the ad's JSON by fromJson and are only read back through getters
 * afterwards.
 */
package com.ixvonix.lib;

import org.json.JSONObject;

/**
 * An MRAID resize request, in dp; closePosition is a ViewState constant.
 */
public class ResizeProperties {
    private final int width;
    private final int height;
    private final int offsetX;
    private final int offsetY;
    private final int closePosition;
    private final boolean offscreenAllowed;

    public ResizeProperties(int width, int height, int offsetX, int offsetY, int closePosition, boolean offscreenAllowed) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.closePosition = closePosition;
        this.offscreenAllowed = offscreenAllowed;
    }

    /**
     * From the ad's JSON: width, height, offsetX, offsetY, customClosePosition ("top-right" and
     * so on) and allowOffscreen.
     */
    static ResizeProperties fromJson(JSONObject json) {
        // A missing key and any string not found in names below both leave closePosition at
        // TOP_RIGHT.
        String position = json.optString("customClosePosition", "top-right");
        int closePosition = ViewState.TOP_RIGHT;
        String[] names = {"top-left", "top-right", "center", "bottom-left", "bottom-right", "top-center", "bottom-center"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(position)) {
                // Index i maps to values()[i], so names must keep ViewState's order. For example,
                // "bottom-left" is index 3, which gives BOTTOM_LEFT (4). The names are distinct,
                // so at most one can match.
                closePosition = ViewState.values()[i];
            }
        }
        // optInt gives 0 for an absent size or offset, while allowOffscreen defaults to true.
        return new ResizeProperties(json.optInt("width"), json.optInt("height"), json.optInt("offsetX"),
                json.optInt("offsetY"), closePosition, json.optBoolean("allowOffscreen", true));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getClosePosition() {
        return closePosition;
    }

    public boolean isOffscreenAllowed() {
        return offscreenAllowed;
    }
}
