/*
 * Robolectric tests of the main theme screen: ThemeActivity's step guide, GuideViewFactory
 * choosing a page from the ThemeStateManager state and FeatureFlags, the back-key path through
 * LockerPromotionActivity, BackDialogPresenter and the rate dialog. installKeyboard marks the
 * target keyboard installed and optionally current, which is what changes the theme state. The
 * static FeatureFlags that tests change are restored after each test.
 */
package com.ixvonix.lib;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.manager.App;
import com.ikeyboard.emoji.samsungemoji.R;

import net.valleto.prmotion.LockerPromotionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String KEYBOARD = ThemeStateManager.TARGET_KEYBOARD;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // These flags are static, so they are set back to true after every test in case the test
        // changed them.
        FeatureFlags.FULL_GUIDE_ENABLED = true;
        FeatureFlags.USE_RESOURCE_LIST = true;
        FeatureFlags.NATIVE_THEME_APPLY_ENABLED = true;
    }

    private void installKeyboard(boolean current) {
        // Marks the keyboard package installed; with current set, DEFAULT_INPUT_METHOD names an
        // input method inside that package, which makes it the current keyboard.
        Statics.install(KEYBOARD, true);
        if (current) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, KEYBOARD + "/.Ime");
        }
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or when the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void mainScreenGuidesToTheNextStepAndTakesIt() {
        ThemeActivity main = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals("Step 1: install the keyboard", ((TextView) main.findViewById(R.id.guide_text)).getText().toString());
        main.findViewById(R.id.guide_action).performClick();
        // With no keyboard installed the guide is at step 1, and its action opens the keyboard's
        // store page.
        assertEquals("market://details?id=" + KEYBOARD, shadowOf(app).getNextStartedActivity().getDataString());
        // The banner becomes visible after 100 ms of looper time.
        idleFor(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.guide_banner).getVisibility());
    }

    @Test
    public void thePageFollowsTheThemeStateAndFlags() {
        // With the flags at their defaults and no keyboard, the factory gives BannerGuidePage;
        // turning off native theme apply gives GuidePage.
        assertEquals(BannerGuidePage.class, GuideViewFactory.create(null).getClass());
        FeatureFlags.NATIVE_THEME_APPLY_ENABLED = false;
        assertEquals(GuidePage.class, GuideViewFactory.create(null).getClass());

        installKeyboard(true);
        assertEquals(ThemeState.KEYBOARD_CURRENT, ThemeStateManager.getInstance().getThemeState(app).getState());
        // With the keyboard installed and current the factory gives FullGuidePage; turning off
        // both full guide and resource list gives SimpleGuidePage.
        assertEquals(FullGuidePage.class, GuideViewFactory.create(null).getClass());
        FeatureFlags.FULL_GUIDE_ENABLED = false;
        FeatureFlags.USE_RESOURCE_LIST = false;
        assertEquals(SimpleGuidePage.class, GuideViewFactory.create(null).getClass());
    }

    @Test
    public void backShowsThePromotionTwiceThenTheDialogWhoseOkOpensTheKeyboard() {
        installKeyboard(false);
        ThemeActivity main = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        main.onBackPressed();
        // The first two back presses open the promotion screen, the second one on page index 1.
        assertEquals(LockerPromotionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra(LockerPromotionActivity.INITIAL_PAGE_IDX_EXTRA, -1));
        // A little over ten seconds of looper time passes before the next back press, which then
        // shows the dialog instead.
        idleFor(10100);

        main.onBackPressed();
        shownDialog().findViewById(R.id.btn_ok).performClick();
        Intent keyboard = shadowOf(app).getNextStartedActivity();
        // OK opens the keyboard package with key_source "theme" and finishes the main screen.
        assertEquals(KEYBOARD, keyboard.getComponent().getPackageName());
        assertEquals("theme", keyboard.getStringExtra("key_source"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theBackDialogShowsTwiceAtMostAndNotNowHoldsItADay() {
        installKeyboard(false);
        BackDialogPresenter presenter = new BackDialogPresenter(Robolectric.buildActivity(ThemeActivity.class).setup().get());
        presenter.showForPackage(KEYBOARD);
        presenter.showForPackage(KEYBOARD);

        // The results of the first two calls go unchecked; the third returns true, and a fourth,
        // made while that dialog is showing, returns false.
        assertTrue(presenter.showForPackage(KEYBOARD));
        assertFalse(presenter.showForPackage(KEYBOARD));
        // Closing with ic_delete and waiting past ten seconds allows another dialog, while "not
        // now" holds it back.
        shownDialog().findViewById(R.id.ic_delete).performClick();
        idleFor(10100);
        assertTrue(presenter.showForPackage(KEYBOARD));
        shownDialog().findViewById(R.id.btn_not).performClick();
        idleFor(10100);
        assertFalse(presenter.showForPackage(KEYBOARD));

        presenter.reset();
        // A disabled presenter shows nothing.
        presenter.disable();
        assertFalse(presenter.showForPackage(KEYBOARD));
        presenter.reset();
        presenter.showForPackage(KEYBOARD);
        presenter.showForPackage(KEYBOARD);
        assertFalse(presenter.showForPackage(KEYBOARD));
        // Moving the stored not-now time back by one day and one millisecond lets the next call
        // show again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("shared_preference_key_no_thank_time", System.currentTimeMillis() - 86400001L).commit();
        assertTrue(presenter.showForPackage(KEYBOARD));
    }

    @Test
    public void theRateDialogAsksOnceWhenTheThemeIsInUse() throws Exception {
        installKeyboard(true);
        ThemeActivity main = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        main.onBackPressed();
        Dialog rate = shownDialog();
        // With the keyboard current, back shows the rate dialog, and OK opens this app's store
        // page with more query parameters after the id.
        assertEquals(app.getString(R.string.rate_title_1), ((TextView) rate.findViewById(R.id.rate_title)).getText().toString());
        rate.findViewById(R.id.btn_ok).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("details?id=" + app.getPackageName() + "&"));

        // runWithScissors blocks until the empty runnable has run, so work that the rate click
        // posted earlier to the worker handler is finished first, waiting up to one second.
        App.getWorkerHandler().runWithScissors(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
        // Once the user has been asked, the rate dialog is not offered again.
        assertFalse(new RateDialogHelper(app).shouldShowRate());
    }

    @Test
    public void theStepTwoHintShowsOnceAndHidesOnTap() throws Exception {
        ThemeActivity main = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // The hint is the parent of the finger view.
        View hint = (View) main.findViewById(R.id.guide_step_finger).getParent();
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());

        // The same wait on the worker handler lets the hidden state be saved before a second
        // screen is built, and that screen has no hint view.
        App.getWorkerHandler().runWithScissors(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
        ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertNull(again.findViewById(R.id.guide_step_finger));
    }
}
