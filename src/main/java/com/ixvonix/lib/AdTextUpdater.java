/*
 * Main-thread task posted by AdView2.bindAd that copies the ad's title, description and action
 * text into the view and reveals the action label, which starts hidden.
 */
package com.ixvonix.lib;

import android.text.TextUtils;
import android.view.View;

final class AdTextUpdater implements Runnable {
    final AdView2 view;
    final NativeAd2 ad;

    AdTextUpdater(AdView2 adView, NativeAd2 nativeAd) {
        view = adView;
        ad = nativeAd;
    }

    @Override
    public final void run() {
        view.titleView.setText(ad.getTitle());
        view.descriptionView.setText(ad.getDescription());
        //replace dummy text
        view.actionView.setText(ad.getActionText());
        view.actionView.setVisibility(View.VISIBLE);

        final String badge = ad.getBadgeText();
        // A null or empty badge leaves the badge view hidden, as createCoverLayout set it.
        if (!TextUtils.isEmpty(badge)) {
            view.badgeView.setVisibility(View.VISIBLE);
            view.badgeView.setText(badge);
        }
    }
}
