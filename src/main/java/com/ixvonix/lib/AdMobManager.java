/*
 * Loads, caches, shows and renders native and interstitial ads through the Google Mobile Ads SDK,
 * keyed by ad unit id. Two static concurrent maps, shared through the singleton, hold the latest
 * native ad and one InterstitialAd per unit. Load listeners fill the maps, and getNativeAd,
 * showInterstitialAd, loadInterstitialAd and destroyNativeAd read them. The load methods,
 * getNativeAd and showInterstitialAd fail or return nothing when FeatureFlags.INS_AD_ENABLED is
 * off or the unit id is empty. An interstitial must first load through preloadInterstitialAd
 * before loadInterstitialAd can refill it.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.emoji.samsungemoji.R;

import java.util.concurrent.ConcurrentHashMap;

public class AdMobManager {
    /**
     * Latest native ad per unit id. A later load for the same unit replaces the entry, and
     * destroyNativeAd only releases the ad currently stored.
     */
    private static ConcurrentHashMap<String, NativeAd> nativeAds = new ConcurrentHashMap<>();
    /**
     * Filled only in a successful onAdLoaded, so a unit has no entry here until its first
     * interstitial has loaded.
     */
    private static ConcurrentHashMap<String, InterstitialAd> interstitialAds = new ConcurrentHashMap<>();

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization runs once.
     */
    static class SingletonHolder {
        private static final AdMobManager INSTANCE = new AdMobManager();

        private SingletonHolder() {}
    }

    public static AdMobManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * onAdLoaded receives the SDK ad object as Object, so callers cast it. Only
     * preloadInterstitialAd calls onAdStarted and onAdClosed.
     */
    public interface AdLoadCallback {
        void onAdStarted();

        void onAdLoaded(Object objectRes);

        void onAdFailed(String reason);

        void onAdClosed();
    }

    public interface InterstitialCallback {
        void onInterstitialLoaded(Object objectRes);

        void onInterstitialFailed(String reason);
    }

    /**
     * Requests one native ad in either the app-install or the content format. Whichever arrives is
     * cached under admobAdUnitId and passed to callback.onAdLoaded. placementId only tags the
     * analytics events. If the context is null, the unit id is empty or the flag is off,
     * onAdFailed is called at once and nothing is requested.
     */
    public void loadNativeAd(final Context context, final String placementId, final String admobAdUnitId, final AdLoadCallback callback, final boolean reloadAdWhenImpression) {
        if (null != context && !TextUtils.isEmpty(admobAdUnitId) && FeatureFlags.INS_AD_ENABLED) {
            AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), admobAdUnitId)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            nativeAds.put(admobAdUnitId, nativeAppInstallAd);
                            if (callback != null) {
                                callback.onAdLoaded(nativeAppInstallAd);
                            }
                        }
                    }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            nativeAds.put(admobAdUnitId, nativeContentAd);
                            if (callback != null) {
                                callback.onAdLoaded(nativeContentAd);
                            }
                        }
                    });
            builder.withAdListener(new AdmobEventListener(placementId) {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Calling super first logs the ad_failed event before the caller hears of the
                    // failure.
                    super.onAdFailedToLoad(errorCode);
                    if (callback != null) {
                        callback.onAdFailed("admob has Failed, errorCode: " + errorCode);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    // Each reload passes a null callback, so it refreshes the cache silently and
                    // reaches no caller. It keeps the same flag, so it reloads again on its own
                    // impression.
                    if (reloadAdWhenImpression) {
                        loadNativeAd(context, placementId, admobAdUnitId, null, reloadAdWhenImpression);
                    }
                }
            });
            // One image, video muted at start and AdChoices placement value 3, matching
            // NativeAdLoader.buildAdLoader.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setRequestMultipleImages(false)
                    .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                    .setAdChoicesPlacement(3).build();
            builder.withNativeAdOptions(adOptions).build();
            loadAd(builder, false);
        } else {
            if (callback != null) {
                callback.onAdFailed("context is null or admob_ad_unit_id is't exist");
            }
        }
    }

    /**
     * Builds the AdLoader and sends one request. With enableTestAds the fixed device id is
     * registered as a test device. Always returns true, because results arrive only through the
     * builder's listeners.
     */
    public boolean loadAd(@NonNull AdLoader.Builder adBuilder, boolean enableTestAds) {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (enableTestAds) {
            requestBuilder.addTestDevice("B7745726C16EE042DF913A53A235FAF5");
        }

        AdRequest request = requestBuilder.build();
        AdLoader adLoader = adBuilder.build();
        adLoader.loadAd(request);
        return true;
    }

    /**
     * Returns the cached ad without removing it, so repeated calls yield the same object until a
     * new load or destroyNativeAd changes the entry.
     */
    public NativeAd getNativeAd(String admobAdUnitId) {
        if (!TextUtils.isEmpty(admobAdUnitId) && FeatureFlags.INS_AD_ENABLED && nativeAds.containsKey(admobAdUnitId) && nativeAds.get(admobAdUnitId) != null) {
            return nativeAds.get(admobAdUnitId);
        } else {
            return null;
        }
    }

    /**
     * Preload an interstitial ad for the given ad unit.
     */
    public void preloadInterstitialAd(final Context context, @NonNull final String placeId, @NonNull final String admobAdUnitId, final boolean isContinuousReload, final AdLoadCallback callback) {
        if (!TextUtils.isEmpty(admobAdUnitId) && null != context && FeatureFlags.INS_AD_ENABLED) {
            if (isInterstitialLoading(admobAdUnitId)) {
                return;
            }
            // A unit that is already loading returns without calling the callback. A loaded unit
            // is handed straight to onAdLoaded, but only when a callback exists; with a null
            // callback a new ad is requested instead. Because ads enter the map only when loaded,
            // two calls made before the first load finishes each create their own ad.
            if (isInterstitialLoaded(admobAdUnitId) && callback != null) {
                callback.onAdLoaded(interstitialAds.get(admobAdUnitId));
                return;
            }

            final InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(admobAdUnitId);
            // The listener captures this InterstitialAd, so the map gets this exact object when it
            // loads.
            final AdmobEventListener adListener = new AdmobEventListener(placeId) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (null != interstitialAds) {
                        interstitialAds.put(admobAdUnitId, interstitialAd);
                    }
                    if (null != callback) {
                        callback.onAdLoaded(interstitialAd);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (null != callback) {
                        callback.onAdFailed("errorCode: " + errorCode);
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (null != callback) {
                        callback.onAdClosed();
                    }
                    // The reload reuses the same stored object and keeps this listener attached.
                    // The original callback therefore also receives the next onAdLoaded and
                    // onAdClosed.
                    if (isContinuousReload) {
                        loadInterstitialAd(admobAdUnitId);
                    }
                }
            };
            interstitialAd.setAdListener(adListener);

            //start load
            if ((interstitialAd.isLoading() || interstitialAd.isLoaded())) {
                if (null != callback) {
                    callback.onAdFailed("InterstitialAd is not init");
                }
                return;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // onAdStarted fires as soon as the request is sent, before any result.
            if (null != callback) {
                callback.onAdStarted();
            }
            Log.d("mInterstitialAd", "mInterstitialAd init");
        } else {
            DebugLog.log("preLoadInterstitialAd: " + admobAdUnitId);
            if (null != callback) {
                callback.onAdFailed("context or admob_ad_unit_id is null");
            }
        }
    }

    /**
     * Show InterstitialAd which has been loaded
     *
     * @param admobAdUnitId admob admobAdUnitId
     * @return false if failed
     */
    public boolean showInterstitialAd(@NonNull final String admobAdUnitId) {
        if (TextUtils.isEmpty(admobAdUnitId) || !FeatureFlags.INS_AD_ENABLED) {
            return false;
        }
        // true means show() was called, not that the ad was displayed. Display and close come
        // through the listener set in preloadInterstitialAd.
        if (isInterstitialLoaded(admobAdUnitId)) {
            interstitialAds.get(admobAdUnitId).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * false for any unit that has never loaded through preloadInterstitialAd. Unlike
     * showInterstitialAd, this ignores the feature flag.
     */
    public boolean isInterstitialLoaded(@NonNull String admobAdUnitId) {
        if (!TextUtils.isEmpty(admobAdUnitId) && interstitialAds.containsKey(admobAdUnitId) && interstitialAds.get(admobAdUnitId) != null) {
            return interstitialAds.get(admobAdUnitId).isLoaded();
        }
        return false;
    }

    /**
     * Since entries appear only after a load, this is true only while a stored ad is being
     * refilled.
     */
    private boolean isInterstitialLoading(@NonNull String admobAdUnitId) {
        if (!TextUtils.isEmpty(admobAdUnitId) && interstitialAds.containsKey(admobAdUnitId) && interstitialAds.get(admobAdUnitId) != null) {
            return interstitialAds.get(admobAdUnitId).isLoading();
        }
        return false;
    }

    /**
     * Refills a stored interstitial on the same object, only when it is neither loaded nor
     * loading. The listener attached at preload time gets the result. Unknown units are only
     * logged.
     */
    public static void loadInterstitialAd(String admobAdUnitId) {
        if (interstitialAds != null && interstitialAds.containsKey(admobAdUnitId) && interstitialAds.get(admobAdUnitId) != null && !interstitialAds.get(admobAdUnitId).isLoaded() && !interstitialAds.get(admobAdUnitId).isLoading()) {
            interstitialAds.get(admobAdUnitId).loadAd(new AdRequest.Builder().build());
            DebugLog.log("request succcess");
        } else {
            DebugLog.log("request failed");
        }
    }

    /**
     * The cast picks the destroy method for the ad's format. Empty or unknown ids are ignored, and
     * the feature flag is not checked.
     */
    public void destroyNativeAd(String admobAdUnitId) {
        if (!TextUtils.isEmpty(admobAdUnitId) && nativeAds != null && nativeAds.containsKey(admobAdUnitId) && nativeAds.get(admobAdUnitId) != null) {
            NativeAd ad = nativeAds.get(admobAdUnitId);
            if (ad instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) ad).destroy();
            } else {
                ((NativeContentAd) ad).destroy();
            }

            nativeAds.remove(admobAdUnitId);
        }
    }

    /**
     * Inflates the layout for the ad's format and fills the title, icon or logo, call to action,
     * body and first image. It registers those views and then binds the ad with setNativeAd. Other
     * object types give null, and any exception during inflation or binding is printed and also
     * gives null.
     */
    public View createNativeAdView(Context context, Object nativeAd) {
        NativeAdView adView = null;

        try {
            if (nativeAd instanceof NativeAppInstallAd) {
                // Inflated without a parent, so the caller chooses the container and layout
                // params.
                NativeAppInstallAdView installAdView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.splash_ad_admob_app_install_ad_view, null, false);
                adView = installAdView;
                TextView titleView = (TextView) installAdView.findViewById(R.id.nativeAdTitle);
                titleView.setText(((NativeAppInstallAd) nativeAd).getHeadline());
                ImageView iconView = (ImageView) installAdView.findViewById(R.id.nativeAdIcon);
                NativeAd.Image icon = ((NativeAppInstallAd) nativeAd).getIcon();
                // Icon and image are optional, but a missing title, call-to-action or body view
                // throws and makes the method return null.
                if (icon != null && iconView != null) {
                    iconView.setImageDrawable(icon.getDrawable());
                }
                TextView ctaView = (TextView) installAdView.findViewById(R.id.nativeAdCallToAction);
                ctaView.setText(((NativeAppInstallAd) nativeAd).getCallToAction());
                TextView bodyView = (TextView) installAdView.findViewById(R.id.nativeAdBody);
                bodyView.setText(((NativeAppInstallAd) nativeAd).getBody());

                ImageView imageView = (ImageView) installAdView.findViewById(R.id.nativeAdImg);
                if (((NativeAppInstallAd) nativeAd).getImages() != null && !((NativeAppInstallAd) nativeAd).getImages().isEmpty() && imageView != null) {
                    imageView.setImageDrawable((((NativeAppInstallAd) nativeAd).getImages()).get(0).getDrawable());
                }
                BounceAnimator.createBounce(ctaView, true);
                installAdView.setHeadlineView(titleView);
                installAdView.setIconView(iconView);
                installAdView.setImageView(imageView);
                installAdView.setCallToActionView(ctaView);
                installAdView.setBodyView(bodyView);

                MediaView mediaView = (MediaView) installAdView.findViewById(R.id.nativeAdMedia);
                // With video content and a MediaView, the media view replaces the image. Otherwise
                // the image view stays visible even when no image was set.
                if (mediaView != null && ((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                    mediaView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    installAdView.setMediaView(mediaView);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }


                installAdView.setNativeAd(((NativeAppInstallAd) nativeAd));
            } else if (nativeAd instanceof NativeContentAd) {
                // Content ads use the same view ids but register the icon view as the logo view.
                NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.splash_ad_admob_app_content_ad_view, null, false);
                adView = contentAdView;
                TextView titleView = (TextView) contentAdView.findViewById(R.id.nativeAdTitle);
                titleView.setText(((NativeContentAd) nativeAd).getHeadline());
                ImageView iconView = (ImageView) contentAdView.findViewById(R.id.nativeAdIcon);
                NativeAd.Image logo = ((NativeContentAd) nativeAd).getLogo();
                if (logo != null && iconView != null) {
                    iconView.setImageDrawable((logo).getDrawable());
                }
                TextView ctaView = (TextView) contentAdView.findViewById(R.id.nativeAdCallToAction);
                ctaView.setText(((NativeContentAd) nativeAd).getCallToAction());
                TextView bodyView = (TextView) contentAdView.findViewById(R.id.nativeAdBody);
                bodyView.setText(((NativeContentAd) nativeAd).getBody());

                ImageView imageView = (ImageView) contentAdView.findViewById(R.id.nativeAdImg);
                if (((NativeContentAd) nativeAd).getImages() != null && !((NativeContentAd) nativeAd).getImages().isEmpty() && imageView != null) {
                    imageView.setImageDrawable((((NativeContentAd) nativeAd).getImages()).get(0).getDrawable());
                }
                BounceAnimator.createBounce(ctaView, true);
                contentAdView.setHeadlineView(titleView);
                contentAdView.setLogoView(iconView);
                contentAdView.setImageView(imageView);
                contentAdView.setCallToActionView(ctaView);
                contentAdView.setBodyView(bodyView);

                MediaView mediaView = (MediaView) contentAdView.findViewById(R.id.nativeAdMedia);
                if (mediaView != null && ((NativeContentAd) nativeAd).getVideoController().hasVideoContent()) {
                    mediaView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    contentAdView.setMediaView(mediaView);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }

                contentAdView.setNativeAd(((NativeContentAd) nativeAd));
            }
        } catch (Exception e) {
            e.printStackTrace();
            adView = null;
        }

        return adView;
    }
}
