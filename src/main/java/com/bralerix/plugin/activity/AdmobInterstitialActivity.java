/*
 * Picks one native ad from either of two sources and chooses the layout by the ad's concrete type.
 * The install and content types each get their own layout and populate call; any other value, null
 * included, finishes the activity before anything is shown. The close handler is wired only after
 * a layout exists.
 */
package com.bralerix.plugin.activity;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.BaseAdActivity;
import com.ixvonix.lib.GuideManager;
import com.ixvonix.lib.NativeAdLoader;

/**
 * Shows one native ad full screen: the ad GuideManager cached for the unit in
 * EXTRA_KEY_NATIVE_AD_ID, or without that extra NativeAdLoader's splash ad. Closing it returns
 * RESULT_OK to a caller that started it for a result.
 */
public class AdmobInterstitialActivity extends BaseAdActivity {
    public static final String EXTRA_KEY_NATIVE_AD_ID = "EXTRA_KEY_NATIVE_AD_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra's presence picks the source, not its value. The -1 default is read only when
        // the extra exists but cannot be read as an int.
        NativeAd ad = getIntent().hasExtra(EXTRA_KEY_NATIVE_AD_ID)
                ? GuideManager.getInstance().takeCachedNativeAd(getIntent().getIntExtra(EXTRA_KEY_NATIVE_AD_ID, -1))
                : NativeAdLoader.getInstance().getNativeAd();
        // instanceof is false for null, so a missing ad falls through to the finish branch below.
        if (ad instanceof NativeAppInstallAd) {
            setContentView(R.layout.activity_admob_interstitial_install);
            // Each layout's ad_view must be the view type cast to here. The install layout needs a
            // NativeAppInstallAdView and the content layout a NativeContentAdView.
            populateAppInstallAdView((NativeAppInstallAd) ad, (NativeAppInstallAdView) findViewById(R.id.ad_view));
        } else if (ad instanceof NativeContentAd) {
            setContentView(R.layout.activity_admob_interstitial_content);
            populateContentAdView((NativeContentAd) ad, (NativeContentAdView) findViewById(R.id.ad_view));
        } else {
            // With no layout set, the ad_close lookup below would return null. Returning first
            // avoids that.
            finish();
            return;
        }
        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result has to be set before finish() for the caller to receive it.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
