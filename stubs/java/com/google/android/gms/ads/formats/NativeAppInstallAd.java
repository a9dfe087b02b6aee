/*
 * Stand-in for Google Mobile Ads (the old play-services-ads API, not served here): an app-install native ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon = new Image(Color.rgb(0x00, 0xAB, 0xFD));

    public NativeAppInstallAd(Context context, AdListener adListener) {
        super(context, adListener);
    }

    public Image getIcon() {
        return icon;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
