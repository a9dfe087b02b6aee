/*
 * Declares a single callback, onComplete, which takes no arguments.
 */
package com.ixvonix.lib;

public interface AdCompleteCallback {
    void onComplete();
}
