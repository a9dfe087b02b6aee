/*
 * Loads one native ad, either app-install or content, for a splash slot, keeps it in the
 * singleton's nativeAd field and reports events through a GuideListener. loadSplashAd picks a
 * configured unit or hands the work to GuideManager, and loadAdWithFallback retries once with
 * GuideManager's unit. buildAdLoaderWithChoices both builds the SDK loader and sends the request.
 * wrapNativeAdView binds a loaded ad into a caller-built layout. The two show methods start an
 * activity only once nativeAd is set, and nothing here clears the field.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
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
import com.bralerix.plugin.activity.AdmobBrandInterstitialAcitivity;
import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.manager.App;

public class NativeAdLoader {
    private static NativeAdLoader instance;
    /**
     * Last ad delivered by the primary or the fallback loader. A later load overwrites it, and the
     * old ad is not destroyed here.
     */
    private NativeAd nativeAd;
    private AdLoader.Builder adLoaderBuilder;

    /**
     * A null listener is replaced by a new GuideListener. Without a configured "banner_ad_unit_id",
     * loading goes through GuideManager's Ins_splash placement. Otherwise the configured unit is
     * tried first.
     */
    public static void loadSplashAd(@Nullable final GuideListener listener) {
        // Lets the load callbacks call the listener without null checks.
        final GuideListener callback = listener == null ? new GuideListener() : listener;
        final String adUnitId = getAdUnitId("banner_ad_unit_id");
        if (TextUtils.isEmpty(adUnitId)) {
            GuideManager.getInstance().loadAdWithCallback(AdConstants.GuideKind.Ins_splash.ordinal(), callback);
        } else {
            getInstance().loadAdWithFallback(App.getAppContext(), adUnitId, callback);
        }
    }

    /**
     * An empty or null key returns null without a lookup. loadSplashAd treats a null or empty
     * result as no configured unit.
     */
    public static String getAdUnitId(String key) {
        return TextUtils.isEmpty(key) ? null : ConfigUtils.getString(App.getAppContext(), key);
    }

    /**
     * Tries adUnitId first. On failure, one retry goes to GuideManager's Ins_splash unit, and only a
     * failure there reaches listener.onAdClosed. An empty adUnitId does nothing and never calls the
     * listener. adLoaderBuilder keeps only the first builder, not the fallback one.
     */
    public void loadAdWithFallback(@NonNull final Context context, @NonNull final String adUnitId, @NonNull final GuideListener listener) {
        if (!TextUtils.isEmpty(adUnitId)) {
            adLoaderBuilder = buildAdLoader(context, adUnitId, new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // nativeAd is assigned before listener.onAdShown, here and in the other load
                    // callbacks, so getNativeAd called inside the listener returns the new ad.
                    nativeAd = nativeAppInstallAd;
                    listener.onAdShown();
                }
            }, new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    nativeAd = nativeContentAd;
                    listener.onAdShown();
                }
            }, new AdListener() {
                // In this listener, SDK onAdOpened is forwarded as listener.onAdLoaded and SDK
                // onAdClosed as listener.onAdClicked. A successful load reaches the caller only as
                // onAdShown, from the format listeners above.
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // The retry is built with the same event mapping. Its returned builder is
                    // discarded, so no field refers to the fallback loader.
                    String fallbackAdUnitId = GuideManager.getInstance().getAdUnitId(AdConstants.GuideKind.Ins_splash.ordinal());
                    buildAdLoader(context, fallbackAdUnitId, new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            nativeAd = nativeAppInstallAd;
                            listener.onAdShown();
                        }
                    }, new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            nativeAd = nativeContentAd;
                            listener.onAdShown();
                        }
                    }, new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            // The primary failure only triggers this retry. This failure ends the
                            // chain with no further attempt.
                            listener.onAdClosed();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();

                            listener.onAdLoaded();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            listener.onAdClicked();
                        }
                    });
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    listener.onAdLoaded();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    listener.onAdClicked();
                }
            });
        }
    }

    /**
     * Shared by the static helpers, so loadSplashAd and both show methods see the same nativeAd.
     */
    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }

        return instance;
    }

    /**
     * null until a format listener first fires.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Delegates with AdChoices placement value 3. The returned builder has already sent its
     * request.
     */
    public static AdLoader.Builder buildAdLoader(Context context, String adUnitId, NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener, NativeContentAd.OnContentAdLoadedListener contentListener, AdListener adListener) {
        return buildAdLoaderWithChoices(context, adUnitId, appInstallListener, contentListener, adListener, 3);
    }

    /**
     * Attaches both format listeners and the AdListener, then sends one default AdRequest per
     * call. A placement outside 0 to 3, such as -1 or 7, becomes 3. The options otherwise match
     * AdMobManager.loadNativeAd: one image and video muted at start.
     */
    public static AdLoader.Builder buildAdLoaderWithChoices(Context context, String adUnitId, NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener, NativeContentAd.OnContentAdLoadedListener contentListener, AdListener adListener, @NativeAdOptions.AdChoicesPlacement int adChoicePlacement) {
        if (adChoicePlacement < 0 || adChoicePlacement > 3) {
            adChoicePlacement = 3;
        }
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, adUnitId);
        if (adLoaderBuilder != null) {
            adLoaderBuilder
                    .forAppInstallAd(appInstallListener)
                    .forContentAd(contentListener)
                    .withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setRequestMultipleImages(false)
                            .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                            .setAdChoicesPlacement(adChoicePlacement).build())
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        } else {
            adLoaderBuilder = null;
        }
        return adLoaderBuilder;
    }

    /**
     * Unlike AdMobManager.createNativeAdView, this wraps a caller-built target in a new
     * NativeAdView instead of inflating a layout. The target needs the same view ids. Other object
     * types, or any exception, give null.
     */
    public static View wrapNativeAdView(Context context, final Object nativeAd, View target) {
        NativeAdView adView = null;
        try {
            // The target fills its new wrapper, and any earlier layout params are replaced.
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (nativeAd instanceof NativeAppInstallAd) {
                final NativeAppInstallAdView installAdView = new NativeAppInstallAdView(context);
                // addView throws if target already has a parent, and the method then returns null.
                installAdView.addView(target);

                TextView headlineView = (TextView) target.findViewById(R.id.nativeAdTitle);
                headlineView.setText(((NativeAppInstallAd) nativeAd).getHeadline());

                ImageView iconView = (ImageView) target.findViewById(R.id.nativeAdIcon);
                NativeAd.Image icon = ((NativeAppInstallAd) nativeAd).getIcon();
                if (icon != null && iconView != null) {
                    iconView.setImageDrawable(icon.getDrawable());
                }
                TextView callToActionView = (TextView) target.findViewById(R.id.nativeAdCallToAction);
                callToActionView.setText(((NativeAppInstallAd) nativeAd).getCallToAction());
                TextView bodyView = (TextView) target.findViewById(R.id.nativeAdBody);
                bodyView.setText(((NativeAppInstallAd) nativeAd).getBody());

                ImageView imageView = (ImageView) target.findViewById(R.id.nativeAdImg);
                if (((NativeAppInstallAd) nativeAd).getImages() != null && !((NativeAppInstallAd) nativeAd).getImages().isEmpty() && imageView != null) {
                    imageView.setImageDrawable(((NativeAppInstallAd) nativeAd).getImages().get(0).getDrawable());
                }

                installAdView.setHeadlineView(headlineView);
                installAdView.setIconView(iconView);
                installAdView.setImageView(imageView);
                installAdView.setCallToActionView(callToActionView);
                installAdView.setBodyView(bodyView);

                // Visibility is left unchanged here, and the media view is registered only when
                // the ad has video.
                MediaView mediaView = (MediaView) target.findViewById(R.id.nativeAdMedia);
                if (mediaView != null && ((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                    installAdView.setMediaView(mediaView);
                }

                // Binding goes through View.post, so setNativeAd runs after this method returns
                // rather than during the call.
                installAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        installAdView.setNativeAd((NativeAppInstallAd) nativeAd);
                    }
                });
                adView = installAdView;
            } else if (nativeAd instanceof NativeContentAd) {
                final NativeContentAdView contentAdView = new NativeContentAdView(context);
                contentAdView.addView(target);

                TextView headlineView = (TextView) target.findViewById(R.id.nativeAdTitle);
                headlineView.setText(((NativeContentAd) nativeAd).getHeadline());

                // For content ads the icon id is registered as the logo view.
                ImageView logoImageView = (ImageView) target.findViewById(R.id.nativeAdIcon);
                NativeAd.Image logoImage = ((NativeContentAd) nativeAd).getLogo();
                if (logoImage != null && logoImageView != null) {
                    logoImageView.setImageDrawable(logoImage.getDrawable());
                }

                TextView callToActionView = (TextView) target.findViewById(R.id.nativeAdCallToAction);
                callToActionView.setText(((NativeContentAd) nativeAd).getCallToAction());

                TextView bodyView = (TextView) target.findViewById(R.id.nativeAdBody);
                bodyView.setText(((NativeContentAd) nativeAd).getBody());

                ImageView imageView = (ImageView) target.findViewById(R.id.nativeAdImg);
                if (((NativeContentAd) nativeAd).getImages() != null && !((NativeContentAd) nativeAd).getImages().isEmpty() && imageView != null) {
                    imageView.setImageDrawable(((NativeContentAd) nativeAd).getImages().get(0).getDrawable());
                }

                contentAdView.setHeadlineView(headlineView);
                contentAdView.setLogoView(logoImageView);
                contentAdView.setImageView(imageView);
                contentAdView.setCallToActionView(callToActionView);
                contentAdView.setBodyView(bodyView);

                contentAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentAdView.setNativeAd((NativeContentAd) nativeAd);
                    }
                });
                adView = contentAdView;
            }
        } catch (Exception e) {
            e.printStackTrace();
            adView = null;
        }

        return adView;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context, start
     * the screen. Returns false and starts nothing while no ad has loaded.
     */
    public static boolean showAdmobInterstitial(Context context) {
        if (getInstance().getNativeAd() != null) {
            Intent intent = new Intent(context, AdmobInterstitialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Uses the same nativeAd gate as showAdmobInterstitial but launches the brand activity.
     */
    public static boolean showAdmobBrandInterstitial(Context context) {
        if (getInstance().getNativeAd() != null) {
            Intent intent = new Intent(context, AdmobBrandInterstitialAcitivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        return false;
    }
}
