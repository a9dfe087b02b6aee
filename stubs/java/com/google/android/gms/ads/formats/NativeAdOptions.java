/*
 * Stand-in for Google Mobile Ads (the old play-services-ads API, not served here): native ad options.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NativeAdOptions {
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdChoicesPlacement {
    }

    private NativeAdOptions() {
    }

    public static final class Builder {
        /**
         * Each setter ignores its argument here, unlike the SDK, whose built options carry the
         * value.
         */
        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setAdChoicesPlacement(@AdChoicesPlacement int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
