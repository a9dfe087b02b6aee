/*
 * Runs a theme-store splash that preloads native ads and reports once, through a weakly held
 * Callback2, whether an ad is ready and which placement it belongs to. loadAd preloads the splash
 * placement. When that preload signals closed, it preloads the default placement. A shown signal
 * from either preload, or a closed signal from the second, goes through finishLoading to
 * openMainActivity. Whichever openMainActivity call comes first sets the reported flag and posts
 * reportResult, which reads the callback under lock and checks the splash placement's cache before
 * the default one.
 */
package com.ixvonix.lib;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralerix.plugin.manager.App;

import java.lang.ref.WeakReference;

public class NativeSplashLoader extends SplashFragment {

    private Handler reportHandler = new Handler();
    /**
     * Weak so this loader does not keep the receiver alive. The caller must keep its own
     * reference, or the result is silently dropped.
     */
    @Nullable
    private WeakReference<Callback2> callback = null;

    /**
     * Guards callback between setCallback and reportResult.
     */
    private final Object lock = new Object();
    private boolean reported;

    /**
     * These ordinals serve both as GuideManager placement ids and as the adUnit values passed to
     * Callback2.
     */
    private final int splashOrdinal = AdConstants.GuideKind.Native_Theme_Store_Splash.ordinal();
    private final int splashDefaultOrdinal = AdConstants.GuideKind.Native_Theme_Store_Splash_Default.ordinal();

    @NonNull
    public static NativeSplashLoader newInstance() {
        return new NativeSplashLoader();
    }

    private void reportResult() {
        Callback2 cb = null;

        synchronized (lock) {
            if (callback != null) {
                cb = callback.get();
            }
        }

        if (cb != null) {
            // The splash placement wins when both are cached; adUnit is the ordinal of the reported
            // placement.
            if (hasSplashAd()) {
                cb.onResult(isAdReady(), splashOrdinal);
            } else {
                cb.onResult(isAdReady(), splashDefaultOrdinal);
            }
        }
    }

    public void setCallback(@Nullable Callback2 callback) {
        synchronized (lock) {
            // Passing null stores a reference whose get() returns null, so reportResult skips the
            // report.
            this.callback = new WeakReference<>(callback);
        }
    }

    @Override
    protected void openMainActivity(boolean timeout) {
        // Reports once: a load that ends after the timeout has reported stays silent.
        if (reported) {
            return;
        }
        reported = true;
        // Reports after 50 ms on the thread whose looper created reportHandler.
        reportHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportResult();
            }
        }, 50);
    }


    @Override
    protected boolean isAdReady() {
        // Ready when either placement has a cached ad, so a fallback default ad also counts as
        // ready.
        return hasSplashAd() || hasDefaultSplashAd();
    }

    private boolean hasSplashAd() {
        return GuideManager.getInstance().hasCachedAd(splashOrdinal);
    }

    private boolean hasDefaultSplashAd() {
        return GuideManager.getInstance().hasCachedAd(splashDefaultOrdinal);
    }

    @Override
    protected boolean shouldReportEvent() {
        return false;
    }

    @Override
    protected void loadAd() {
        // Of the listener's methods, only onAdShown and onAdClosed act. Here onAdClosed starts the
        // fallback preload of the default placement.
        GuideManager.getInstance().preloadNativeAd(App.getAppContext(), splashOrdinal, new GuideListener() {
            @Override
            public void onAdResult(boolean loaded) {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdError() {

            }

            @Override
            public void onAdShown() {
                finishLoading();
            }

            @Override
            public void onAdClosed() {

                GuideManager.getInstance().preloadNativeAd(App.getAppContext(), splashDefaultOrdinal, new GuideListener() {
                    @Override
                    public void onAdResult(boolean loaded) {

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdError() {

                    }

                    @Override
                    public void onAdShown() {
                        finishLoading();
                    }

                    @Override
                    public void onAdClosed() {
                        // The fallback ends loading on both shown and closed, so no further
                        // placement is tried after it.
                        finishLoading();
                    }
                });
            }
        });
    }

    private void finishLoading() {
        // Timers and the ad receiver are torn down before openMainActivity posts the report.
        stopTimers();
        unregisterAdReceiver();
        openMainActivity(false);
    }

    /**
     * adUnit is an AdConstants.GuideKind ordinal.
     */
    public interface Callback2 {
        void onResult(boolean adReady, int adUnit);
    }

}
