/*
 * Decides whether a back-press prompt may appear and handles the user's answer. showForPackage
 * tries the promotion controller first, then opens the guide dialog only if four checks pass: no
 * dialog in the current window, fewer than MAX_SHOWS dialogs so far, at least a day since the last
 * "not now", and an analytics check for the package. The presenter is also the dialog's listener:
 * it logs each event, launches the target app and finishes the activity on OK, and records a
 * timestamp on "not now". A 10-second timer clears the per-window count, and reset() clears every
 * limit and re-enables showing.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.bralerix.plugin.manager.App;

public class BackDialogPresenter implements GuideDialog.BackDialogListener {

    /**
     * Lifetime cap on dialogCount; only reset() lowers the count again.
     */
    private static final int MAX_SHOWS = 2;

    /**
     * Used both as the timer length and as its tick interval, so the timer does nothing until
     * onFinish after 10 seconds.
     */
    private static final int COOLDOWN_MS = 10000;
    /**
     * Stores the wall-clock millis of the last "not now" tap, read by isCooldownOver.
     */
    private static final String KEY_NO_THANK_TIME = "shared_preference_key_no_thank_time";


    private GuideDialog dialog;
    private CountDownTimer cooldownTimer;

    private Activity activity;

    private boolean disabled;

    /**
     * Any nonzero value blocks the dialog until the timer's onFinish (or reset) sets it back to 0.
     */
    private int shownInWindow;
    private int dialogCount = 0;

    private PromoController promoController;

    private SharedPreferences prefs;

    public BackDialogPresenter(@NonNull Activity activity) {
        initCooldownTimer();
        promoController = new PromoController();
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        this.activity = activity;
    }

    @Override
    public void onShow() {
        Analytics.logEvent(App.getAppContext(), "back_dialog_show");
    }

    @Override
    public void onOk() {
        Analytics.logEvent(App.getAppContext(), "back_dialog_ok");
        openApp();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onNotNow() {
        Analytics.logEvent(App.getAppContext(), "back_dialog_not");
        // The dialog field is set here because the only GuideDialog that calls this listener is
        // the one created in showDialog.
        dialog.dismiss();
        // Starts the one-day cooldown checked by isCooldownOver, so a refused prompt stays away
        // for 24 hours.
        saveNoThankTime();
    }

    @Override
    public void onClose() {
        Analytics.logEvent(App.getAppContext(),"back_dialog_close");
        dialog.dismiss();
    }

    public boolean showForPackage(String packageName) {
        // After disable() neither the promotion nor the dialog is shown until reset().
        if (disabled) {
            return false;
        }
        // tryShow runs first because of short-circuiting; on API levels below 18 the method still
        // returns true and skips the dialog, even when tryShow returns false.
        if (promoController.tryShow() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cooldownTimer.start();
            return true;

        } else if (shownInWindow != 0 || dialogCount >= MAX_SHOWS || !isCooldownOver() || !AnalyticsHelper
                .shouldShow(App.getAppContext(),packageName)) {

            return false;
        } else if (showDialog()) {
            // Counters grow only after show reports success; GuideDialog.show returns true in
            // every case.
            shownInWindow++;
            dialogCount++;
            return true;
        }
        return false;
    }

    private void initCooldownTimer() {

        if (cooldownTimer == null) {

            // Built once; the constructor calls this before any show, so cooldownTimer is non-null
            // wherever it is started.
            cooldownTimer = new CountDownTimer(COOLDOWN_MS, COOLDOWN_MS) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Reopens the window, but dialogCount keeps counting toward MAX_SHOWS.
                    shownInWindow = 0;
                }
            };
        }
    }

    public boolean showDialog() {
        if (dialog == null) {
            dialog = new GuideDialog(this);
        }
        // Whatever closes the dialog (OK, "not now", close, outside touch), the dismiss listener
        // restarts the timer. The next dialog can therefore appear at the earliest 10 seconds
        // after dismissal.
        return dialog.show(activity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {

                if (cooldownTimer != null) {
                    cooldownTimer.start();
                }
            }
        });
    }

    public void reset() {
        disabled = false;
        promoController.resetCount();
        dialogCount = 0;
        shownInWindow = 0;
        // Calling onFinish directly clears shownInWindow right away; a timer that is already
        // running is not cancelled.
        cooldownTimer.onFinish();
    }

    public void disable() {
        disabled = true;
    }

    private boolean isCooldownOver() {
        // Defaults to 0 when nothing was saved, so the cooldown counts as over. Example: saved at
        // T, this returns false at T+23h and true from T+24h.
        long lastTime = prefs.getLong(KEY_NO_THANK_TIME, 0L);
        return System.currentTimeMillis() - lastTime >= DateUtils.DAY_IN_MILLIS;
    }

    private void saveNoThankTime() {
        prefs.edit().putLong(KEY_NO_THANK_TIME, System.currentTimeMillis()).commit();
    }

    private void openApp() {
        try {
            // getLaunchIntentForPackage returns null when the package has no launchable activity;
            // setFlags then throws, and the catch below handles it.
            Intent intent = App.getAppContext().getPackageManager().getLaunchIntentForPackage(ThemeStateManager.getInstance().getTargetApp(activity).getPackageName());
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_source", "theme");
            App.getAppContext().startActivity(intent);
            Analytics.logEvent(App.getAppContext(),"more_click", "item_more_open_app");
        } catch (Exception e) {
            // Failures are only printed, so onOk still finishes the activity.
            e.printStackTrace();
        }

    }
}
