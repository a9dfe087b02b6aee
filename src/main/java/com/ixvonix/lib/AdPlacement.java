package com.ixvonix.lib;

/**
 * Where an MRAID ad is placed: inline in the page, or as an interstitial.
 */
public enum AdPlacement {
    INLINE,
    INTERSTITIAL
}
