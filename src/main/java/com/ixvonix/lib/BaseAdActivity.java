/*
 * Each static helper finds views by shared ids, assigns them to the ad view's slots and fills them
 * from the ad's assets. It then registers the ad on the view. showAdThenOpen chains two ad types:
 * it preloads the first, and when that reports closed it preloads the fallback. Each ad that
 * reports shown is opened for a result with the splash transition.
 */
package com.ixvonix.lib;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.emoji.samsungemoji.R;

import java.util.List;

/**
 * Base activity that binds native ads ({@link NativeContentAd}, {@link NativeAppInstallAd})
 * to their views and shows an ad before opening another screen.
 */

public class BaseAdActivity extends BaseAppCompatActivity {

  protected final int layoutType = 1;

  /**
   * The layout must contain ad_title, ad_desc and ad_cta_btn as TextViews, ad_icon as an ImageView
   * and ad_image as a MediaView, or the casts below fail.
   */
  protected static void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
      NativeAppInstallAdView adView) {
    nativeAppInstallAd.getVideoController();
    adView.setHeadlineView(adView.findViewById(R.id.ad_title));
    adView.setBodyView(adView.findViewById(R.id.ad_desc));
    adView.setCallToActionView(adView.findViewById(R.id.ad_cta_btn));
    adView.setIconView(adView.findViewById(R.id.ad_icon));
    adView.setMediaView((MediaView) adView.findViewById(R.id.ad_image));

    ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
    ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
    ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
    ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
    // Runs last, after every asset view is assigned and filled, so the ad is tied to the views
    // that now show its assets.
    adView.setNativeAd(nativeAppInstallAd);
  }

  protected static void populateContentAdView(NativeContentAd nativeContentAd,
      NativeContentAdView adView) {
    adView.setHeadlineView(adView.findViewById(R.id.ad_title));
    adView.setImageView(adView.findViewById(R.id.ad_image));
    adView.setBodyView(adView.findViewById(R.id.ad_desc));
    adView.setCallToActionView(adView.findViewById(R.id.ad_cta_btn));
    // The logo uses the same ad_icon id that the app-install layout uses for its icon, so one
    // layout can serve both ad kinds.
    adView.setLogoView(adView.findViewById(R.id.ad_icon));

    ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
    ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
    ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

    List<NativeAd.Image> images = nativeContentAd.getImages();

    // Only the first image is shown; with an empty list the image view keeps its previous content.
    if (images.size() > 0) {
      ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
    }

    NativeAd.Image logoImage = nativeContentAd.getLogo();

    if (logoImage == null) {
      // INVISIBLE rather than GONE keeps the logo's space, so the layout does not shift when an ad
      // has no logo.
      adView.getLogoView().setVisibility(View.INVISIBLE);
    } else {
      ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
      adView.getLogoView().setVisibility(View.VISIBLE);
    }
    adView.setNativeAd(nativeContentAd);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * requestCode goes to showNativeAdForResult, so the result comes back through onActivityResult.
   * Example: showAdThenOpen(5, A, B) preloads A, and if A reports closed it preloads B, each
   * opened with code 5. The fallback listener's onAdClosed is empty, so there are at most two
   * tries.
   */
  protected void showAdThenOpen(final int requestCode, final int adType, final int fallbackType) {
    // Captured because inside the anonymous listeners "this" refers to the listener, not the
    // activity.
    final BaseAdActivity activity = this;
    GuideManager.getInstance().preloadNativeAd(this, adType, new GuideListener() {
      @Override public void onAdShown() {
        GuideManager.getInstance().showNativeAdForResult(adType, activity, null, requestCode);
        // Called right after the ad screen starts, so the splash animations replace the default
        // transition for that launch.
        overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
      }

      @Override public void onAdClosed() {
        // fall back to the second ad type
        GuideManager.getInstance().preloadNativeAd(activity, fallbackType, new GuideListener() {
          @Override public void onAdShown() {
            GuideManager.getInstance()
                .showNativeAdForResult(fallbackType, activity, null, requestCode);
            overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
          }

          @Override public void onAdClosed() {

          }

          @Override public void onAdLoaded() {

          }

          @Override public void onAdClicked() {

          }

          @Override public void onAdResult(boolean isSuccess) {

          }

          @Override public void onAdError() {

          }
        });
      }

      @Override public void onAdLoaded() {

      }

      @Override public void onAdClicked() {

      }

      @Override public void onAdResult(boolean isSuccess) {

      }

      @Override public void onAdError() {

      }
    });
  }
}
