/*
 * Base for a fullscreen theme detail screen. An info panel slides in from the bottom, and a native
 * ad is placed at the front of an ad container. After the content is created, onPostCreate plays
 * the enter animation and tries a cached ad. If no usable cached ad exists, it schedules one
 * delayed load, which may retry once. Each ad that gets shown triggers a preload of the next one.
 * Subclasses supply the category id used for every ad request, plus item binding and the package
 * name for analytics. Closing always goes through dismiss, which slides the sheet away before
 * finishing.
 */
package com.ixvonix.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.widgets.RatioImageView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.emoji.samsungemoji.R;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Designer;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.themestore.ThemeStoreSwipeBackLayout;

public abstract class ThemeDetailBaseActivity<T> extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Extras key under which callers may pass the theme to show.
     */
    public static final String KEY_THEME = "KEY_THEME";
    public Item item;
    protected String themePkg;
    protected String themeName;
    /**
     * May be absent from a subclass layout, so every use checks it for null.
     */
    @Nullable
    private RatioImageView previewImage;
    @Nullable
    private View sheetContainer;
    private View infoLayout;
    protected Button downloadButton;

    /**
     * The view currently placed in adContainer and the ad bound to it. nativeAd is destroyed in
     * onDestroy.
     */
    private NativeAdView adView;
    private NativeAd nativeAd;
    private FrameLayout adContainer;

    /**
     * Once set, this flag is never cleared, so at most one delayed load is scheduled per activity
     * instance.
     */
    private boolean loadScheduled = false;
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // skipAdd false puts the loaded ad on screen, and retry true allows one more attempt
            // if the first one closes.
            loadAd(getApplicationContext(), getCategoryId(), false, true);
        }
    };

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.activity_base_category_item_detail_admob;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature must be requested before content is set, which setContentView does
        // below; otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());

        ThemeStoreSwipeBackLayout swipeBackLayout = (ThemeStoreSwipeBackLayout) findViewById(R.id.layout_main);
        sheetContainer = findViewById(android.support.design.R.id.container);

        infoLayout = findViewById(R.id.layout_info);
        previewImage = (RatioImageView) findViewById(R.id.image_preview);
        downloadButton = (Button) findViewById(R.id.button_download);

        adContainer = (FrameLayout) findViewById(com.facebook.ads.R.id.ad_container);
        View backBtn = findViewById(R.id.btn_back);

        if (previewImage != null) {
            previewImage.setVisibility(shouldShowPreview() ? View.VISIBLE : View.GONE);
        }

        // Dragging from the top edge is what this layout's swipe-back reacts to.
        swipeBackLayout.setDragEdge(ThemeStoreSwipeBackLayout.DragEdge.TOP);

        downloadButton.setOnClickListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            // Only the two ad formats this screen builds views for are destroyed. Exceptions are
            // printed, not rethrown, so the cleanup and super.onDestroy below still run.
            if (nativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) nativeAd).destroy();
            } else if (nativeAd instanceof NativeContentAd) {
                ((NativeContentAd) nativeAd).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pairs with postDelayed in scheduleLoad, so a pending load does not fire after
        // destruction.
        removeCallbacks(loadRunnable);

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The animation runs first and the ad is requested after it, so the panel animates even
        // when the ad is slow.
        playEnterAnimation();

        loadNativeAd();
    }

    private void loadNativeAd() {
        boolean needLoad = true;
        // A cached ad is accepted only if it is an install or content ad with a non-empty
        // headline. For example, an install ad with headline "" leaves needLoad true, so a fresh
        // load is scheduled instead. nativeAd still keeps whatever was taken, so onDestroy can
        // destroy it.
        NativeAd ad = GuideManager.getInstance().takeCachedNativeAd(getCategoryId());

        if (null != ad) {
            nativeAd = ad;

            if (ad instanceof NativeAppInstallAd) {
                NativeAppInstallAd installAd = (NativeAppInstallAd) ad;
                needLoad = TextUtils.isEmpty(installAd.getHeadline());

                if (!needLoad) {
                    adView = createInstallAdView(installAd);
                }
            } else if (ad instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) ad;
                needLoad = TextUtils.isEmpty(contentAd.getHeadline());

                if (!needLoad) {
                    adView = createContentAdView(contentAd);
                }
            }

            if (!needLoad) {
                // Index 0 puts the ad view beneath any other children of the container.
                adContainer.addView(adView, 0);
                preloadNextAd();
            }
        }

        if (needLoad) {
            scheduleLoad();
        }
    }

    private void preloadNextAd() {
        // skipAdd true means onAdShown adds nothing to this screen, so the next ad is only loaded
        // ahead for later use.
        loadAd(App.getAppContext(), getCategoryId(), true, true);
    }

    private void scheduleLoad() {
        if (!loadScheduled) {
            loadScheduled = true;
            // Delays the load by 100 ms after the cached path failed.
            postDelayed(loadRunnable, 100);
        }
    }

    /**
     * The result is handled in onAdShown, which takes the cached ad for categoryId and adds a view
     * only for a supported format with a headline. That success also preloads the next ad.
     * onAdClosed retries once by calling again with retry false. For example, loadRunnable makes
     * loadAd(…, false, true); if that closes, loadAd(…, false, false) runs; if that also closes,
     * the chain stops.
     */
    private void loadAd(final Context context, final int categoryId, final boolean skipAdd, final boolean retry) {
        GuideManager.getInstance().loadNativeAd(context, categoryId, new GuideListener() {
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
                // Preloads pass skipAdd true and stop here, so they never add a second ad view.
                if (!skipAdd) {
                    nativeAd = GuideManager.getInstance().takeCachedNativeAd(categoryId);
                    if (null != nativeAd) {
                        if (nativeAd instanceof NativeAppInstallAd) {
                            NativeAppInstallAd installAd = (NativeAppInstallAd) nativeAd;
                            if (!TextUtils.isEmpty(installAd.getHeadline())) {
                                adView = createInstallAdView(installAd);
                                adContainer.addView(adView, 0);
                                preloadNextAd();
                            }
                        } else if (nativeAd instanceof NativeContentAd) {
                            NativeContentAd contentAd = (NativeContentAd) nativeAd;
                            if (!TextUtils.isEmpty(contentAd.getHeadline())) {
                                adView = createContentAdView(contentAd);
                                adContainer.addView(adView, 0);
                                preloadNextAd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdClosed() {
                if (retry) {
                    loadAd(context, categoryId, skipAdd, false);
                }
            }
        }, 0);
    }

    /**
     * Inflated without a parent, so the view has no layout params until addView attaches it. The
     * asset views are registered before setNativeAd so that the ad is bound to them. The icon is
     * fetched with Glide only when the ad provides one.
     */
    public NativeAppInstallAdView createInstallAdView(NativeAppInstallAd ad) {
        NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.theme_store_detail_ad_admob_app_install_ad_view, null, false);

        TextView adTitle = (TextView) appInstallAdView.findViewById(R.id.ad_title);
        TextView adDesc = (TextView) appInstallAdView.findViewById(R.id.ad_desc);
        Button adButton = (Button) appInstallAdView.findViewById(R.id.ad_button);
        ImageView adIcon = (ImageView) appInstallAdView.findViewById(R.id.ad_icon);

        appInstallAdView.setCallToActionView(adButton);
        appInstallAdView.setHeadlineView(adTitle);
        appInstallAdView.setBodyView(adDesc);
        appInstallAdView.setIconView(adIcon);

        if (null != ad.getIcon()) {
            Glide.with(adIcon.getContext()).load(ad.getIcon().getUri()).into(adIcon);
        }

        adTitle.setText(ad.getHeadline());
        adButton.setText(ad.getCallToAction());
        adDesc.setText(ad.getBody());

        appInstallAdView.setNativeAd(ad);

        return appInstallAdView;
    }

    /**
     * Unlike the install view, the logo fills the icon slot, no icon view is registered, and the
     * button shows a fixed string resource instead of the ad's call to action.
     */
    public NativeContentAdView createContentAdView(NativeContentAd ad) {
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.theme_store_detail_ad_admob_content_ad_view, null, false);

        TextView adTitle = (TextView) adView.findViewById(R.id.ad_title);
        TextView adDesc = (TextView) adView.findViewById(R.id.ad_desc);
        Button adButton = (Button) adView.findViewById(R.id.ad_button);
        ImageView adIcon = (ImageView) adView.findViewById(R.id.ad_icon);

        adView.setCallToActionView(adButton);
        adView.setHeadlineView(adTitle);
        adView.setBodyView(adDesc);

        if (null != ad.getLogo()) {
            Glide.with(adIcon.getContext()).load(ad.getLogo().getUri()).into(adIcon);
        }

        adTitle.setText(ad.getHeadline());
        adButton.setText(R.string.theme_store_ad_label_go);
        adDesc.setText(ad.getBody());

        adView.setNativeAd(ad);

        return adView;
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }

    /**
     * The animation is attached to infoLayout before it starts, so the panel slides in from the
     * bottom as the screen appears.
     */
    private synchronized void playEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animation.setInterpolator(new FastOutSlowInInterpolator());
        infoLayout.setAnimation(animation);
        animation.start();
    }

    @Override
    public void finish() {
        // Replaces the close transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.finish();
    }

    synchronized void dismiss() {
        // Slides the sheet down by the info panel's height. The activity finishes only when the
        // animation ends, so the back button, onBackPressed and backBtn all close with this slide.
        sheetContainer.animate()
                .translationY(infoLayout.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        supportFinishAfterTransition();
                    }
                })
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .setInterpolator(new FastOutSlowInInterpolator())
                .start();
    }

    protected abstract int getItemType();

    /**
     * Used as the placement id for every ad take and load on this screen.
     */
    protected abstract int getCategoryId();

    protected abstract void bindItem(T item);

    protected abstract void bindName(String title);

    /**
     * Used for the download analytics event; null or empty skips the event.
     */
    @Nullable
    protected abstract String getPkgName();

    protected void bindTheme(Context context, String themePkg, String previewUrl, String downloadPkg) {
        bindThemeDetails(context, themePkg, previewUrl, downloadPkg, null);
    }

    /**
     * Stores themePkg and loads the preview only when previews are shown and the view exists. The
     * placeholder color covers both loading and error. If downloadPkg is already installed, the
     * download button is disabled and styled as downloaded.
     */
    protected void bindThemeDetails(Context context, String themePkg, String previewUrl, String downloadPkg, Designer designer) {
        this.themePkg = themePkg;

        if (shouldShowPreview() && null != previewImage) {
            Glide.with(App.getAppContext())
                    .load(previewUrl)
                    .centerCrop()
                    .placeholder(R.color.theme_store_image_place_holder)
                    .error(R.color.theme_store_image_place_holder)
                    .into(previewImage);
        }

        if (PackageUtils.isPackageInstalled(context, downloadPkg)) {
            downloadButton.setEnabled(false);
            downloadButton.setBackgroundResource(com.monti.lib.cw.R.drawable.sticker_downloaded_button_bg);
        } else {
            downloadButton.setEnabled(true);
            downloadButton.setBackgroundResource(com.monti.lib.cw.R.drawable.btn_primary_background);
        }
    }

    protected boolean shouldShowPreview() {
        return true;
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    protected void reportDownloadClick() {
        String pkgName = getPkgName();
        if (!TextUtils.isEmpty(pkgName)) {
            TrackManager.Extras extras = new TrackManager.Extras();
            extras.putString("theme_store_theme_detail_item_download_btn_extra", "shortcut");
            Analytics.logEvent(App.getAppContext(), pkgName, "click", extras);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the superclass finish, skipping this class's fade override. The activity therefore
        // closes whenever it is paused, for example when another app comes to the front.
        super.finish();
    }
}
