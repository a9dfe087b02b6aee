package com.ixvonix.lib;

/**
 * Told when a countdown has run out.
 */
public interface ReadyCallback {
    void onReady();
}
