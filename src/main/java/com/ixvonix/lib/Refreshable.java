/*
 * A single hook for objects that can be told to refresh, with no arguments and no result.
 */
package com.ixvonix.lib;

public interface Refreshable {
    void refresh();
}
