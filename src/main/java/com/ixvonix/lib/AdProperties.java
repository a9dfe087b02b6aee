/*
 * Keeps one banner's markup and passes the fixed "banner" type up to AdResponse.
 */
package com.ixvonix.lib;

/**
 * A banner ad: its markup.
 */
public class AdProperties extends AdResponse {
    private final String markup;

    public AdProperties(String markup) {
        super("banner");
        this.markup = markup;
    }

    public String getMarkup() {
        return markup;
    }
}
