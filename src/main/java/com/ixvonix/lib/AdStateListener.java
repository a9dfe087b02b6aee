/*
 * Five no-argument ad event callbacks plus onAdResult carrying a click flag.
 */
package com.ixvonix.lib;

public interface AdStateListener {
    void onAdShown();
    void onAdResult(boolean isClicked);
    void onAdClosed();
    void onAdClicked();
    void onAdLoaded();
    void onAdError();
}
