/*
 * Drives a splash install view for a keyboard package. A tap on the page and a tap on the install
 * button both open the store for the package, bump a stored click counter and log the click with
 * the page-show and click counts. onShow resumes the view and increments the page-show counter on
 * the worker handler, while onHide pauses it. onDismiss starts the install-reminder notification
 * service if the package is still not installed.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;

import com.monti.lib.cw.R;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;
import com.bralerix.plugin.view.SplashInstallView;

public class ThemeInstallPresenter implements SplashPresenter {
    private Context context;

    /**
     * The constructor always replaces this default with its argument, even when that argument is
     * null.
     */
    private String packageName = "com.emoji.coolkeyboard";

    SplashInstallView installView;

    public ThemeInstallPresenter(SplashInstallView installView, Context context, String packageName) {
        this.installView = installView;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void bindView() {
        // The emoji description is set only behind the flag; otherwise the view keeps whatever
        // description it already has.
        if (FeatureFlags.SHOW_EMOJI_DESCRIPTION) {
            installView.setInstallDescription(context.getString(R.string.splash_install_theme_description_emoji));
        }


        installView.setRoundImageResource(com.ikeyboard.emoji.samsungemoji.R.drawable.keyboard_preview);
        // The page listener and the install-button listener differ only in the event label, so
        // both taps open the store.
        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackManager.Extras extras = buildClickEvent();
                Analytics.logEvent(context, "splash_install_click", "page_click", extras);
            }
        });

        installView.setOnInstallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackManager.Extras extras = buildClickEvent();
                Analytics.logEvent(context, "splash_install_click", "button_click", extras);
            }
        });
    }

    /**
     * Besides building extras, this opens the store, so every caller sends the user there. For
     * example, with 3 page shows and 1 earlier click, the extras hold 3 and 2, and 2 is saved.
     */
    @NonNull
    private TrackManager.Extras buildClickEvent() {
        ThemeSettings.openStore(packageName, context);

        TrackManager.Extras extras = new TrackManager.Extras();

        SharedPreferences sp = BoostPrefs.getPreferences(App.getAppContext());
        int resumeCount = sp.getInt("install_page_count", 0);
        int clickCount = sp.getInt("install_page_click_install_count", 0) + 1;
        extras.putString("splash_install_resume_count", resumeCount + "");
        extras.putString("splash_install_click_count", clickCount + "");

        // apply writes asynchronously, but the in-memory value updates at once, so a quick second
        // click reads the new count.
        sp.edit().putInt("install_page_click_install_count", clickCount).apply();
        return extras;
    }

    @Override
    public void onHide() {
        installView.pause();
    }

    @Override
    public void onShow() {
        installView.resume();
        // The counter update is posted to the worker handler because commit blocks until the write
        // is done.
        App.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (App.getAppContext() != null) {
                    SharedPreferences sp = BoostPrefs.getPreferences(App.getAppContext());
                    if (sp != null) {
                        int c = sp.getInt("install_page_count", 0);
                        sp.edit().putInt("install_page_count", c + 1).commit();
                    }
                }
            }
        });
    }

    @Override
    public void onDismiss() {
        // Only a package that is still missing on dismissal triggers the reminder service; an
        // installed one ends the flow silently.
        boolean installed = PackageUtils.isPackageInstalled(context, packageName);
        if (!installed) {
            KeyboardInstallNotificationService.start();
        }
    }
}
