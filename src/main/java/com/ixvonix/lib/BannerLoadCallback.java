package com.ixvonix.lib;

import android.os.Handler;
import android.os.Looper;

import kk.octopusx.mraid.OXBannerView;

/**
 * The banner's ad request: a banner answer sets the banner up with a new inline ad model; any
 * other outcome tells the banner's listener, on the main thread.
 */
public final class BannerLoadCallback implements AdLoadCallback {
    private final OXBannerView banner;

    public BannerLoadCallback(OXBannerView banner) {
        this.banner = banner;
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof AdProperties) {
            banner.initialize(new ContentCallback(AdPlacement.INLINE), (AdProperties) result);
        } else {
            onFailure(0, "not a banner: " + ((AdResponse) result).getType());
        }
    }

    @Override
    public void onFailure(int code, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerAdListener listener = OXBannerView.getBannerListener(banner);
                if (listener != null) {
                    listener.onAdFailed(banner, error);
                }
            }
        });
    }
}
