/*
 * Robolectric tests for SplashActivity when the target keyboard is not installed, in which case it
 * hosts a SplashInstallFragment as its content. They cover the install page and its dialog, the
 * push variant with its bouncing button, the exit dialog and exit-guide ad on back, the 10 s wait
 * before the install prompt, the reminder notification service and InstallGuideManager's
 * show-count rules. The helpers find the fragment, the dialog currently showing and a private
 * animator read by reflection. Timed behaviour is driven by moving the main looper's clock
 * forward.
 */
package com.ixvonix.lib;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;
import com.bralerix.plugin.view.SplashInstallView;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.AdConstants.GuideKind;

import net.valleto.prmotion.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashInstallTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms milliseconds, running every task that falls
        // due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SplashInstallFragment page(SplashActivity activity) {
        // The fragment is added at android.R.id.content, so it is looked up by that id.
        return (SplashInstallFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Dialog shownDialog() {
        // getLatestDialog still returns the last dialog after it is dismissed, so the isShowing
        // check makes null mean that no dialog is visible.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void withoutTheKeyboardTheLauncherShowsTheInstallPageAndItsDialog() {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(page(launcher) != null);
        assertEquals(app.getString(R.string.splash_install_theme_description_emoji),
                ((TextView) launcher.findViewById(R.id.install_description)).getText().toString());

        // The install dialog shows as soon as the activity is set up. Its get button opens the
        // market page for the target keyboard and closes the dialog.
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.btn_get).performClick();
        assertEquals("market://details?id=" + ThemeStateManager.TARGET_KEYBOARD, shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shownDialog());

        launcher.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushMessageSelectsThePushPresenterWhichBouncesTheButtonWhileShown() throws Exception {
        // A data extra with a smart_cross_id selects the push description. After reading it, the
        // activity's own intent holds an empty string under "data".
        Intent launch = new Intent(app, SplashActivity.class).putExtra("data", "{\"smart_cross_id\":7,\"title\":\"Cool\"}");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity launcher = controller.get();
        assertEquals(app.getString(R.string.splash_install_theme_description_push),
                ((TextView) launcher.findViewById(R.id.install_description)).getText().toString());
        assertEquals("", launcher.getIntent().getStringExtra("data"));

        // The dialog is dismissed first. The bounce animator runs only while the activity is
        // resumed: it stops on pause and starts again on resume.
        shownDialog().dismiss();
        controller.pause();
        assertFalse(bouncing(launcher));
        controller.resume();
        assertTrue(bouncing(launcher));
    }

    private static boolean bouncing(SplashActivity launcher) throws Exception {
        // bounce is a private field of SplashInstallView, the install button's parent, so it is
        // read by reflection.
        Field bounce = SplashInstallView.class.getDeclaredField("bounce");
        bounce.setAccessible(true);
        return ((Animator) bounce.get(launcher.findViewById(R.id.install_button).getParent())).isStarted();
    }

    @Test
    public void backOffersTheExitDialogOnceThenLeaves() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shownDialog().dismiss();

        // The first back press shows the exit dialog, and cancelling it keeps the activity open.
        // The second back press finishes it.
        controller.get().onBackPressed();
        Dialog exit = shownDialog();
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(controller.get().isFinishing());

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theInstallPromptWaitsTenSecondsAfterADialogCloses() {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shownDialog().dismiss();
        // Marking the install dialog as not shown makes the prompt eligible. Right after a dialog
        // closes the prompt still refuses, and after 10.1 s it shows.
        KeyboardInstallNotificationService.setInstallDialogShown(app, false);

        assertFalse(page(launcher).tryShowInstallPrompt());
        idleFor(10100);
        assertTrue(page(launcher).tryShowInstallPrompt());
    }

    @Test
    public void onALaterLaunchBackShowsTheExitGuideAdThenLeaves() {
        // Marking the install dialog as already shown stands for a later launch. Without a unit
        // key for Native_Guide_Exit, the exit ad falls back to the Native_Guide_Exit_Default id,
        // and a RESULT_OK from it finishes the launcher.
        KeyboardInstallNotificationService.setInstallDialogShown(app, true);
        GuideManager.adUnitKeys.remove(GuideKind.Native_Guide_Exit.ordinal());
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(100);

        launcher.onBackPressed();
        ShadowActivity.IntentForResult ad = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(SplashActivity.REQUEST_CODE_EXIT_GUIDE, ad.requestCode);
        assertEquals(GuideKind.Native_Guide_Exit_Default.ordinal(), ad.intent.getIntExtra(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, -1));

        shadowOf(launcher).receiveResult(ad.intent, Activity.RESULT_OK, null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void leavingWithoutTheKeyboardPostsTheInstallReminder() {
        // Destroying the launcher while the keyboard is missing starts the reminder service.
        // Running that service's handleIntent directly posts exactly one notification.
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(KeyboardInstallNotificationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(KeyboardInstallNotificationService.class, service).create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void theInstallGuideShowsTwiceWithinADayOfTheFirstShow() {
        InstallGuideManager guide = InstallGuideManager.getInstance();
        // With the history cleared, the guide may show. After one recorded show it still may, and
        // the interval counts as passed at 25 h but not at 1 h. After a second show it may not,
        // until the history is cleared again.
        guide.clearShowHistory(app);
        assertTrue(guide.shouldShowInstallGuide(app));

        guide.recordShow(app);
        assertTrue(guide.shouldShowInstallGuide(app));
        // isIntervalPassed takes the current time explicitly, in milliseconds, so the test can
        // place it in the future.
        assertFalse(guide.isIntervalPassed(app, System.currentTimeMillis() + 3600000L));
        assertTrue(guide.isIntervalPassed(app, System.currentTimeMillis() + 25 * 3600000L));

        guide.recordShow(app);
        assertFalse(guide.shouldShowInstallGuide(app));

        guide.clearShowHistory(app);
        assertTrue(guide.shouldShowInstallGuide(app));
    }
}
