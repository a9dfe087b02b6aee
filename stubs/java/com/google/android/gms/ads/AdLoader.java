/*
 * Stand-in for Google Mobile Ads (the old play-services-ads API, not served here): native ad loader.
 * A load with a unit id answers with a plain app-install ad (or a content ad when only that format is asked for).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request is ignored, so targeting and test devices have no effect in this stub. Unlike
     * the real SDK, no server is asked.
     */
    public void loadAd(AdRequest request) {
        final Builder b = builder;
        AdRequest.answer(b.adUnitId, b.adListener, new Runnable() {
            @Override
            public void run() {
                if (b.appInstallListener != null) {
                    b.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(b.context, b.adListener));
                } else if (b.contentListener != null) {
                    b.contentListener.onContentAdLoaded(new NativeContentAd(b.context, b.adListener));
                }
                if (b.adListener != null) {
                    b.adListener.onAdLoaded();
                }
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are dropped here, while the real loader applies them to the native ads it
         * returns.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
