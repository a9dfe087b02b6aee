/*
 * Stand-in for Google Mobile Ads (the old play-services-ads API, not served here): a native ad with plain
 * texts and solid-colour images. A click on its view reports clicked, opened and left-application.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    private final AdListener adListener;
    private final List<Image> images;
    private boolean destroyed;

    NativeAd(Context context, AdListener adListener) {
        this.adListener = adListener;
        this.images = Collections.singletonList(new Image(Color.rgb(0x4F, 0x9D, 0xB1)));
    }

    /**
     * Fixed texts here, unlike the SDK, which returns the loaded ad's assets.
     */
    public CharSequence getHeadline() {
        return "Sponsored app";
    }

    public CharSequence getBody() {
        return "An app you may like.";
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public List<Image> getImages() {
        return images;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (adListener != null && !destroyed) {
            adListener.onAdImpression();
        }
    }

    void performClick() {
        if (adListener != null && !destroyed) {
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        }
    }

    public static class Image {
        private final Drawable drawable;

        Image(int color) {
            drawable = new ColorDrawable(color);
        }

        public Drawable getDrawable() {
            return drawable;
        }

        /**
         * Null in this stub, whereas the SDK gives the image's URI.
         */
        public Uri getUri() {
            return null;
        }
    }
}
