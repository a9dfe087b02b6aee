/*
 * An IntentService that posts a notification reminding the user to install the target keyboard.
 * Tapping it opens that package's market page. Each start is handled on the service's worker
 * thread and reuses a single notification id, so a new reminder replaces the old one. The static
 * helpers keep a separate install-dialog flag in settings, which onHandleIntent does not read.
 */
package com.bralerix.plugin.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bralerix.plugin.manager.App;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.SettingsUtils;
import com.ixvonix.lib.ThemeStateManager;

/**
 * Reminds the user to install the keyboard the theme is for, and keeps whether the install
 * dialog was shown.
 */
public class KeyboardInstallNotificationService extends IntentService {
    /**
     * Settings key for the install-dialog flag. It reads false until setInstallDialogShown stores
     * a value.
     */
    private static final String KEY_INSTALL_DIALOG_SHOWN = "key_install_dialog_shown";
    private static final String CHANNEL_ID = "install_reminder";
    private static final int NOTIFICATION_ID = 1;

    public KeyboardInstallNotificationService() {
        super("KeyboardInstallNotificationService");
    }

    /**
     * Uses App's stored context, which is set in App.onCreate. Calling this before that runs would
     * dereference null.
     */
    public static void start() {
        Context context = App.getAppContext();
        context.startService(new Intent(context, KeyboardInstallNotificationService.class));
    }

    public static boolean isInstallDialogShown(Context context) {
        return SettingsUtils.getBoolean(context, KEY_INSTALL_DIALOG_SHOWN, false);
    }

    public static void setInstallDialogShown(Context context, boolean shown) {
        SettingsUtils.putBoolean(context, KEY_INSTALL_DIALOG_SHOWN, shown);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String pkg = ThemeStateManager.getInstance().getTargetApp(this).getPackageName();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26, a notification needs an existing channel to be shown. Creating a channel
        // with an id that already exists leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.install_reminder_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The market: scheme resolves to an installed store app for the given package id.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each run and
        // updates it with the current store intent.
        PendingIntent open = PendingIntent.getActivity(this, 0, store, PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id replaces any earlier reminder, and auto-cancel removes it once tapped.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_status_icon)
                .setContentTitle(getString(R.string.install_reminder_title))
                .setContentText(getString(R.string.install_reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
