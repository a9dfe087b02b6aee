package com.ixvonix.lib;

/**
 * An MRAID expand request's properties; the banner only needs to know one was given.
 */
public class ExpandProperties {
}
