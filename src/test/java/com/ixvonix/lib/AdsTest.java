/*
 * Robolectric tests of the ad layer. GuideManager loads, caches and shows native, interstitial,
 * splash and banner units keyed by GuideKind ordinals; BaseAdActivity and ThemeAdStrategy open
 * AdmobInterstitialActivity for those units; NativeAdLoader and AdMobManager supply the ads behind
 * them. Each test starts from the state Statics.reset leaves. Loads finish through the paused main
 * looper, so a test must call idle() between a load and any check or show that depends on it.
 * Listener calls are stored as text labels in events, so a whole call sequence can be compared as
 * one string.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bralerix.plugin.activity.AdmobBrandInterstitialAcitivity;
import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.AdConstants.GuideKind;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Unit ids are GuideKind ordinals; APPLY is the primary native unit and APPLY_DEFAULT is the
     * fallback passed alongside it to showAdThenOpen.
     */
    private static final int APPLY = GuideKind.Native_Theme_Apply.ordinal();
    private static final int APPLY_DEFAULT = GuideKind.Native_Theme_Apply_Default.ordinal();
    private Application app;
    /**
     * Filled by recorder and by the AdMobManager callback below; JUnit builds a new test instance
     * for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /** Records the GuideManager meaning of each call. */
    private final GuideListener recorder = new GuideListener() {
        // The labels differ from the method names: onAdShown is stored as "loaded", onAdClosed as
        // "failed", onAdClicked as "closed" and onAdError as "shown", so the expected strings in
        // the tests read in GuideManager's terms.
        @Override
        public void onAdShown() {
            events.add("loaded");
        }

        @Override
        public void onAdClosed() {
            events.add("failed");
        }

        @Override
        public void onAdClicked() {
            events.add("closed");
        }

        @Override
        public void onAdError() {
            events.add("shown");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs before each test and ahead of any getInstance call, so the static state the tests
        // rely on comes from Statics.reset and not from an earlier test.
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Robolectric's main looper is paused here, so posted load results and callbacks run only
        // when this drains the queue; without it, ad loads stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeAdShownFullScreenForAResultAndClosed() {
        BaseAdActivity caller = Robolectric.buildActivity(BaseAdActivity.class).setup().get();
        // Request code 7, primary unit APPLY, fallback APPLY_DEFAULT; the ad screen is started for
        // a result, which is why the shadow's for-result queue is read below.
        caller.showAdThenOpen(7, APPLY, APPLY_DEFAULT);
        idle();

        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // The extra carries the ordinal of the unit that was shown; -1 is only the read default
        // for a missing extra.
        assertEquals(APPLY, started.intent.getIntExtra(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, -1));

        // Builds the ad screen from the intent the caller started, so it reads the same native ad
        // id.
        AdmobInterstitialActivity ad = Robolectric.buildActivity(AdmobInterstitialActivity.class, started.intent).setup().get();
        assertEquals("Sponsored app", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        // Clicking the close view must both finish the ad screen and set RESULT_OK, the result the
        // caller receives for request code 7.
        ad.findViewById(R.id.ad_close).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }

    @Test
    public void aFailedUnitFallsBackToItsDefault() {
        // Removing the primary unit's key makes its load fail, so the started intent must carry
        // APPLY_DEFAULT instead of APPLY.
        GuideManager.adUnitKeys.remove(APPLY);
        BaseAdActivity caller = Robolectric.buildActivity(BaseAdActivity.class).setup().get();
        caller.showAdThenOpen(7, APPLY, APPLY_DEFAULT);
        idle();

        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(APPLY_DEFAULT, started.getIntExtra(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, -1));
    }

    @Test
    public void aCachedNativeAdIsHandedOutOnce() {
        GuideManager.getInstance().preloadNativeAd(app, APPLY, null);
        idle();

        // The cached ad is handed out once: the second take returns null, and showNativeAd then
        // returns false because the cache is empty.
        assertNotNull(GuideManager.getInstance().takeCachedNativeAd(APPLY));
        assertNull(GuideManager.getInstance().takeCachedNativeAd(APPLY));
        assertFalse(GuideManager.getInstance().showNativeAd(APPLY, app, null));
    }

    @Test
    public void noAdSettingStopsEveryShow() {
        GuideManager.getInstance().preloadNativeAd(app, APPLY, null);
        GuideManager.getInstance().loadAd(GuideKind.Ins_active.ordinal(), null);
        idle();
        // The flag is set after both loads have finished, so the shows below are refused while ads
        // are ready, and no activity is started.
        SettingsUtils.putBoolean(app, "noAd", true);

        assertFalse(GuideManager.getInstance().showNativeAd(APPLY, app, null));
        assertFalse(GuideManager.getInstance().showAdUnit(GuideKind.Ins_active.ordinal(), null, false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void interstitialByPlacementLoadsShowsAndCloses() {
        GuideManager manager = GuideManager.getInstance();
        int unit = GuideKind.Ins_active.ordinal();
        manager.loadAd(unit, recorder);
        // Still loading: the failed show is told once.
        assertFalse(manager.showAdUnit(unit, recorder, false));
        // The failed show reaches the listener through onAdClicked, which recorder stores as
        // "closed".
        assertEquals("[closed]", events.toString());
        events.clear();
        idle();
        assertTrue(manager.isInterstitialReady(unit));

        // In the sequence below, the first "loaded" is the load finishing at the idle above, and
        // the show gives "shown" (onAdError) and then "closed" (onAdClicked).
        assertTrue(manager.showAdUnit(unit, recorder, false));
        idle();
        // The next interstitial is preloaded right after the show.
        assertEquals("[loaded, shown, closed, loaded]", events.toString());
    }

    @Test
    public void splashModeShowsTheSplashAdAndReturnsFromSplash() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // newInstance(true) selects splash mode; commitNow attaches the fragment at once, so the
        // idle below runs its work.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SplashFragment.newInstance(true)).commitNow();
        idle();

        // In splash mode the host finishes with RESULT_OK and a from_splash extra, starts no
        // activity, and afterwards no splash ad is reported loaded.
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertTrue(shadowOf(host).getResultIntent().getBooleanExtra("from_splash", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(GuideManager.getInstance().isSplashAdLoaded());
    }

    @Test
    public void showingTheLoadedSplashInterstitialReportsItShown() {
        GuideManager.getInstance().loadSplashAd(recorder);
        idle();

        assertTrue(GuideManager.getInstance().showSplash(recorder, false));
        // loadSplashAd leads to onAdShown ("loaded"); showSplash returns true and leads to
        // onAdError ("shown").
        assertEquals("[loaded, shown]", events.toString());
    }

    @Test
    public void brandInterstitialShowsNativeAdLoadersAd() {
        // One-slot array so the anonymous listener can hand the ad it sees back to the test.
        final Object[] seen = new Object[1];
        NativeAdLoader.getInstance().loadAdWithFallback(app, "ca-app-pub-0000000000000000/1", new GuideListener() {
            @Override
            public void onAdShown() {
                seen[0] = NativeAdLoader.getInstance().getNativeAd();
            }
        });
        idle();
        assertNotNull(seen[0]);
        // With no splash interstitial loaded in this test, showSplash still returns true by
        // starting AdmobBrandInterstitialAcitivity, whose title comes from the native ad that
        // NativeAdLoader holds.
        assertTrue(GuideManager.getInstance().showSplash(null, false));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdmobBrandInterstitialAcitivity.class.getName(), started.getComponent().getClassName());
        Activity brand = Robolectric.buildActivity(AdmobBrandInterstitialAcitivity.class, started).setup().get();
        assertEquals("Sponsored app", ((TextView) brand.findViewById(R.id.nativeAdTitle)).getText().toString());
    }

    @Test
    public void bannerShowsOnceLoaded() {
        AdView adView = new AdView(app);
        GuideManager.getInstance().loadBannerAd(GuideKind.Banner_main.ordinal(), adView, recorder);
        // The banner view stays GONE until its load completes; after idle it is VISIBLE with one
        // child, and recorder has seen only onAdShown.
        assertEquals(View.GONE, adView.getVisibility());
        idle();

        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(1, adView.getChildCount());
        assertEquals("[loaded]", events.toString());
    }

    @Test
    public void adMobManagerCachesByUnitAndTracksEvents() {
        // Holds either the loaded ad or the failure reason, so the instanceof check below also
        // fails when the load failed.
        final Object[] loaded = new Object[1];
        AdMobManager.AdLoadCallback callback = new AdMobManager.AdLoadCallback() {
            @Override
            public void onAdStarted() {
            }

            @Override
            public void onAdLoaded(Object objectRes) {
                loaded[0] = objectRes;
            }

            @Override
            public void onAdFailed(String reason) {
                loaded[0] = reason;
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        };
        AdMobManager manager = AdMobManager.getInstance();
        // The first string is a placement name and the second is the unit id that getNativeAd
        // looks the ad up by.
        manager.loadNativeAd(app, "splash", "unit-native", callback, false);
        idle();
        assertTrue(loaded[0] instanceof NativeAppInstallAd);
        assertEquals(loaded[0], manager.getNativeAd("unit-native"));
        View view = manager.createNativeAdView(app, loaded[0]);
        // "Install" in the call-to-action view shows that the view was filled from the loaded ad.
        assertEquals("Install", ((TextView) view.findViewById(R.id.nativeAdCallToAction)).getText().toString());

        // The placement name "active" prefixes the analytics messages checked below.
        manager.preloadInterstitialAd(app, "active", "unit-ins", false, callback);
        idle();
        assertTrue(manager.showInterstitialAd("unit-ins"));
        idle();
        // Only onAdClosed records anything in this callback, so "[closed]" means the shown
        // interstitial was closed exactly once.
        assertEquals("[closed]", events.toString());
        assertTrue(loggedEvent("active ad_success"));
        assertTrue(loggedEvent("active ad_closed"));
    }

    @Test
    public void themeApplyGateShowsTheCachedApplyAd() {
        ThemeAdStrategy strategy = new ThemeAdStrategy();
        // Nothing is cached yet, so the strategy reports no ad; preloading APPLY_DEFAULT makes it
        // available, and showAdForTheme then opens the ad screen for that unit.
        assertFalse(strategy.isThemeApplyAvailable());
        GuideManager.getInstance().preloadNativeAd(app, APPLY_DEFAULT, null);
        idle();

        assertTrue(strategy.isThemeApplyAvailable());
        assertTrue(strategy.showAdForTheme(null));
        assertEquals(APPLY_DEFAULT, shadowOf(app).getNextStartedActivity().getIntExtra(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, -1));
    }

    /**
     * Searches Robolectric's captured log for tag "Analytics" and needs an exact message match; a
     * message with extra text does not count.
     */
    private static boolean loggedEvent(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }
}
