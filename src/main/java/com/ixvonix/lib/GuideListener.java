package com.ixvonix.lib;

/**
 * AdStateListener with every call empty, so a caller overrides only the calls it needs. The
 * meaning of each call is the one GuideManager's class comment gives.
 */
public class GuideListener implements AdStateListener {
    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdResult(boolean isClicked) {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdError() {
    }
}
