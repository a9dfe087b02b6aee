/*
 * Turns SDK ad lifecycle callbacks into analytics events tagged with the placement id given at
 * construction. Failed loads, loads, closes, clicks and impressions each log one named event with
 * the application context. AdMobManager subclasses it per request and calls super first, so these
 * events are logged before its own callbacks run.
 */
package com.ixvonix.lib;

import android.support.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.bralerix.plugin.manager.App;

public class AdmobEventListener extends AdListener {
    private static final String TAG = "AdmobAdListener";
    private String placementId;

    public AdmobEventListener(@NonNull String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Every error code takes the default branch, so all failures log the same ad_failed event.
        switch (errorCode) {
            default:
                Analytics.logEvent(App.getAppContext(), placementId, "ad_failed", null);
                return;
        }
    }

    @Override
    public void onAdLoaded() {
        Analytics.logEvent(App.getAppContext(), placementId, "ad_success", null);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Analytics.logEvent(App.getAppContext(), placementId, "ad_closed", null);
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Analytics.logEvent(App.getAppContext(), placementId, "ad_click", null);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        Analytics.logEvent(App.getAppContext(), placementId, "ad_show", null);
    }
}
