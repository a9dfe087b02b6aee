/*
 * Loads and shows ads for the app through one lazily created instance: AdMob interstitials,
 * banners and native ads, each keyed by a GuideKind ordinal. initAdUnitKeys maps ordinals to
 * config keys, which resolveAdUnitId turns into IDs, so it must run before any load if the loads
 * are to get an ID. Interstitial loads build or reuse an AdUnitInfo in adCache and store the
 * loaded InterstitialAd as its secondary data. showAdByIndex later shows that ad and starts
 * loading a replacement. Native ads sit in nativeAdCache under cacheLock until
 * AdmobInterstitialActivity is launched for them, while the static loadState and isShowAd fields
 * track the splash flow.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.ixvonix.lib.AdConstants.AdNetwork;
import com.ixvonix.lib.AdConstants.GuideKind;
import com.ixvonix.lib.AdConstants.InsAdMode;
import com.ixvonix.lib.TrackManager.Extras;
import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.manager.App;

public class GuideManager {
    private static final String TAG = "AdManager";
    /**
     * One AdUnitInfo per GuideKind ordinal. It is created on the first load and reused afterwards,
     * so the load count, reload count, listener and loaded interstitial all carry over between
     * calls.
     */
    public static SparseArray<AdUnitInfo> adCache = new SparseArray<>();
    /**
     * Null when the native theme flag is off. hasCachedAd and takeCachedNativeAd test the flag
     * before reading it.
     */
    private static final SparseArray<CachedAd> nativeAdCache = FeatureFlags.NATIVE_THEME_APPLY_ENABLED ? new SparseArray<>() : null;
    /**
     * Every read and write of nativeAdCache in this class, including those in the native loader
     * callbacks, holds this lock.
     */
    private static final Object cacheLock = new Object();
    private static GuideManager instance;
    /**
     * Set when an interstitial for Ins_active, Ins_splash or Ins_back, or an interstitial from
     * NativeAdLoader, has been shown. The splash show paths use it to skip one repeated splash and
     * then clear it.
     */
    public static boolean isShowAd = false;
    /**
     * Selects the routing branch in loadAd when the checked package is installed. With the default
     * Integrated_ins, only the four units in isNativeRecommendUnit skip the interstitial load.
     */
    public int adSourceType = InsAdMode.Integrated_ins.ordinal();
    private Context context;
    /**
     * Becomes true on the first successful banner load and is never cleared in this class. It
     * decides whether loadBannerAd hides the view and what it passes to onAdResult.
     */
    boolean bannerShown;
    private Handler mainHandler;
    /**
     * Ordinal to config key for the second network's ID. This class only reads it, through
     * buildAdInfo.
     */
    public static SparseArray<String> fbAdUnitKeys = new SparseArray<>();
    /**
     * Ordinal to config key for AdMob IDs, filled by initAdUnitKeys. Several ordinals may share
     * one key.
     */
    public static SparseArray<String> adUnitKeys = new SparseArray<>();
    /**
     * Flipped by each toggleSplash call, so isAvailable is false between the first and second call
     * of a pair.
     */
    private boolean toggled;
    /**
     * Splash lifecycle, written only by the listener built in loadSplashAd and by
     * showSplashInternal. canRequestLoad and isSplashAdLoaded read it.
     */
    private static LoadState loadState = LoadState.UNDEFINED;

    enum LoadState {
        UNDEFINED,
        LOADING,
        LOADED,
        SHOWED,
        FAILED
    }

    public enum LoadStatus {
        AD_LOADING,
        AD_LOADED
    }

    /**
     * One native-ad slot. AD_LOADING with a null ad marks a request in flight, and AD_LOADED with
     * an ad marks one ready to be taken.
     */
    class CachedAd {
        @Nullable
        NativeAd ad = null;
        @Nullable
        LoadStatus loadStatus = null;

        private CachedAd() {
        }
    }

    /**
     * Takes the application context from App, so settings reads, Intents and broadcasts never hold
     * an activity.
     */
    private GuideManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        toggled = false;
        bannerShown = false;
        context = App.getAppContext();
    }

    /**
     * Created on the first call and kept for the life of the process, together with the context it
     * captured.
     */
    public static GuideManager getInstance() {
        if (instance == null) {
            instance = new GuideManager();
        }

        return instance;
    }

    /**
     * Returns null for an index outside GuideKind. The AdMob ID comes from adUnitKeys and the
     * Facebook ID from fbAdUnitKeys. A missing key yields a null ID. adType starts as Facebook and is
     * switched to Admob by the AdMob listeners.
     */
    public static AdUnitInfo buildAdInfo(int adUnit) {
        AdUnitInfo unitInfo = null;
        if (adUnit >= 0 && adUnit < GuideKind.values().length) {
            unitInfo = new AdUnitInfo();
            unitInfo.setAdUnit(GuideKind.values()[adUnit].name());
            unitInfo.setFbAdUnitId(resolveAdUnitId(fbAdUnitKeys.get(adUnit)));
            unitInfo.setAdMobAdUnitId(resolveAdUnitId(adUnitKeys.get(adUnit)));
            unitInfo.setAdType(AdNetwork.Facebook.name());
        }

        return unitInfo;
    }

    /**
     * A null or empty key gives null without a config lookup. Otherwise the key, for example
     * "banner_ad_unit_id_banner" for Banner_main, is read through ConfigUtils using the
     * singleton's context.
     */
    public static String resolveAdUnitId(String adUnitKey) {
        return TextUtils.isEmpty(adUnitKey) ? null : ConfigUtils.getString(getInstance().context, adUnitKey);
    }

    /**
     * canShowAds combines this flag with network availability, so when the flag is false every
     * load and show path stops early.
     */
    public boolean isAdEnabled() {
        return FeatureFlags.INS_AD_ENABLED;
    }

    /**
     * Without this call, buildAdInfo yields null AdMob IDs, and loadInterstitialAd and
     * loadBannerAd then stop at their empty-ID checks. The battery boost kinds reuse the
     * notification bar keys, so both kinds resolve to the same IDs.
     */
    public void initAdUnitKeys() {
        adUnitKeys.put(GuideKind.Ins_splash.ordinal(), "banner_ad_unit_id_default");
        adUnitKeys.put(GuideKind.Ins_active.ordinal(), "banner_ad_unit_id_interstitial");
        adUnitKeys.put(GuideKind.Banner_main.ordinal(), "banner_ad_unit_id_banner");
        adUnitKeys.put(GuideKind.Banner_main_default.ordinal(), "banner_ad_unit_id_banner_default");

        if (FeatureFlags.NATIVE_THEME_APPLY_ENABLED) {
            adUnitKeys.put(GuideKind.Native_Theme_Apply.ordinal(), "admob_native_id_theme_apply");
            adUnitKeys.put(GuideKind.Native_Theme_Apply_Default.ordinal(), "admob_native_id_theme_apply_default");
        }

        adUnitKeys.put(GuideKind.Native_Guide_Exit.ordinal(), "admob_native_id_exit_guide");
        adUnitKeys.put(GuideKind.Native_Guide_Exit_Default.ordinal(), "admob_native_id_exit_guide_default");

        adUnitKeys.put(GuideKind.Native_Boosting.ordinal(), "admob_native_id_notificationbar");
        adUnitKeys.put(GuideKind.Native_Boosting_Default.ordinal(), "admob_native_id_notificationbar_default");
        adUnitKeys.put(GuideKind.Native_Boost_done.ordinal(), "admob_native_id_notificationbar_done");
        adUnitKeys.put(GuideKind.Native_Boost_done_Default.ordinal(), "admob_native_id_notificationbar_done_default");

        adUnitKeys.put(GuideKind.Native_Battery_Boosting.ordinal(), "admob_native_id_notificationbar");
        adUnitKeys.put(GuideKind.Native_Battery_Boosting_Default.ordinal(), "admob_native_id_notificationbar_default");
        adUnitKeys.put(GuideKind.Native_Battery_Boost_done.ordinal(), "admob_native_id_notificationbar_done");
        adUnitKeys.put(GuideKind.Native_Battery_Boost_done_Default.ordinal(), "admob_native_id_notificationbar_done_default");

        adUnitKeys.put(GuideKind.Native_Theme_Store_Splash.ordinal(), "admob_native_id_theme_store_splash");
        adUnitKeys.put(GuideKind.Native_Theme_Store_Splash_Default.ordinal(), "admob_native_id_theme_store_splash_default");

        adUnitKeys.put(GuideKind.Native_Theme_Store_Detail.ordinal(), "admob_native_id_theme_store_detail");
        adUnitKeys.put(GuideKind.Native_Theme_Store_Detail_Default.ordinal(), "admob_native_id_theme_store_detail_default");

        adUnitKeys.put(GuideKind.Native_Try_Out_KB_Boosting.ordinal(), "admob_native_id_try_out_kb_boosting");
        adUnitKeys.put(GuideKind.Native_Try_Out_KB_Boosting_Default.ordinal(), "admob_native_id_try_out_kb_boosting_default");
        adUnitKeys.put(GuideKind.Native_Try_Out_KB_Boost_done.ordinal(), "admob_native_id_try_out_kb_boost_done");
        adUnitKeys.put(GuideKind.Native_Try_Out_KB_Boost_done_Default.ordinal(), "admob_native_id_try_out_kb_boost_done_default");
    }

    /**
     * Validates the unit and the "noAd" setting, then reuses or creates the unit's AdUnitInfo and
     * routes it. If the checked package is installed and the mode is Native_ins, every unit except
     * Ins_locker and Ins_back goes to the no-op fallback. In any other mode, the native recommend
     * group goes to the fallback. Without the package, every valid unit loads an interstitial.
     */
    public void loadAd(int adUnit, @Nullable AdStateListener listener) {
        DebugLog.error("adUnit:" + GuideKind.values()[adUnit].name());
        if (!canShowAds() || !isValidAdUnit(adUnit)) {
            return;
        }
        
        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return;
        }
        
        AdUnitInfo unitInfo;
        if (adCache.get(adUnit) != null) {
            unitInfo = adCache.get(adUnit);
        } else {
            unitInfo = buildAdInfo(adUnit);
        }

        if (unitInfo != null) {
            // Only a freshly built entry has its load count reset. A reused entry keeps counting,
            // which reportSplashResult relies on.
            if (adCache.get(adUnit) == null) {
                unitInfo.setLoadTimes(0);
            }

            // Stores the entry even when it was already cached, so adCache always holds the object
            // whose listener updates it.
            adCache.put(adUnit, unitInfo);
            if (PackageUtils.isPackageInstalled(this.context, "com.facebook.katana")) {
                if (this.adSourceType == InsAdMode.Native_ins.ordinal()) {
                    if (adUnit != GuideKind.Ins_locker.ordinal() && adUnit != GuideKind.Ins_back.ordinal()) {
                        this.onInterstitialFallback(this.context, unitInfo, listener);
                    } else {
                        this.loadInterstitialAd(this.context, unitInfo, listener);
                    }
                } else if (!isNativeRecommendUnit(adUnit)) {
                    this.loadInterstitialAd(this.context, unitInfo, listener);
                } else {
                    this.onInterstitialFallback(this.context, unitInfo, listener);
                }
            } else {
                this.loadInterstitialAd(this.context, unitInfo, listener);
            }
        }
    }

    /**
     * Goes through the same cache steps as loadAd but always loads an interstitial, whatever the
     * package or mode.
     */
    public void loadAdWithCallback(int adUnit, @Nullable GuideListener callback) {
        DebugLog.error("adUnit:" + GuideKind.values()[adUnit].name());

        if (!canShowAds() || !this.isValidAdUnit(adUnit)) {
            return;
        }

        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return;
        }

        AdUnitInfo unitInfo;
        if (adCache.get(adUnit) != null) {
            unitInfo = adCache.get(adUnit);
        } else {
            unitInfo = buildAdInfo(adUnit);
        }

        if (unitInfo != null) {
            if (adCache.get(adUnit) == null) {
                unitInfo.setLoadTimes(0);
            }

            adCache.put(adUnit, unitInfo);
            loadInterstitialAd(this.context, unitInfo, callback);
        }
    }

    /**
     * adUnit is used only for the checks and the log. Only the callback is passed on to
     * NativeAdLoader.loadSplashAd.
     */
    public void showAd(int adUnit, @Nullable GuideListener callback) {
        DebugLog.error("adUnit:" + GuideKind.values()[adUnit].name());
        if (!this.canShowAds() || !this.isValidAdUnit(adUnit)) {
            return;
        }

        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return;
        }

        NativeAdLoader.loadSplashAd(callback);
    }

    public final boolean hasCachedAd(int adUnit) {
        boolean hasAd = false;
        // The cache exists only with the flag, as in takeCachedNativeAd.
        if (FeatureFlags.NATIVE_THEME_APPLY_ENABLED) {
            synchronized (cacheLock) {
                CachedAd cachedAd = nativeAdCache.get(adUnit);
                hasAd = cachedAd != null && cachedAd.ad != null;
            }
        }

        return hasAd;
    }

    /**
     * True only when a slot exists and is still AD_LOADING. A missing slot counts as not loading.
     */
    private boolean isAdLoading(int adUnit) {
        boolean loading;
        synchronized (cacheLock) {
            CachedAd cachedAd = nativeAdCache.get(adUnit);
            loading = cachedAd != null && cachedAd.loadStatus == LoadStatus.AD_LOADING;
        }

        return loading;
    }

    /**
     * Removes the slot when it returns an ad, so each loaded ad is handed out once and the next
     * loadNativeAd starts a fresh request. A slot that is still loading is left in place.
     */
    @Nullable
    public final NativeAd takeCachedNativeAd(int adUnit) {
        NativeAd nativeAd = null;
        if (FeatureFlags.NATIVE_THEME_APPLY_ENABLED) {
            synchronized (cacheLock) {
                CachedAd cachedAd = nativeAdCache.get(adUnit);
                if (cachedAd != null) {
                    nativeAd = cachedAd.ad;
                    if (nativeAd != null) {
                        nativeAdCache.remove(adUnit);
                    }
                }
            }
        }

        return nativeAd;
    }

    /**
     * Does nothing when the native theme flag is off. Otherwise it forwards the value 3 as the
     * AdChoices placement argument.
     */
    public void preloadNativeAd(@NonNull Context context, int adUnit, @Nullable GuideListener callback) {
        if (FeatureFlags.NATIVE_THEME_APPLY_ENABLED) {
            this.loadNativeAd(context, adUnit, callback, 3);
        }
    }

    /**
     * A cached ad triggers onAdShown at once. A request already in flight makes the call return
     * with no callback. Otherwise a loading slot is stored and a request is started. The loader
     * events map onto the callback as follows: ad loaded to onAdShown, load failed to onAdClosed,
     * ad closed to onAdClicked, ad opened to onAdLoaded.
     */
    public void loadNativeAd(@NonNull Context context,
                             int adUnit,
                             @Nullable GuideListener callback,
                             int adChoicesPlacement) {
        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return;
        }

        if (!this.canShowAds() || !this.isValidAdUnit(adUnit)) {
            return;
        }

        if (this.hasCachedAd(adUnit)) {
            if (callback != null) {
                callback.onAdShown();
            }
        } else if (!this.isAdLoading(adUnit)) {
            // The loading marker makes isAdLoading true, so repeated calls during the request do
            // not start a second one.
            final CachedAd cachedAd = new CachedAd();
            cachedAd.loadStatus = LoadStatus.AD_LOADING;
            cachedAd.ad = null;

            // Replaces any earlier slot for the unit with the loading marker.
            synchronized (cacheLock) {
                nativeAdCache.remove(adUnit);
                nativeAdCache.append(adUnit, cachedAd);
            }

            // Uses the AdMob key map, so a unit without a key gets a null ID.
            final String adUnitId = getInstance().getAdUnitId(adUnit);
            NativeAdLoader.buildAdLoaderWithChoices(context, adUnitId, new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                public void onAppInstallAdLoaded(NativeAppInstallAd adObj) {
                    // If the slot was removed while loading, for instance by takeCachedNativeAd or
                    // onAdLeftApplication, a new slot is created so the loaded ad is still cached.
                    synchronized (GuideManager.cacheLock) {
                        CachedAd cached = nativeAdCache.get(adUnit);
                        if (cached != null) {
                            cached.loadStatus = LoadStatus.AD_LOADED;
                            cached.ad = adObj;
                        } else {
                            CachedAd newCached = new CachedAd();
                            newCached.loadStatus = LoadStatus.AD_LOADED;
                            newCached.ad = adObj;
                            nativeAdCache.remove(adUnit);
                            nativeAdCache.append(adUnit, newCached);
                        }
                    }

                    if (callback != null) {
                        callback.onAdShown();
                    }
                }
            }, new NativeContentAd.OnContentAdLoadedListener() {
                public void onContentAdLoaded(NativeContentAd adObj) {
                    synchronized (GuideManager.cacheLock) {
                        CachedAd cached = nativeAdCache.get(adUnit);
                        if (cached != null) {
                            cached.loadStatus = LoadStatus.AD_LOADED;
                            cached.ad = adObj;
                        } else {
                            CachedAd newCached = new CachedAd();
                            newCached.loadStatus = LoadStatus.AD_LOADED;
                            newCached.ad = adObj;
                            nativeAdCache.remove(adUnit);
                            nativeAdCache.append(adUnit, newCached);
                        }
                    }

                    if (callback != null) {
                        callback.onAdShown();
                    }

                    // Logs the slot created before the request. That is the same object filled in
                    // above unless the slot was removed in between.
                    Log.d(GuideManager.TAG, "onAppInstallAdLoaded(" + adUnitId + ") loader.mAdObj : " + cachedAd.ad);
                }
            }, new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                // Removing the slot makes isAdLoading false again, so the next loadNativeAd call
                // retries.
                public void onAdFailedToLoad(int code) {
                    super.onAdFailedToLoad(code);
                    GuideListener localCallback = callback;
                    if (localCallback != null) {
                        localCallback.onAdClosed();
                    }

                    synchronized (GuideManager.cacheLock) {
                        nativeAdCache.remove(adUnit);
                    }
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    GuideListener localCallback = callback;
                    if (localCallback != null) {
                        localCallback.onAdClicked();
                    }
                }

                // Drops the slot and its ad, so hasCachedAd turns false for this unit.
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    synchronized (GuideManager.cacheLock) {
                        nativeAdCache.remove(adUnit);
                    }
                }

                public void onAdOpened() {
                    super.onAdOpened();
                    GuideListener localCallback = callback;
                    if (localCallback != null) {
                        localCallback.onAdLoaded();
                    }
                }
            }, adChoicesPlacement);
        }
    }

    /**
     * Returns true only when the flag is on, ads are allowed and an ad is cached. In that case
     * AdmobInterstitialActivity starts with the unit ordinal in its extras. When ads are not
     * allowed, the listener gets onAdClicked and the method returns false. No cached ad returns
     * false without any callback.
     */
    public boolean showNativeAd(int adUnit, @NonNull Context context, @Nullable AdStateListener listener) {
        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return false;
        }

        if (FeatureFlags.NATIVE_THEME_APPLY_ENABLED) {
            if (!this.canShowAds()) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            } else if (this.hasCachedAd(adUnit)) {
                Bundle extras = new Bundle();
                Intent i = new Intent(context, AdmobInterstitialActivity.class);
                extras.putInt(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, adUnit);
                // Needed because context may be the application context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtras(extras);
                context.startActivity(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Behaves like showNativeAd but starts the activity for a result with requestCode, so the
     * caller receives it in onActivityResult. There is no explicit flag check, but hasCachedAd
     * returns false when the flag is off. The activity context needs no NEW_TASK flag.
     */
    public boolean showNativeAdForResult(int adUnit, @NonNull Activity activity, @Nullable AdStateListener listener, int requestCode) {
        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return false;
        }

        if (!this.canShowAds()) {
            if (listener != null) {
                listener.onAdClicked();
            }
        } else if (this.hasCachedAd(adUnit)) {
            Bundle extras = new Bundle();
            Intent i = new Intent(activity, AdmobInterstitialActivity.class);
            extras.putInt(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, adUnit);
            i.putExtras(extras);
            activity.startActivityForResult(i, requestCode);
            return true;
        }

        return false;
    }

    public boolean isAvailable() {
        return !this.toggled;
    }

    // Only every second call starts loading the splash ad.
    public boolean toggleSplash(@Nullable GuideListener callback) {
        boolean started = false;

        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return false;
        }

        if (!this.toggled) {
            this.toggled = true;
        } else {
            this.toggled = false;
            if (this.canRequestLoad()) {
                this.loadSplashAd(callback);
                started = true;
            }
        }
        return started;
    }

    /**
     * resetState clears loadState and isShowAd before the request. The wrapper below records each
     * event in loadState before passing it on, and it is handed on through showAd for the
     * Ins_splash unit.
     */
    public void loadSplashAd(@Nullable GuideListener callback) {
        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return;
        }

        resetState();
        GuideListener localCallback = new GuideListener() {
            @Override
            public void onAdShown() {
                loadState = LoadState.LOADED;
                if (callback != null) {
                    callback.onAdShown();
                }
            }

            @Override
            public void onAdClosed() {
                loadState = LoadState.FAILED;
                if (callback != null) {
                    callback.onAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onAdLoaded() {
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            // Any onAdResult moves the state to LOADING whatever its argument. canRequestLoad
            // stays false until onAdClosed sets FAILED or onAdError sets SHOWED.
            @Override
            public void onAdResult(boolean isLoading) {
                loadState = LoadState.LOADING;
                if (callback != null) {
                    callback.onAdResult(isLoading);
                }
            }

            @Override
            public void onAdError() {
                loadState = LoadState.SHOWED;
                if (callback != null) {
                    callback.onAdError();
                }
            }
        };

        this.showAd(GuideKind.Ins_splash.ordinal(), localCallback);
    }

    /**
     * Clearing isShowAd first means showSplashInternal never takes its "already shown" branch on
     * this path, so a show is always attempted when ads are allowed.
     */
    public boolean showSplash(@Nullable AdStateListener callback, boolean onlyAdmob) {
        boolean shown = false;

        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return false;
        }

        isShowAd = false;
        shown = this.showSplashInternal(callback, onlyAdmob);

        return shown;
    }

    /**
     * When ads are not allowed, the callback gets onAdClicked and false is returned. Otherwise
     * NativeAdLoader shows the AdMob interstitial when onlyAdmob is true, or the brand
     * interstitial otherwise. Success sets SHOWED. If nothing was shown, the cached Ins_splash
     * interstitial is tried through showAdByIndex. When isShowAd is already true, one show is
     * skipped with onAdClicked and the flag is cleared, so the next call may show again.
     */
    public boolean showSplashInternal(@Nullable AdStateListener callback, boolean onlyAdmob) {
        boolean shown = false;

        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return false;
        }

        if (!this.canShowAds()) {
            isShowAd = false;
            if (callback != null) {
                callback.onAdClicked();
            }
        } else if (!isShowAd) {
            if (onlyAdmob) {
                isShowAd = NativeAdLoader.showAdmobInterstitial(this.context);
            } else {
                isShowAd = NativeAdLoader.showAdmobBrandInterstitial(this.context);
            }

            if (isShowAd) {
                loadState = LoadState.SHOWED;
                shown = true;
            } else {
                shown = this.showAdByIndex(GuideKind.Ins_splash.ordinal(), callback, onlyAdmob);
            }
        } else {
            DebugLog.error("cannot show load ad due to : isShowAd: false");
            if (callback != null) {
                callback.onAdClicked();
            }

            isShowAd = false;
        }
        return shown;
    }

    /**
     * Returns isShowAd after the attempt rather than the result of showAdByIndex. showAdByIndex
     * updates isShowAd only for Ins_active, Ins_splash and Ins_back, and sets it false when the
     * unit has no cache entry.
     */
    public boolean showAdUnit(int adUnit, @Nullable GuideListener listener, boolean onlyAdmob) {
        boolean result = false;

        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return false;
        }

        if (!this.canShowAds()) {
            isShowAd = false;
            if (listener != null) {
                listener.onAdClicked();
            }
            result = isShowAd;
        } else {
            // A splash that was already shown is skipped once. Clearing the flag lets the next
            // request through.
            if (isShowAd && adUnit == GuideKind.Ins_splash.ordinal()) {
                DebugLog.error("cannot show load ad due to : isShowAd: false");
                if (listener != null) {
                    listener.onAdClicked();
                }
                isShowAd = false;
            } else if (!this.showAdByIndex(adUnit, listener, onlyAdmob)) {
                // showAdByIndex has already told the listener of a cached unit it could not show.
                if (listener != null && adCache.get(adUnit) == null) {
                    listener.onAdClicked();
                }
            }

            result = isShowAd;
        }
        return result;
    }

    /**
     * Needs a non-empty AdMob ID. The entry is cached as in loadAd, the view is set to a standard
     * banner with the unit's ID, and a listener records success, duration from startTime and the
     * network before logging. The three listener events are sent to the callback as onAdShown,
     * onAdClosed and onAdLoaded.
     */
    public void loadBannerAd(final int adUnit, final AdView adView, final AdStateListener callback) {
        if (!this.canShowAds() || !this.isValidAdUnit(adUnit)) {
            return;
        }
        
        if (adView == null) {
            return;
        }
        
        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return;
        }
        
        DebugLog.error(GuideKind.values()[adUnit].name());
        AdUnitInfo unitInfo;
        if (adCache.get(adUnit) != null) {
            unitInfo = adCache.get(adUnit);
        } else {
            unitInfo = buildAdInfo(adUnit);
        }

        final boolean hasCallback = callback != null;
        if (unitInfo != null && !TextUtils.isEmpty(unitInfo.getAdMobAdUnitId())) {
            final AdUnitInfo unit = unitInfo;
            if (adCache.get(adUnit) == null) {
                unit.setLoadTimes(0);
            }

            adCache.put(adUnit, unit);
            // The view stays hidden until a banner first loads; after that, later loads keep it
            // visible.
            if (!this.bannerShown) {
                adView.setVisibility(View.GONE);
            }

            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(unitInfo.getAdMobAdUnitId());
            final long startTime = System.currentTimeMillis();
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    unit.setState(true);
                    unit.setAdType(AdNetwork.Admob.name());
                    unit.setDuration(System.currentTimeMillis() - startTime);
                    logAdEvent("adBanner", "impression", unit);
                    if (adView.getVisibility() != View.VISIBLE) {
                        adView.setVisibility(View.VISIBLE);
                    }

                    bannerShown = true;
                    if (hasCallback) {
                        callback.onAdShown();
                    }
                }

                public void onAdFailedToLoad(int code) {
                    super.onAdFailedToLoad(code);
                    unit.setState(false);
                    unit.setDuration(System.currentTimeMillis() - startTime);
                    unit.setAdType(AdNetwork.Admob.name());
                    logAdEvent("adBanner", "load", unit);
                    if (hasCallback) {
                        callback.onAdClosed();
                    }
                }

                public void onAdOpened() {
                    super.onAdOpened();
                    unit.setState(true);
                    unit.setAdType(AdNetwork.Admob.name());
                    logAdEvent("adBanner", "click", unit);
                    if (hasCallback) {
                        callback.onAdLoaded();
                    }
                }
            });
            // addTestDevice makes the listed device receive test ads. Every other device gets
            // normal ads.
            AdRequest request = (new AdRequest.Builder()).addTestDevice("504866E3802D7F7E2CE7F3194094A892").build();
            adView.loadAd(request);
            // true means the view is still hidden and waiting for its first banner.
            if (hasCallback) {
                callback.onAdResult(!this.bannerShown);
            }
        }
    }

    // Intentionally does nothing; units routed here are not loaded.
    public void onInterstitialFallback(final Context context, final AdUnitInfo info, final AdStateListener callback) {
    }

    /**
     * An empty AdMob ID is only logged, and the callback gets nothing. Otherwise each call creates
     * a new InterstitialAd, raises the load count by one and sends onAdResult(true) right after
     * the request is made. On load, the ad is stored as secondary data, where showAdByIndex and
     * isInterstitialReady look for it.
     */
    public void loadInterstitialAd(final Context context, final AdUnitInfo info, final AdStateListener callback) {
        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return;
        }

        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.getAdMobAdUnitId())) {
            DebugLog.error("getAdmobAdUnitId is null");
        } else {
            info.setAdType(AdNetwork.Admob.name());
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(info.getAdMobAdUnitId());
            final long startTime = System.currentTimeMillis();
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                public void onAdOpened() {
                    super.onAdOpened();
                    if (callback != null) {
                        callback.onAdLoaded();
                    }

                    info.setState(true);
                    info.setAdType(AdNetwork.Admob.name());
                    logAdEvent("adIns", "click", info);
                }

                public void onAdLoaded() {
                    super.onAdLoaded();
                    info.setState(true);
                    info.setAdType(AdNetwork.Admob.name());
                    info.setDuration(System.currentTimeMillis() - startTime);
                    // Stores the loaded ad on the shared entry, so a later load overwrites an
                    // older ad that was never shown.
                    info.setSecondaryData(interstitialAd);
                    logAdEvent("adIns", "load", info);
                    if (callback != null) {
                        callback.onAdShown();
                    }

                    reportSplashResult(info);
                }

                // Worked trace: reloadCount 0 on the first failure starts a retry. The retry's own
                // request sends onAdResult(true) before this handler's onAdClosed, and the count
                // is then set to 1. If the retry also fails, the count goes back to 0 and no
                // further retry follows.
                public void onAdFailedToLoad(int code) {
                    super.onAdFailedToLoad(code);
                    info.setState(false);
                    info.setDuration(System.currentTimeMillis() - startTime);
                    info.setAdType(AdNetwork.Admob.name());
                    logAdEvent("adIns", "load", info);
                    reportSplashResult(info);
                    // Retry once after the first failure.
                    if (info.getReloadCount() == 0) {
                        loadInterstitialAd(context, info, callback);
                        info.setReloadCount(1);
                    } else {
                        info.setReloadCount(0);
                    }

                    if (callback != null) {
                        callback.onAdClosed();
                    }
                }

                // Left empty because showInterstitialAd installs its own listener before showing.
                public void onAdClosed() {
                }
            });
            AdRequest request = (new AdRequest.Builder()).build();
            interstitialAd.loadAd(request);
            info.setLoadTimes(info.getLoadTimes() + 1);
            if (callback != null) {
                callback.onAdResult(true);
            }
        }
    }

    /**
     * Sets the callback on the cached entry so that close events and the replacement load report
     * to it. A missing entry returns false and clears isShowAd without calling the callback. An
     * entry whose ad has not loaded calls onAdClicked and returns false. isShowAd takes the result
     * only for Ins_active, Ins_splash and Ins_back, compared by name ignoring case.
     */
    public boolean showAdByIndex(int adUnit, @Nullable final AdStateListener callback, boolean onlyAdmob) {
        boolean shown = false;

        if (!this.isValidAdUnit(adUnit)) {
            return false;
        }

        if (SettingsUtils.getBoolean(this.context, "noAd", false)) {
            return false;
        }

        AdUnitInfo adItem = adCache.get(adUnit);
        if (adItem == null) {
            DebugLog.error("cannot show ad since ad is null");
            isShowAd = false;
            return false;
        } else {
            adItem.setListener(callback);

            if (adItem.getSecondaryData() != null && adItem.getSecondaryData() instanceof InterstitialAd && ((InterstitialAd) adItem.getSecondaryData()).isLoaded()) {
                DebugLog.error("show admob ad");
                if (!adItem.getAdUnit().equalsIgnoreCase(GuideKind.Ins_active.name()) && !adItem.getAdUnit().equalsIgnoreCase(GuideKind.Ins_splash.name()) && !adItem.getAdUnit().equalsIgnoreCase(GuideKind.Ins_back.name())) {
                    shown = this.showInterstitialAd(adItem);
                } else {
                    isShowAd = this.showInterstitialAd(adItem);
                    shown = isShowAd;
                }
            } else {
                if (adItem.getListener() != null) {
                    adItem.getListener().onAdClicked();
                }

                shown = false;
            }
            return shown;
        }
    }

    /**
     * Read-only check that shows nothing. It applies the same loaded-interstitial test as
     * showAdByIndex.
     */
    public boolean isInterstitialReady(int adUnit) {
        AdUnitInfo adItem;
        boolean ready = false;

        if (!this.isValidAdUnit(adUnit)) {
            return false;
        }

        adItem = adCache.get(adUnit);
        if (adItem == null) {
            return false;
        }

        ready = adItem.getSecondaryData() != null && adItem.getSecondaryData() instanceof InterstitialAd && ((InterstitialAd) adItem.getSecondaryData()).isLoaded();

        return ready;
    }

    /**
     * Replaces the load listener so that closing the ad or leaving the app reports onAdClicked.
     * onAdError is sent right after show(), which in the loadSplashAd wrapper sets SHOWED. It then
     * logs an impression and starts loading a replacement into the same entry. A null ad or any
     * exception reaches the onAdClicked call at the end and returns false.
     */
    private boolean showInterstitialAd(final AdUnitInfo info) {
        try {
            DebugLog.error(info.getAdUnit());
            InterstitialAd interstitialAd = (InterstitialAd) info.getSecondaryData();
            if (interstitialAd != null) {
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (info.getListener() != null) {
                            info.getListener().onAdClicked();
                        }
                    }

                    public void onAdLeftApplication() {
                        if (info.getListener() != null) {
                            info.getListener().onAdClicked();
                        }
                    }
                });
                interstitialAd.show();
                if (info.getListener() != null) {
                    info.getListener().onAdError();
                }

                info.setState(true);
                info.setAdType(AdNetwork.Admob.name());
                logAdEvent("adIns", "impression", info);
                // Preload the next interstitial right after showing this one.
                loadInterstitialAd(this.context, info, info.getListener());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info.getListener() != null) {
            info.getListener().onAdClicked();
        }

        return false;
    }

    /**
     * Copies the entry's duration, state, load count, network, unit name and reload count as
     * strings into Analytics under the layout and item names. For example, a successful banner
     * load logs "adBanner" with "impression".
     */
    public void logAdEvent(String layout, String item, AdUnitInfo unitInfo) {
        Extras extra = new Extras();
        extra.putString("lan", AppInfo.getLanguage(this.context));
        extra.putString("duration", "" + unitInfo.getDuration());
        extra.putString("state", "" + unitInfo.getState());
        extra.putString("times", "" + unitInfo.getLoadTimes());
        extra.putString("adType", unitInfo.getAdType());
        extra.putString("ad_unit", unitInfo.getAdUnit());
        extra.putString("reload_count", "" + unitInfo.getReloadCount());

        Analytics.logEvent(this.context, layout, item, extra);
        DebugLog.debug("layout:" + layout + "\nitem" + item + "\n" + unitInfo.toString());

        unitInfo.getFbAdUnitId();
    }

    /**
     * Broadcasts only for Ins_splash on its first request (load count 1) or on its retry (load
     * count 2 with reloadCount 1). Trace: if the first request fails, ad_failed_to_load is sent;
     * the retry then raises the count to 2 and sets reloadCount 1, so its result is broadcast too.
     * Later reloads after a show send nothing. Native_recommend broadcasts only on success.
     */
    private void reportSplashResult(AdUnitInfo unitInfo) {
        if (GuideKind.Ins_splash.name().equals(unitInfo.getAdUnit()) && (unitInfo.getLoadTimes() == 1 || unitInfo.getLoadTimes() == 2 && unitInfo.getReloadCount() != 0)) {
            if (unitInfo.getState()) {
                this.sendAdBroadcast("ad_loaded");
            } else {
                this.sendAdBroadcast("ad_failed_to_load");
            }
        } else if (GuideKind.Native_recommend.name().equals(unitInfo.getAdUnit())) {
            if (unitInfo.getState()) {
                this.sendAdBroadcast("com.bralerix.plugin.ad_load_success");
            }
        }
    }

    /**
     * Uses LocalBroadcastManager, so only receivers registered inside this process get the action.
     */
    public void sendAdBroadcast(String action) {
        DebugLog.error(action);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent(action));
    }

    /**
     * Accepts exactly the range of indexes into GuideKind.values().
     */
    private boolean isValidAdUnit(int adUnit) {
        if (adUnit >= 0 && adUnit < GuideKind.values().length) {
            return true;
        } else {
            DebugLog.error("adUnit is invalid:" + adUnit + " ad size is:" + GuideKind.values().length);
            return false;
        }
    }

    /**
     * Both the ad flag and a network connection are required. Otherwise it logs both values and
     * returns false.
     */
    private boolean canShowAds() {
        if (this.isAdEnabled() && RateChecker.isNetworkAvailable(this.context)) {
            return true;
        } else {
            DebugLog.error("cannot show load ad due to : isShowAd:" + this.isAdEnabled() + "is network connected:" + RateChecker.isNetworkAvailable(this.context));
            return false;
        }
    }

    /**
     * These four ordinals are the units that loadAd sends to the no-op fallback when not in
     * Native_ins mode.
     */
    private boolean isNativeRecommendUnit(int unit) {
        return GuideKind.Native_recommend.ordinal() == unit || GuideKind.Native_back.ordinal() == unit || GuideKind.Native_home.ordinal() == unit || GuideKind.Native_locker.ordinal() == unit;
    }

    /**
     * Looks up only the AdMob key map. A missing key gives null.
     */
    public String getAdUnitId(int adUnit) {
        return resolveAdUnitId(adUnitKeys.get(adUnit));
    }

    /**
     * Called at the start of loadSplashAd so the new request is not blocked by canRequestLoad or
     * treated as already shown.
     */
    private void resetState() {
        loadState = LoadState.UNDEFINED;
        isShowAd = false;
    }

    /**
     * True only after the splash wrapper received onAdShown and before any show set isShowAd.
     */
    public boolean isSplashAdLoaded() {
        return loadState == LoadState.LOADED && !isShowAd;
    }

    /**
     * Example: after onAdResult the state is LOADING and this returns false. After onAdClosed it
     * is FAILED and this returns true.
     */
    public boolean canRequestLoad() {
        return loadState != LoadState.LOADING && loadState != LoadState.LOADED;
    }
}
