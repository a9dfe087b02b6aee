package com.ixvonix.lib;

/**
 * The MRAID events the banner sends its ad, by name.
 */
public enum EventType {
    ready,
    error,
    stateChange,
    sizeChange
}
