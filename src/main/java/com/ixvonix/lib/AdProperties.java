package com.ixvonix.lib;

/**
 * A banner ad: its markup and size in dp.
 */
public class AdProperties extends AdResponse {
    private final String markup;
    private final int width;
    private final int height;

    public AdProperties(String markup, int width, int height) {
        super("banner");
        this.markup = markup;
        this.width = width;
        this.height = height;
    }

    public String getMarkup() {
        return markup;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
