/*
 * Holds the values of one MediaFile element. VastAdParser.parseMediaFile writes them and
 * pickMediaFile compares them; only the URL, size and type are exposed.
 */
package com.ixvonix.lib;

public final class MediaFile {
    final VastAdParser owner;

    public MediaFile(VastAdParser parser) {
        owner = parser;
    }

    String url;
    String delivery;
    int width;
    int height;
    String type;
    int bitrate;
    /**
     * Each of these stays false unless its attribute is present and reads "true" in any letter
     * case.
     */
    boolean scalable;
    boolean maintainAspectRatio;

    public final String getUrl() {
        return url;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final String getType() {
        return type;
    }
}
