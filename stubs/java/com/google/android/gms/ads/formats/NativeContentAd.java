/*
 * Stand-in for Google Mobile Ads (the old play-services-ads API, not served here): a content native ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {
    private final Image logo = new Image(Color.rgb(0xD8, 0x2E, 0x2E));

    public NativeContentAd(Context context, AdListener adListener) {
        super(context, adListener);
    }

    public Image getLogo() {
        return logo;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
