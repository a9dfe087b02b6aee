/*
 * Puts NativeAdLoader's current native ad, rendered into a view by AdMobManager, inside this
 * activity's layout, and closes when the close button is tapped. If no view comes back, the
 * activity finishes at once and never sets a layout.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.AdMobManager;
import com.ixvonix.lib.NativeAdLoader;

/**
 * NativeAdLoader's splash ad full screen under the app's brand header.
 */
public class AdmobBrandInterstitialAcitivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View adView = AdMobManager.getInstance().createNativeAdView(this, NativeAdLoader.getInstance().getNativeAd());
        // A null view means there was no ad to render. Returning here keeps the findViewById calls
        // below from running against a layout that was never set.
        if (adView == null) {
            finish();
            return;
        }
        // The layout has to be set first, because ad_container and ad_close are looked up in it.
        setContentView(R.layout.activity_admob_brand_interstitial);
        ((ViewGroup) findViewById(R.id.ad_container)).addView(adView);
        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
