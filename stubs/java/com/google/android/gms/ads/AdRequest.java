/*
 * Stand-in for Google Mobile Ads (the old play-services-ads API, not served here): an ad request.
 * Loads answer on the main thread: an ad when the unit id is set, ERROR_CODE_NO_FILL when it is empty.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Posts the answer to a load of adUnitId on the main thread: onLoaded runs for a set unit id,
     * listener.onAdFailedToLoad for an empty one.
     */
    static void answer(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(adUnitId)) {
                    onLoaded.run();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
