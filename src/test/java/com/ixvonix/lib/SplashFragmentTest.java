/*
 * Robolectric tests for how SplashActivity hands over to ThemeActivity. They cover a splash ad
 * that loads, a timeout when no ad comes, being offline, an ad loaded in advance, system dialogs
 * being closed, and push extras being passed on. setUp clears static state and installs the target
 * keyboard, so the splash takes its normal path rather than the install page covered in
 * SplashInstallTest. The "noAd" setting keeps the ad from loading, and the tests move the main
 * looper's clock forward to fire the splash's timeouts.
 */
package com.ixvonix.lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.ikeyboard.emoji.samsungemoji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
        Statics.install(ThemeStateManager.TARGET_KEYBOARD, false);
    }

    private SplashActivity launch(Intent intent) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        return controller.setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensThemeActivityOnceTheSplashAdLoads() {
        SplashActivity splash = launch(null);
        // Idling lets the ad load. The splash then starts ThemeActivity without skip_splash and
        // finishes. The ad stays marked as loaded until ThemeActivity consumes it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = nextStarted();
        assertEquals(ThemeActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("skip_splash"));
        assertTrue(splash.isFinishing());
        assertTrue(GuideManager.getInstance().isSplashAdLoaded());

        Robolectric.buildActivity(ThemeActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GuideManager.getInstance().isSplashAdLoaded());
    }

    @Test
    public void withoutAnAdTheTimeoutOpensThemeActivityWithSkipSplash() {
        // With no ad, idling alone starts nothing. Only moving the clock 7 s forward fires the
        // timeout, which opens ThemeActivity with skip_splash set to true.
        SettingsUtils.putBoolean(app, "noAd", true);
        launch(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent main = nextStarted();
        assertEquals(ThemeActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("skip_splash", false));

        // An ad that loads after the timeout neither finishes the ThemeActivity opened with
        // skip_splash nor gets consumed by it.
        SettingsUtils.putBoolean(app, "noAd", false);
        GuideManager.getInstance().loadSplashAd(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Robolectric.buildActivity(ThemeActivity.class, main).setup().get().isFinishing());
        assertTrue(GuideManager.getInstance().isSplashAdLoaded());
    }

    @Test
    public void offlineTheSplashWarnsAndGivesUpAfterThreeSeconds() {
        // A null active network means offline. The out-of-network toast appears at launch, and
        // after 3.1 s the splash gives up and opens the main screen with skip_splash.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(null);
        assertEquals(app.getString(R.string.out_of_network), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(nextStarted().getBooleanExtra("skip_splash", false));
    }

    @Test
    public void anAdLoadedBeforeTheSplashOpensThemeActivityAtOnce() {
        // The ad is loaded before the splash exists, so launching it opens ThemeActivity at once
        // with skip_splash, without any idling.
        GuideManager.getInstance().loadSplashAd(null);
        shadowOf(Looper.getMainLooper()).idle();

        launch(null);
        assertTrue(nextStarted().getBooleanExtra("skip_splash", false));
    }

    @Test
    public void closingSystemDialogsEndsTheSplashWithoutTheMainScreen() {
        SettingsUtils.putBoolean(app, "noAd", true);
        SplashActivity splash = launch(null);
        // ACTION_CLOSE_SYSTEM_DIALOGS makes the splash finish. Even 8 s later, past the 7 s
        // timeout, no main screen is started.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void pushExtrasArePassedOnToTheMainScreen() {
        // The data and showAlert extras are copied to the main screen, while an openType of "push"
        // arrives there as "SmartCross".
        Intent launch = new Intent(app, SplashActivity.class)
                .putExtra("data", "{}").putExtra("openType", "push").putExtra("showAlert", false);
        launch(launch);
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = nextStarted();
        assertEquals("{}", main.getStringExtra("data"));
        assertEquals("SmartCross", main.getStringExtra("openType"));
        assertFalse(main.getBooleanExtra("showAlert", true));
    }
}
