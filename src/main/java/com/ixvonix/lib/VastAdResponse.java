package com.ixvonix.lib;

/**
 * A video ad: its VAST document.
 */
public class VastAdResponse extends AdResponse {
    private final String vastXml;

    public VastAdResponse(String vastXml) {
        super("video");
        this.vastXml = vastXml;
    }

    public String getVastXml() {
        return vastXml;
    }
}
