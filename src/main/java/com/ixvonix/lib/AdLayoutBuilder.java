/*
 * Runnable posted by AdView2.buildLayout that stacks the header, cover and call-to-action
 * containers vertically in the view, wires the click handler, then binds the ad and records one
 * impression per run. Every height comes from the view's current width, so it has to run after the
 * view has been measured.
 */
package com.ixvonix.lib;

import android.widget.LinearLayout;

final class AdLayoutBuilder implements Runnable {
    final AdView2 view;
    final NativeAd2 ad;

    AdLayoutBuilder(AdView2 adView,NativeAd2 nativeAd) {
        view=adView;
        ad=nativeAd;
    }

    @Override
    public final void run() {
        //creating 3 containers
        view.setOrientation(LinearLayout.VERTICAL);
        view. headerContainer = view.createHeaderLayout();
         // Header height is 198 on a 1080-wide scale; at a width of 720 px this gives 132 px.
         final  LinearLayout.LayoutParams  headerLp = new LinearLayout.LayoutParams(view.getWidth(), view.scaleToWidth(198));
        view.addView(view.headerContainer, headerLp);

        view.coverContainer = view.createCoverLayout();
        final LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(view.getWidth(), view.getCoverHeight());
        view.addView( view.coverContainer, coverLp);

        view.ctaContainer=view.createCtaLayout();
        final LinearLayout.LayoutParams ctaLp = new LinearLayout.LayoutParams(view.getWidth(), view.scaleToWidth(120));
        view.addView(view.ctaContainer, ctaLp);
        view.ctaContainer.setOnClickListener(new AdClickListener(this));
        // bind ad properties
        view.bindAd(ad);
        ad.recordImpression();
    }
}
